/*
 * Base for storing a list of objects under a name in a Context.
 */
package com.renlara.sdk.other;

import android.content.Context;

import java.util.List;

public abstract class ListStorage
{
	public abstract boolean saveList(Context context, String name, List<?> list, Object... objs);
}
