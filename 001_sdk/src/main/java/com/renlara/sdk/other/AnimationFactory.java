/*
 * Builds the view animations for the popup window. The fade pair loads the platform fade_in and
 * fade_out resources and overrides their length to 800 ms. The entrance set grows the view from
 * 60% to full size about its centre while fading it in over 600 ms. The pulse scales between 95%
 * and 110%.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

/**
 * 弹出窗口动画资源管理
 */
public abstract class AnimationFactory {

    /**
     * 加载淡入动画
     * 
     * @param context 用于解析动画资源的Context
     * @return {@code Animation} 淡入动画
     */
    public static Animation loadEnterAnimation(Context context) {
        Animation anim = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in);
        // The resource's own duration is replaced, so enter and exit always last the same 800 ms.
        anim.setDuration(800);
        return anim;
    }

    /**
     * 加载淡出动画
     * 
     * @param context 用于解析动画资源的Context
     * @return {@code Animation} 淡出动画
     */
    public static Animation loadExitAnimation(Context context) {
        Animation anim = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_out);
        anim.setDuration(800);
        return anim;
    }

    /**
     * 创建进入动画
     * 
     * @return {@code AnimationSet} 动画集合
     */
    public static AnimationSet createEntranceAnimationSet() {
        // Passing true makes the scale and alpha parts share one interpolator and run side by
        // side.
        AnimationSet set = new AnimationSet(true);
        Animation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(600);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(600);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        return set;
    }

    /**
     * 创建缩放动画
     * 
     * @return {@code Animation} 缩放动画
     */
    public static Animation createPulseAnimation() {
        Animation scale = new ScaleAnimation(0.95f, 1.1f, 0.95f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(600);
        // A repeat count of 2 plays the pulse three times, 1800 ms in all.
        scale.setRepeatCount(2);
        return scale;
    }
}
