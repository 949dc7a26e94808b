package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 根据动作状态而改变的 {@link StateListDrawable}.
 * 
 */
public class StateDrawables {

	public static StateListDrawable createStateDrawable(Context ctx,String checkedIconPath,String normalIconPath){
		Drawable checked = AssetImageLoader.loadAssetDrawable(ctx,checkedIconPath);
        Drawable unchecked = AssetImageLoader.loadAssetDrawable(ctx,normalIconPath);
        return buildStateDrawable(checked, unchecked);
	}
  
  private static StateListDrawable buildStateDrawable(Drawable checkedDrawable, Drawable uncheckedDrawable)
  {
      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[] { android.R.attr.state_pressed,
              android.R.attr.state_enabled }, checkedDrawable);
      drawable.addState(new int[] {}, uncheckedDrawable);
      return drawable;
  }
  
}
