/*
 * Builds a two-state drawable from two asset images: the pressed image shows while the view is
 * both pressed and enabled, and the normal image shows in every other state.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 根据动作状态而改变的 {@link StateListDrawable}.
 * 
 */
public class StateDrawables {

	public static StateListDrawable createStateDrawable(Context ctx,String pressedIconPath,String normalIconPath){
		Drawable pressed = AssetImageLoader.loadAssetDrawable(ctx,pressedIconPath);
        Drawable normal = AssetImageLoader.loadAssetDrawable(ctx,normalIconPath);
        return buildStateDrawable(pressed, normal);
	}
  
  private static StateListDrawable buildStateDrawable(Drawable pressedDrawable, Drawable normalDrawable)
  {
      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[] { android.R.attr.state_pressed,
              android.R.attr.state_enabled }, pressedDrawable);
      // The empty state set matches any state, and StateListDrawable uses the first entry that
      // matches, so this catch-all must be added after the pressed entry.
      drawable.addState(new int[] {}, normalDrawable);
      return drawable;
  }
  
}
