/*
 * Reads and writes strings in a private shared-preferences file named on each call. getString
 * returns null for an absent key. putString uses commit, which writes synchronously and blocks the
 * caller until done.
 */
package com.renlara.sdk.other;

import android.content.Context;

public class PrefsUtil {

	public static String getString(Context context, String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getPref(Context context, String prefsName, String key) {
		return getString(context, prefsName, key);
	}

	public static void putPref(Context context, String prefsName, String key, String value) {
		putString(context, prefsName, key, value);
	}

	public static void putString(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}
}
