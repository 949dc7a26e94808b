/*
 * Fetches an image over HttpURLConnection into a byte array and decodes it through BitmapDecoder.
 * loadBitmapWithLimit chooses the path: data at or above the large threshold, or any requested
 * width or height, goes through sampled decoding, with height defaulting to smallImageLimit as a
 * pixel budget. Smaller unsized images are stored in FileBitmapCache and decoded at full size. A
 * null URL, a failed request or a non-200 status yields null.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;

/**
 * 图片加载工具类,上层控制加载图片大小
 */
public class ImageDownloader {
    /**
     * 小图片阈值
     */
    protected static int smallImageLimit = 150 * 1024;
    /**
     * 大图片阈值
     */
    protected static int largeImageLimit = 200 * 1024;
    /**
     * https主机名称校验
     */
    static final HostnameVerifier hostnameVerifier = new CheckingHostnameVerifier();

    /**
     * 加载（使用默认大图阈值）图片
     *
     * @param url    图片地址
     * @param width  宽度
     * @param height 高度
     * @return bitmap 加载的bitmap
     */
    public static Bitmap loadBitmap(String url, int width, int height) {
        // -1 means the limit falls back to largeImageLimit, 204,800 bytes.
        return loadBitmapWithLimit(url, width, height, -1);
    }

    /**
     * 加载（限制加载）图片
     *
     * @param url        图片地址
     * @param width      宽度
     * @param height     高度
     * @param large_size 图片大图阈值(单位字节),当加载图片大于等于该值时按尺寸缩放加载
     * @return bitmap 加载的bitmap
     */
    public static Bitmap loadBitmapWithLimit(String url, int width, int height, int large_size) {
        if (large_size == -1) {
            large_size = largeImageLimit;
        }
        Bitmap bitmap = null;
        byte[] bytes = downloadBytes(url);
        if (bytes != null) {
            boolean forceSize = false;
            // A 180 KB image with no sizes stays below 204,800 bytes, so it is cached and decoded
            // whole; a 250 KB image is sampled with height set to 153,600 and width left at -1.
            if (bytes.length >= large_size || width != -1 || height != -1) {
                forceSize = true;
                if (height == -1) {
                    height = smallImageLimit;
                }
            } else {
                // Only images decoded at full size are written to the cache.
                FileBitmapCache.getInstance().saveBytes(bytes, url);
            }
            bitmap = BitmapDecoder.decodeSampled(bytes, forceSize, width, height);
        }
        return bitmap;
    }

    /**
     * 辅助请求图片字节数组方法
     *
     * @param url 图片地址
     * @return 加载的图片byte[] 可能爲空
     */
    public static byte[] downloadBytes(String url) {
        // A null URL is logged and returns null without opening a connection.
        if (url == null) {
            Log.w("ImageDownLoad", "downloadBitmap fail url is none");
            return null;
        }
        // Must run before the connection opens, since it sets a system property read when
        // connections are made.
        disableKeepAliveIfOld();
        byte[] bytes = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 5 seconds and end in the IOException branch.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("connection", "close");
            InputStream inputStream = connection.getInputStream();
            // Any status other than 200 leaves bytes null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bytes = readStream(new SkipSafeInputStream(inputStream));
            }
        } catch (MalformedURLException e) {
            Log.w("ImageDownLoad", "MalformedURL downloadBitmap fail url=" + url);
        } catch (IOException e) {
            try {
                // The log adds the server's response message; if reading that message fails too,
                // its stack trace is printed.
                Log.w("ImageDownLoad", "IO downloadBitmap fail url=" + url + "\n error msg=" + connection.getResponseMessage());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on every path, including
                // failures.
                connection.disconnect();
            }
        }
        return bytes;
    }

    private static byte[] readStream(InputStream inputStream) {
        byte[] bytes = null;
        // Copies the stream in 1 KB reads until end of stream; a read failure returns null, and
        // the input is closed either way.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            bytes = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * 2.2之前版本禁用http keep-alive
     */
    public static void disableKeepAliveIfOld() {
        if (isPreFroyo()) {
            System.setProperty("http.keepAlive", "false");
        }
    }


    /**
     * Are we running on a pre 2.2 android version?
     *
     * @return true, if is pre froyo
     */
    public static boolean isPreFroyo() {
        // FROYO is API level 8, so only levels below 8 count as older.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {// Build.VERSION_CODES.FROYO
            // = 8
            return true;
        }
        return false;
    }
}
