/*
 * Decodes an image from the app's assets into a BitmapDrawable for the current resources, or
 * returns null when the asset cannot be opened.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 资产图片加载工具
 * 
 */
public final class AssetImageLoader {

	public static Drawable loadAssetDrawable(Context ctx,String path)
	{
	    BitmapDrawable d = null;
	    try{
	        InputStream is = ctx.getAssets().open(path);
	        // If BitmapFactory cannot decode the data, it returns null, and the drawable then
	        // wraps no bitmap.
	        d = new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(is));
	        is.close();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }

	    return d;
	}
}
