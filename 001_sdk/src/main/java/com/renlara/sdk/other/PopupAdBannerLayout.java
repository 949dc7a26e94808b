/*
 * Lays out the horizontal banner form of a popup ad inside PopupAdView. It has a background image
 * with 5 dp padding, a ViewSwitcher filling the area for the ad picture, and a download button
 * pinned to the bottom right. Both the switcher and the button forward clicks to the parent view.
 * showCurrentImage and showNextImage read the ad from the parent's adDetail and do nothing while
 * this layout is not visible.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

class PopupAdBannerLayout extends RelativeLayout {

    final PopupAdView parent;

    ImageView downloadButton;

    ViewSwitcher imageSwitcher;

    PopupAdBannerLayout(PopupAdView parent, Context base) {
        super(base);
        this.parent = parent;
        initViews();
    }

    private void initViews() {
        setId(R.id.renlara_layout_banner);
        RelativeLayout.LayoutParams params = parent.createFullLayoutParams();
        this.setLayoutParams(params);
        Drawable bg = AssetImageLoader.loadAssetDrawable(getContext(), "main_bg_horizontal.png");
        setBackgroundDrawable(bg);
        int size = SizeUtils.dpToPx(getContext(), 5);
        setPadding(size, size, size, size);

        imageSwitcher = createImageSwitcher();
        this.addView(imageSwitcher);

        downloadButton = createDownloadButton();
        this.addView(downloadButton);
    }

    void showCurrentImage() {
        if (this.getVisibility() == View.VISIBLE) {
            updateButtonVisibility();
            ImageView target = (ImageView) imageSwitcher.getCurrentView();
            // A missing picture leaves the current image unchanged.
            if (parent.adDetail.adBitmap != null) {
                Bitmap map = RoundedBitmap.roundBitmap(parent.adDetail.adBitmap, RoundedBitmap.DEFAULT_RADIUS);
                target.setImageBitmap(map);
            }
        }
    }

    private void updateButtonVisibility() {
        // Clears the parent container's padding so the banner fills it.
        parent.container.setPadding(0, 0, 0, 0);
        // The button appears only for download-type ads, with the action type compared as an int
        // against AD_ACTION_DOWNLOAD.
        if (PopupAdView.AD_ACTION_DOWNLOAD == parent.adDetail.actionType.intValue()) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    void showNextImage() {
        if (this.getVisibility() == View.VISIBLE) {
            updateButtonVisibility();
            // Drawing into the hidden next view before showNext lets the switcher's transition
            // move from the old picture to the new one.
            ImageView target = (ImageView) imageSwitcher.getNextView();
            Bitmap map = RoundedBitmap.roundBitmap(parent.adDetail.adBitmap, RoundedBitmap.DEFAULT_RADIUS);
            target.setImageBitmap(map);
            imageSwitcher.showNext();
        }
    }

    private ViewSwitcher createImageSwitcher() {
        ViewSwitcher switcher = parent.createImageSwitcher();
        switcher.setId(R.id.renlara_animation_banner);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        switcher.setLayoutParams(params);
        switcher.setOnClickListener(parent);
        return switcher;
    }

    private ImageView createDownloadButton() {
        ImageView download = new ImageView(getContext());
        download.setId(R.id.renlara_btn_download_banner);
        download.setScaleType(ImageView.ScaleType.FIT_XY);
        // The button gets a fixed 130 by 130 size from the parent's helper; being added after the
        // switcher, it sits over the picture in the bottom right corner.
        LayoutParams params = parent.createSizedParams(130, 130);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        download.setLayoutParams(params);
        Drawable drawable = StateDrawables.createStateDrawable(getContext(),
                "horizontal_download_pressed.png", "horizontal_download_normal.png");
        download.setImageDrawable(drawable);
        download.setOnClickListener(parent);
        return download;
    }

}
