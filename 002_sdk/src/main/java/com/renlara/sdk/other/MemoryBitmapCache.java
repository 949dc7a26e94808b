/*
 * Keeps decoded bitmaps in one shared LRU cache limited to 4 MiB (4,194,304), as weighed by
 * BitmapLruCache.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class MemoryBitmapCache
{
	private SizedLruCache<String, Bitmap> cache;
	private static MemoryBitmapCache instance;
	private static int MAX_MEMORY_SIZE = 4 * 1024 * 1024;

	public synchronized static MemoryBitmapCache getInstance()
	{
		if (instance == null)
		{
			instance = new MemoryBitmapCache();
		}
		return instance;
	}

	public void clear()
	{
		if (cache != null)
		{
			// Replaces the cache with a new empty one rather than removing its entries.
			cache = null;
			createCache();
		}
	}

	private MemoryBitmapCache()
	{
		createCache();
	}

	private void createCache()
	{
		int maxSize = MAX_MEMORY_SIZE;
		cache = new BitmapLruCache(this, maxSize);
	}

	public void put(String url, Bitmap bitmap)
	{
		if (!TextUtils.isEmpty(url) && bitmap != null)
		{
			// An existing entry for the URL is kept, not replaced.
			if (cache.get(url) == null)
			{
				cache.put(url, bitmap);
			}
		}
	}

	public Bitmap get(String url)
	{
		// An empty URL returns null without touching the cache.
		if (!TextUtils.isEmpty(url))
		{
			return cache.get(url);
		}
		return null;
	}
}
