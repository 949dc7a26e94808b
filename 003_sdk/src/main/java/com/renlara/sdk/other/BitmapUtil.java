/*
 * Decodes image bytes into a Bitmap, either directly or, when forceSize is set, in two passes. A
 * bounds-only decode feeds calculateInSampleSize, then density fields add further scaling before
 * the real decode. The caller's w acts as a minimum side length and h as a pixel budget.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class BitmapUtil {

	public static Bitmap decodeBitmap(byte[] buff, boolean forceSize, int w, int h) {
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		if (!forceSize) {
			options.inPurgeable = true;
			options.inInputShareable = true;
			
			bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
			
		} else {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
			options.inSampleSize = calculateInSampleSize(options, w, h);
            
            try {
            	// inNativeAlloc is set by reflection only where the field exists; otherwise the
            	// exception is ignored and decoding goes on.
            	Field inNativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
            	inNativeAlloc.setBoolean(options, true);
            } catch (Exception ex) {
            }
			
			// Example: 2000x1500 with w=400 and h=300000 gives sample size 4, so sampledSrcWidth =
			// sqrt(3000000/16) ≈ 433 and sampledDstWidth = sqrt(300000) ≈ 547. A sample size above
			// 1 sets densities 433 and 547, making the decoder scale by 547/433.
			double sampledSrcWidth = Math.sqrt(options.outWidth * options.outHeight / Math.pow(options.inSampleSize, 2));
			
			double sampledDstTotalPixels  = (double) h;
	        double sampledDstWidth = Math.sqrt(sampledDstTotalPixels);
	        if (options.inSampleSize > 1 || sampledSrcWidth > sampledDstWidth) {
	            options.inDensity = (int) sampledSrcWidth;
	            options.inTargetDensity = (int) sampledDstWidth;
	            options.inScaled = true;
	        }
						
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
	        
			ByteArrayInputStream bais = null;
			// An OutOfMemoryError or any other failure leaves bitmap null, and that null is
			// returned.
			try {
				bais = new ByteArrayInputStream(buff);
				bitmap = BitmapFactory.decodeStream(bais, null, options);
				
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
		
		return bitmap;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    int inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

	    // Values from 0 to 8 round up to a power of two (0 to 1, 3 to 4); larger values round up
	    // to a multiple of 8 (10 to 16).
	    if (inSampleSize <= 8) {
	        int roundedSampleSize = 1;
	        while (roundedSampleSize < inSampleSize) {
	            roundedSampleSize <<= 1;
	        }
	        inSampleSize = roundedSampleSize;
	    } else {
	        inSampleSize = (inSampleSize + 7) / 8 * 8;
	    }

	    return inSampleSize;
	}
	
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.floor(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		int initialSize = lowerBound;
		
		// With both limits set, upperBound wins unless it is below lowerBound; for 2000x1500, 400
		// and 300000, lower = floor(sqrt(10)) = 3 and upper = min(5, 3) = 3.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
	    
	    return initialSize;
	}

}
