/*
 * Draws an opaque rounded rectangle, then draws the source with SRC_IN so only pixels inside the
 * rounded shape survive. The result is a new ARGB_8888 bitmap of the same size, the radius is in
 * pixels on both axes, and a null source gives null.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/** 圆角图片 */
public class RoundedBitmap {

	public static final int DEFAULT_RADIUS = 10;

	public static Bitmap roundBitmap(Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return output;
	}
}
