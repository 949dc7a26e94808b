/*
 * Reports whether the host app is built debuggable by testing FLAG_DEBUGGABLE in its application
 * flags.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfoLoader {

	/** 宿主应用是否为调试版本 */
	public static boolean isDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
