/*
 * In-memory bitmap store that weighs each entry by its pixel bytes.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;

class BitmapLruCache extends SizedLruCache<String, Bitmap>
{

	final MemoryBitmapCache owner;

	BitmapLruCache(MemoryBitmapCache owner, int maxSize)
	{
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(String key, Bitmap value)
	{
		// Row bytes times height, e.g. 400 × 100 = 40,000 for a 100-pixel-wide ARGB_8888 bitmap.
		return value.getRowBytes() * value.getHeight();
	}

}
