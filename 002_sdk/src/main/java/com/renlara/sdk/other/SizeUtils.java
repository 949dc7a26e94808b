package com.renlara.sdk.other;

import android.content.Context;

import java.util.Locale;

/** 尺寸换算 */
public class SizeUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** app_size 为字节数，显示成 "12.34M"；不是数字的原样显示 */
	public static String formatSize(String appSize) {
		try {
			// Divides by 1048576 bytes per M, so "12939428" shows as "12.34M".
			return String.format(Locale.US, "%.2fM", Long.parseLong(appSize.trim()) / 1048576f);
		} catch (NumberFormatException e) {
			return appSize;
		}
	}
}
