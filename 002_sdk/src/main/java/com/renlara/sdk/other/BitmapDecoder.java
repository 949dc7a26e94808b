/*
 * Decodes an image byte array into a Bitmap, either at full size or, when forceSize is set, after
 * a bounds-only pass that picks a sample size and a density ratio. calculateBaseSize treats height
 * as a total pixel budget and width as a side length. calculateSampleSize rounds that base up, and
 * decodeSampled then rescales the sampled image so its pixel count lands near the budget.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A class with various helper utilities for Images
 */
public class BitmapDecoder {
    /**
     * 合理缩放bitmap,防止占用过大内存
     *
     * @param bytes     图片的byte[]
     * @param forceSize 是否按设定的尺寸加载图片
     * @param width     设定图片的宽
     * @param height    设定图片的高
     * @return 缩放后bitmap
     */
    public static Bitmap decodeSampled(byte[] bytes, boolean forceSize, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        if (forceSize) {
            option.inJustDecodeBounds = true;
            // Decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

            // Calculate inSampleSize
            option.inSampleSize = calculateSampleSize(option, width, height);

            try {
                // Reflection sets inNativeAlloc where the platform has that field; where it is
                // absent the exception is swallowed and decoding goes on.
                BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(option, true);
            } catch (Exception e) {
            }

            // Decode bitmap with inSampleSize set
            double scale = Math.sqrt((option.outWidth * option.outHeight) / Math.pow(option.inSampleSize, 2));
            // scale is the side of a square holding the sampled pixel count, and desireScale is
            // the side for the height budget. Their ratio, as inDensity to inTargetDensity,
            // resizes each side toward the budget: 2000x1000 sampled by 4 gives about 353 against
            // about 391, enlarging 500x250 to about 153,000 pixels.
            double desireScale = Math.sqrt(height);
            if (option.inSampleSize > 1 || scale > desireScale) {
                option.inDensity = (int) scale;
                option.inTargetDensity = (int) desireScale;
                option.inScaled = true;
            }
            option.inPurgeable = true;
            option.inInputShareable = true;
            option.inJustDecodeBounds = false;

            ByteArrayInputStream input = null;
            try {
                input = new ByteArrayInputStream(bytes);
                bitmap = BitmapFactory.decodeStream(input, null, option);
            } catch (OutOfMemoryError ofm) {
                // Running out of memory returns null; other exceptions are printed and leave
                // bitmap null.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        } else {
            option.inPurgeable = true;
            option.inInputShareable = true;

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
        }
        return bitmap;
    }

    /**
     * 计算图片加载时的采样大小数
     *
     * @param ops    bitmap读取参数
     * @param width  宽度
     * @param height 高度
     * @return 设定的采样数
     */
    public static int calculateSampleSize(BitmapFactory.Options ops, int width, int height) {
        int base = calculateBaseSize(ops, width, height);
        int res;
        // Bases up to 8 round up to a power of two (3 becomes 4, 5 becomes 8); larger ones round
        // up to a multiple of 8 (13 becomes 16, 16 stays 16).
        if (base <= 8) {
            res = 1;
            while (res < base)
                res <<= 1;
        } else {
            res = (base + 7) / 8 * 8;
        }
        return res;
    }

    private static int calculateBaseSize(BitmapFactory.Options ops, int width, int height) {
        final double w = ops.outWidth;
        final double h = ops.outHeight;
        final int max, min;
        // A height of -1 means no pixel budget; otherwise a 2000x1000 image against 153,600 gives
        // floor(3.6) = 3.
        if (height == -1) {
            max = 1;
        } else {
            max = (int) Math.floor(Math.sqrt((w * h) / height));
        }
        // With no width, min is 128, so max wins only when it exceeds 128; otherwise the branches
        // below return max.
        if (width == -1) {
            min = 128;
        } else {
            min = (int) Math.min(Math.floor(w / width), Math.floor(h / width));
        }
        if (min < max) {
            return max;
        }

        if ((height == -1) && (width == -1)) {
            return 1;
        } else if (width == -1) {
            return max;
        } else {
            return min;
        }
    }
}
