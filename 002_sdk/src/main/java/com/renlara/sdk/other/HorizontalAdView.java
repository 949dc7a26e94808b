/*
 * Builds and updates one popup layout: a pager of three ViewSwitcher pages with a three-dot
 * indicator strip along its bottom, plus a square action button in the bottom-right corner. The
 * owner PopupAdView holds the ad slots, the current index and the click handling. bindPage reads a
 * slot and fills the matching page with either an installed-app layout or the server image.
 * HorizontalPageListener reacts to page swipes, and selectIndicator keeps one dot highlighted.
 * Slot, page and dot indexes are the same numbers, so they line up one to one.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.ui.ResultListener;
import com.renlara.sdk.ui.ScrollLayout;

class HorizontalAdView extends RelativeLayout {

    final PopupAdView                      owner;
    private ScrollLayout                   pager;
    private LinearLayout                   indicatorBar;
    private ImageView                      selectedDot;
    /**
     * Click target routed to owner; bindPage switches its picture between the download and install
     * pairs.
     */
    ImageView                              actionButton;
    /**
     * Created with this view, so the listener exists before createPagerLayout registers it on the
     * pager.
     */
    private ResultListener                 pageListener = new HorizontalPageListener(
                                                                this);

    HorizontalAdView(PopupAdView owner, Context context) {
        super(context);
        this.owner = owner;
        setupViews();
    }

    /**
     * Order matters: createPagerLayout builds indicatorBar, which the dot lookup at the end needs,
     * and owner.currentIndex must be 0 to 2 because the dot found by that index is used without a
     * null check.
     */
    private void setupViews() {
        setId(101);
        setLayoutParams(owner.createFullLayoutParams());
        setBackgroundDrawable(AssetImageLoader.loadAssetDrawable(getContext(),
                "renlara_main_bg_horizontal.png"));

        int margin = SizeUtils.dpToPx(getContext(), 5);
        setPadding(margin, margin, margin, margin);
        addView(createPagerLayout());
        actionButton = createActionButton();
        addView(actionButton);

        selectedDot = (ImageView) indicatorBar.getChildAt(owner.currentIndex);
        selectedDot.setImageDrawable(AssetImageLoader.loadAssetDrawable(
                getContext(), "renlara_indicator_selected.png"));
    }

    /**
     * Does nothing when this view is not VISIBLE or the slot is empty; the slot index doubles as
     * the pager page and indicator dot index.
     */
    void bindPage(int index) {
        AdItem adItem = owner.ads.get(index);

        if (this.getVisibility() == View.VISIBLE && adItem != null) {
            updateActionButton(adItem);

            ViewSwitcher switcher = (ViewSwitcher) pager.getChildAt(index);
            // Installed apps get the tag_loaded_ad child with a rounded icon and name, and the
            // button shows the install pictures; other ads show their rounded adBitmap with the
            // download pictures.
            if (owner.isInstalled(adItem)) {

                View child = owner.switchToView(switcher, "tag_loaded_ad");

                ImageView icon = (ImageView) child
                        .findViewById(116);
                if (adItem.iconBitmap != null) {
                    icon.setImageBitmap(RoundedBitmap.roundBitmap(
                            adItem.iconBitmap, RoundedBitmap.DEFAULT_RADIUS));
                } else {
                    // A missing icon falls back to the bundled default asset rather than leaving
                    // the image unset.
                    icon.setImageDrawable(AssetImageLoader.loadAssetDrawable(
                            getContext(), "renlara_icon_default.png"));
                }

                TextView title = (TextView) child
                        .findViewById(118);

                if (!TextUtils.isEmpty(adItem.appName)) {
                    title.setText(adItem.appName);
                } else {
                    title.setText("");
                }
                actionButton
                        .setImageDrawable(StateDrawables
                                .createStateDrawable(
                                        getContext(),
                                        "renlara_horizontal_install_pressed.png",
                                        "renlara_horizontal_install_normal.png"));

            } else {
                ImageView imageView = (ImageView) owner.switchToView(switcher,
                        "tag_server_ad");
                imageView.setImageBitmap(RoundedBitmap.roundBitmap(
                        adItem.adBitmap, RoundedBitmap.DEFAULT_RADIUS));
                actionButton
                        .setImageDrawable(StateDrawables
                                .createStateDrawable(
                                        getContext(),
                                        "renlara_horizontal_download_pressed.png",
                                        "renlara_horizontal_download_normal.png"));
            }
            // Flips the switcher to its other child after filling; when the pager sits on a
            // different page, it calls setToScreen and moves the dot highlight too.
            switcher.showNext();
            if (pager.getCurrentScreen() != index) {
                pager.setToScreen(index);
                selectIndicator(index);
            }
        }
    }

    private void updateActionButton(AdItem adItem) {
        // Clears the bottom padding that VerticalAdView.updateContent may have put on the same
        // owner.container.
        owner.container.setPadding(0, 0, 0, 0);
        // Action type 2 shows the action button.
        if (PopupAdView.AD_ACTION_DOWNLOAD == adItem.actionType) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * An index outside the three dots is ignored, because getChildAt returns null for it;
     * otherwise the old dot goes back to normal before the new one is highlighted.
     */
    final void selectIndicator(int index) {
        View indicator = indicatorBar.getChildAt(index);
        if (indicator != null) {
            selectedDot.setImageDrawable(AssetImageLoader.loadAssetDrawable(
                    getContext(), "renlara_indicator_normal.png"));
            selectedDot = (ImageView) indicator;
            selectedDot.setImageDrawable(AssetImageLoader.loadAssetDrawable(
                    getContext(), "renlara_indicator_selected.png"));
        }
    }

    private ImageView createActionButton() {
        ImageView button = new ImageView(getContext());
        button.setId(111);

        button.setScaleType(ScaleType.FIT_XY);

        // 130 by 130 in the units of owner.createSizedParams, pinned bottom right over the pager.
        RelativeLayout.LayoutParams params = owner.createSizedParams(130, 130);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(params);

        button.setImageDrawable(StateDrawables
                .createStateDrawable(getContext(),
                        "renlara_horizontal_download_pressed.png",
                        "renlara_horizontal_download_normal.png"));

        button.setOnClickListener(owner);
        return button;
    }

    private ViewSwitcher createSwitcher() {
        ViewSwitcher switcher = owner.createViewSwitcher();
        // All three switchers get the same id 108, so bindPage finds them by pager position
        // instead of by id.
        switcher.setId(108);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        switcher.setLayoutParams(params);
        switcher.setOnClickListener(owner);
        return switcher;
    }

    private ScrollLayout createPager() {
        ScrollLayout pager = new ScrollLayout(getContext());
        pager.setLayoutParams(new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
        return pager;
    }

    private RelativeLayout createPagerLayout() {
        // Built on owner.activity rather than getContext(); the pager is added first and the
        // indicator strip second, so the strip draws on top of the pages.
        RelativeLayout layout = new RelativeLayout(owner.activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));

        pager = this.createPager();
        pager.addView(createSwitcher());
        pager.addView(createSwitcher());
        pager.addView(createSwitcher());
        // Page changes go to HorizontalPageListener, which updates owner.currentIndex and the
        // countdown.
        pager.setOnViewChangeListener(pageListener);
        layout.addView(pager);
        layout.addView(createIndicatorBar());
        return layout;
    }

    private View createIndicatorBar() {
        // Assigns the field as a side effect; setupViews and selectIndicator rely on it.
        indicatorBar = new LinearLayout(owner.activity);
        int indicatorHeight = SizeUtils.dpToPx(getContext(), 12);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                indicatorHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorBar.setGravity(Gravity.CENTER);
        indicatorBar.setLayoutParams(params);
        indicatorBar.setBackgroundDrawable(AssetImageLoader.loadAssetDrawable(
                getContext(), "renlara_indicator_bg.png"));

        indicatorBar.addView(createIndicatorDot());
        indicatorBar.addView(createIndicatorDot());
        indicatorBar.addView(createIndicatorDot());

        return indicatorBar;
    }

    private ImageView createIndicatorDot() {
        ImageView dot = new ImageView(owner.activity);
        dot.setScaleType(ScaleType.FIT_CENTER);
        int width = SizeUtils.dpToPx(getContext(), 6);
        int margin = SizeUtils.dpToPx(getContext(), 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                width);
        // Dots start with the normal picture; setupViews then highlights the one at
        // owner.currentIndex.
        params.leftMargin = margin;
        dot.setLayoutParams(params);
        dot.setImageDrawable(AssetImageLoader.loadAssetDrawable(getContext(),
                "renlara_indicator_normal.png"));
        return dot;
    }
}
