/*
 * Looks up bitmaps by URL in three tiers: the shared in-memory cache, then the file cache, then an
 * optional download. A hit on disk is copied into memory, and a downloaded bitmap is written to
 * both enabled tiers, so the next call stops at the fastest tier. Calling init first gives the
 * file cache a Context to fall back on when external storage is not mounted.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class BitmapCacheManager
{
	private MemoryBitmapCache memoryCache;
	private FileBitmapCache fileCache;
	private boolean diskCacheEnabled = true;
	private int maxSize = 200;
	private boolean useMemoryCache = true;
	private int maxBitmapCount = Integer.MAX_VALUE;

	private boolean enabled = true;

	private static BitmapCacheManager instance;

	public synchronized static BitmapCacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	private BitmapCacheManager()
	{
		memoryCache = MemoryBitmapCache.getInstance();
		fileCache = FileBitmapCache.getInstance();
	}

	public void init(Context context, String cachePath)
	{
		fileCache.setCachePath(context, cachePath);
	}

	/**
	 * Debug output goes through Logger, so this switches it for the caches too.
	 */
	public void setDebug(boolean debug)
	{
		Logger.setEnabled(debug);
	}

	public void clearMemory()
	{
		memoryCache.clear();
	}

	public void setDiskCacheEnabled(boolean diskCacheEnabled)
	{
		this.diskCacheEnabled = diskCacheEnabled;
	}

	public Bitmap loadBitmap(String url, boolean isDownload)
	{
		return loadBitmap(url, isDownload, -1, -1);
	}

	public Bitmap load(String url, boolean isDownload)
	{
		return loadBitmap(url, isDownload);
	}

	/**
	 * Returns null when the URL is empty, when every enabled tier misses and isDownload is false,
	 * or when the download yields nothing. Example: a URL absent from memory but present on disk
	 * is decoded from its file and put into memory, with no download.
	 */
	public Bitmap loadBitmap(String url, boolean isDownload, int width, int height)
	{
		Bitmap bitmap = null;
		if (enabled && !TextUtils.isEmpty(url))
		{
			bitmap = useMemoryCache ? memoryCache.get(url) : null;
			if (bitmap == null)
			{
				bitmap = diskCacheEnabled ? fileCache.loadBitmap(url) : null;
				if (bitmap == null)
				{
					if (isDownload)
					{
						bitmap = ImageDownloader.loadBitmap(url, width, height);
						if (bitmap != null)
						{
							if (diskCacheEnabled)
								fileCache.saveBitmap(url, bitmap);
							if (useMemoryCache)
							{
								memoryCache.put(url, bitmap);
							}
						}
					}
				}
				else
				{
					if (useMemoryCache)
					{
						memoryCache.put(url, bitmap);
					}
				}
			}
		}
		return bitmap;
	}

}
