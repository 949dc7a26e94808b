/*
 * Builds the full-screen popup layout by reusing every view of the banner layout. It then gives
 * the image switcher and download button their own ids and swaps the background and button images
 * for ones loaded from assets.
 */
package com.renlara.sdk.other;

import android.content.Context;

/**
 * Wi-Fi 下的全屏布局：与通栏布局相同，只是 id、背景和下载按钮不同。
 */
class PopupAdFullLayout extends PopupAdBannerLayout {

    PopupAdFullLayout(PopupAdView parent, Context base) {
        super(parent, base);
        imageSwitcher.setId(R.id.renlara_animation_full);
        downloadButton.setId(R.id.renlara_btn_download_full);
        setBackgroundDrawable(AssetImageLoader.loadAssetDrawable(getContext(), "renlara_main_bg.png"));
        downloadButton.setImageDrawable(StateDrawables.createStateDrawable(getContext(),
                "renlara_vertical_download_pressed.png", "renlara_vertical_download_normal.png"));
    }
}
