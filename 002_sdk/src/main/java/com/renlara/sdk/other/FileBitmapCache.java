/*
 * Stores bitmaps as files named after the last segment of their URL, in a directory on external
 * storage or, failing that, the app's cache directory. Writers go through getCacheFile, which maps
 * the URL to a name and creates the file only if free space is at least maxCacheSize and no file
 * of that name exists. Readers rebuild the same path and decode the bytes. The directory is
 * resolved once, by setCachePath from init or lazily on first use, and kept in cachePath;
 * cacheDirName and the size settings are static and shared.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileBitmapCache
{
	private static final String FILE_SEPARATOR = File.separator;
	private String cachePath;
	/**
	 * Relative to the external storage root; setCachePath replaces it when given a non-null path.
	 */
	protected static String cacheDirName = "tmp/cache";
	protected static long maxCacheSize = 10 * 1024 * 1024;
	protected static long cacheExpiryMillis = 7 * 24 * 60 * 60 * 1000;
	protected static double minFreeRatio = 0.4;
	private boolean useRawFileName;

	private static FileBitmapCache instance;

	public synchronized static FileBitmapCache getInstance()
	{
		if (instance == null)
		{
			instance = new FileBitmapCache();
		}
		return instance;
	}

	private FileBitmapCache()
	{
		cachePath = "";
	}

	/**
	 * Writes raw bytes under the URL's file name. Nothing is written if the name is empty, free
	 * space is short, or the file already exists. Write errors are printed and swallowed.
	 */
	public void saveBytes(byte[] data, String url)
	{
		File imageFile = getCacheFile(url);
		if (imageFile == null)
		{
			return;
		}

		BufferedOutputStream bufos = null;
		try
		{
			bufos = new BufferedOutputStream(new FileOutputStream(imageFile));
			bufos.write(data, 0, data.length);
			bufos.flush();
			Logger.verbose(this, "saveBitmap file:" + toFileName(url));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bufos != null)
				try
				{
					bufos.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	/**
	 * Returns null for an empty URL, a missing or unreadable file, bytes that do not decode, or an
	 * OutOfMemoryError during decoding.
	 */
	public Bitmap loadBitmap(String url)
	{
		String fileName = toFileName(url);
		if (fileName == null)
		{
			return null;
		}
		String fullPath = getCachePath() + FILE_SEPARATOR + fileName;

		byte[] data = readFileBytes(fullPath);

		Bitmap bitmap = null;
		try
		{
			if (data != null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

				if (bitmap == null)
				{
					// 删除坏文件
					File f = new File(fullPath);
					f.delete();
				}
				else
				{
					// A successful read sets the file's modification time to now, so the time
					// records the file's last use.
					updateLastModified(fullPath);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			Log.e("ImageFileCache:", "decode error:");
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the whole file in 1000-byte chunks; returns null if the file does not exist or any
	 * read fails.
	 */
	private byte[] readFileBytes(String fullPath)
	{
		File file = new File(fullPath);
		if (!file.exists())
		{
			return null;
		}

		byte[] data = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try
		{
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(1000);
			byte[] buf = new byte[1000];
			int len = 0;
			while ((len = fis.read(buf)) != -1)
			{
				bos.write(buf, 0, len);
			}
			data = bos.toByteArray();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
				if (bos != null)
					bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}

	public void saveBitmap(String url, Bitmap bmp)
	{
		if (bmp == null)
		{
			return;
		}

		File imageFile = getCacheFile(url);
		if (imageFile == null)
		{
			return;
		}

		OutputStream os = null;
		try
		{
			os = new FileOutputStream(imageFile);
			// The format follows the URL ending: "a.png" is stored as PNG, and anything else as
			// JPEG at quality 100.
			boolean isPng = url.toLowerCase().endsWith("png");
			bmp.compress(isPng ? CompressFormat.PNG : CompressFormat.JPEG, 100, os);
			os.flush();
			Logger.verbose(this, "addBitmap file:" + toFileName(url));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (os != null)
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	private File getCacheFile(String url)
	{
		String fileName = toFileName(url);
		if (TextUtils.isEmpty(fileName))
		{
			return null;
		}

		String path = getCachePath();
		return createCacheFile(path, fileName);
	}

	private File createCacheFile(String path, String name)
	{
		// Refuses to create a file unless free space where the cache lives is at least maxCacheSize
		// (10 MiB).
		if (maxCacheSize > getAvailableSize())
		{
			return null;
		}

		return createFile(path, name);
	}

	private File createFile(String folderPath, String fileName)
	{
		File cacheFile = new File(folderPath, fileName);
		// An existing file makes this return null, so saveBytes and saveBitmap never overwrite a
		// URL that is already on disk.
		if (cacheFile.isFile())
		{
			return null;
		}

		if (!cacheFile.getParentFile().isDirectory())
		{
			cacheFile.getParentFile().mkdirs();
		}

		try
		{
			cacheFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return cacheFile;
	}

	private void updateLastModified(String fullPath)
	{
		File file = new File(fullPath);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * Takes the text after the last slash, trims it, and replaces dots with underscores unless
	 * useRawFileName is set, so "img/a.png" becomes "a_png". URLs that share that last segment
	 * share one file.
	 */
	private String toFileName(String url)
	{
		String fname = null;

		if (!TextUtils.isEmpty(url))
		{
			fname = url.substring(url.lastIndexOf("/") + 1, url.length()).trim();
			fname = useRawFileName ? fname : fname.replace(".", "_");
		}

		return fname;
	}

	private String getCachePath()
	{
		// Resolved here without a Context, so when external storage is not mounted cachePath stays
		// empty and only a warning is logged.
		if (TextUtils.isEmpty(cachePath))
		{
			setCachePath(null, cacheDirName);
		}
		return cachePath;
	}

	void setCachePath(Context context, String path)
	{
		// A null path keeps the current directory name, which starts as "tmp/cache".
		cacheDirName = path != null ? path : cacheDirName;
		if (isSdCardMounted())
		{
			File extCacheDir = Environment.getExternalStorageDirectory();
			File cache = new File(extCacheDir.getAbsolutePath() + FILE_SEPARATOR + cacheDirName);
			if (!cache.isDirectory())
			{
				cache.mkdirs();
			}
			cachePath = cache.getAbsolutePath();
		}
		else if (context != null)
		{
			File extCacheDir = context.getCacheDir();
			cachePath = extCacheDir.getAbsolutePath();
		}
		else
		{
			Logger.warn(this, "setCachePath no sdcard..");
		}
	}

	private long getAvailableSize()
	{
		if (!isSdCardMounted())
		{
			// the cache is then in the app's internal cache directory, on the data partition
			StatFs data = new StatFs(Environment.getDataDirectory().getPath());
			// Casts to long before multiplying so the product cannot overflow int.
			return data.getAvailableBlocks() * (long) data.getBlockSize();
		}

		String path = Environment.getExternalStorageDirectory().toString();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	private static boolean isSdCardMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
