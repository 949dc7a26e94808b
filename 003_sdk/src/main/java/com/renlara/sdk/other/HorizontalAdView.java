package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.ui.OnPageChangeListener;
import com.renlara.sdk.ui.ScrollLayout;

/**
 * Portrait layout with three swipeable pages, one ViewSwitcher per ad slot. It also has indicator
 * dots and an install button, and routes clicks to the owner.
 */
class HorizontalAdView extends RelativeLayout {

    ImageView installButton;
    private ImageView selectedIndicator;
    private ScrollLayout scrollLayout;
    private LinearLayout indicatorBar;
    private OnPageChangeListener pageListener = new PageChangeListener(this);
    final AdPopupView owner;

    HorizontalAdView(AdPopupView owner, Context context) {
        super(context);
        this.owner = owner;
        initViews();
    }

    private void initViews() {
        setId(101);
        setLayoutParams(this.owner.createContentParams());
        setBackgroundDrawable(AssetDrawables.load(getContext(), "renlara_main_bg_horizontal.png"));
        int padding = DensityUtils.dpToPx(getContext(), 5.0f);
        setPadding(padding, padding, padding, padding);
        addView(createPagesLayout());
        this.installButton = createInstallButton();
        addView(this.installButton);
        // Must run after createPagesLayout has built indicatorBar. The first highlighted dot
        // follows the owner's currentIndex.
        this.selectedIndicator = (ImageView) this.indicatorBar.getChildAt(this.owner.currentIndex);
        this.selectedIndicator.setImageDrawable(AssetDrawables.load(getContext(), "renlara_indicator_selected.png"));
    }

    void bindAd(int adIndex) {
        AdRecord adRecord = this.owner.ads.get(adIndex);
        // Does nothing while hidden, as in landscape, or while the slot is empty. refreshLayout
        // rebinds after a rotation.
        if (getVisibility() == VISIBLE && adRecord != null) {
            updateInstallButton(adRecord);
            ViewSwitcher switcher = (ViewSwitcher) this.scrollLayout.getChildAt(adIndex);
            // An app already installed shows the icon-and-name view. Otherwise the server ad
            // picture is shown.
            if (this.owner.isAppInstalled(adRecord)) {
                View loadedView = this.owner.getOrCreateView(switcher, "tag_loaded_ad");
                ImageView loadedIcon = (ImageView) loadedView.findViewById(116);
                if (adRecord.iconBitmap != null) {
                    loadedIcon.setImageBitmap(BitmapScaler.scale(adRecord.iconBitmap, BitmapScaler.TYPE_HORIZONTAL));
                } else {
                    loadedIcon.setImageDrawable(AssetDrawables.load(getContext(), "renlara_icon_default.png"));
                }
                TextView appName = (TextView) loadedView.findViewById(118);
                if (!TextUtils.isEmpty(adRecord.appName)) {
                    appName.setText(adRecord.appName);
                } else {
                    appName.setText("");
                }
                this.installButton.setImageDrawable(StateDrawables.select(getContext(), "renlara_horizontal_install_pressed.png", "renlara_horizontal_install_normal.png"));
            } else {
                ImageView adImageView = (ImageView) this.owner.getOrCreateView(switcher, "tag_server_ad");
                adImageView.setImageBitmap(BitmapScaler.scale(adRecord.adBitmap, BitmapScaler.TYPE_HORIZONTAL));
                this.installButton.setImageDrawable(StateDrawables.select(getContext(), "renlara_horizontal_download_pressed.png", "renlara_horizontal_download_normal.png"));
            }
            // getOrCreateView prepared the switcher's next child, so showNext brings that child
            // into view.
            switcher.showNext();
            // Moves the pager and dot only when this slot is not already on screen.
            if (this.scrollLayout.getCurrentScreen() != adIndex) {
                this.scrollLayout.setToScreen(adIndex);
                selectIndicator(adIndex);
            }
        }
    }

    private void updateInstallButton(AdRecord ad) {
        this.owner.container.setPadding(0, 0, 0, 0);
        // The install button is shown only for action type 2. Otherwise it is removed from the
        // layout (GONE).
        if (2 == ad.actionType.intValue()) {
            this.installButton.setVisibility(VISIBLE);
        } else {
            this.installButton.setVisibility(GONE);
        }
    }

    /**
     * Indices without a dot are ignored. There are exactly three dots, made in createIndicatorBar.
     */
    final void selectIndicator(int adIndex) {
        View selectedView = this.indicatorBar.getChildAt(adIndex);
        if (selectedView != null) {
            this.selectedIndicator.setImageDrawable(AssetDrawables.load(getContext(), "renlara_indicator_normal.png"));
            this.selectedIndicator = (ImageView) selectedView;
            this.selectedIndicator.setImageDrawable(AssetDrawables.load(getContext(), "renlara_indicator_selected.png"));
        }
    }

    private ImageView createInstallButton() {
        ImageView installButton = new ImageView(getContext());
        installButton.setId(111);
        installButton.setScaleType(ScaleType.FIT_XY);
        // A 130dp square pinned to the bottom-right (rules 12 and 11).
        RelativeLayout.LayoutParams layoutParams = this.owner.createSizedParams(130, 130);
        layoutParams.addRule(12);
        layoutParams.addRule(11);
        installButton.setLayoutParams(layoutParams);
        installButton.setImageDrawable(StateDrawables.select(getContext(), "renlara_horizontal_download_pressed.png", "renlara_horizontal_download_normal.png"));
        installButton.setOnClickListener(this.owner);
        return installButton;
    }

    private ViewSwitcher createAdSwitcher() {
        ViewSwitcher switcher = this.owner.createSwitcher();
        // All three switchers share id 108, so a tap on any page goes to the owner's ad-click
        // handling.
        switcher.setId(108);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(13);
        switcher.setLayoutParams(layoutParams);
        switcher.setOnClickListener(this.owner);
        return switcher;
    }

    private ScrollLayout createScrollLayout() {
        ScrollLayout layout = new ScrollLayout(getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        return layout;
    }

    private RelativeLayout createPagesLayout() {
        RelativeLayout pagesLayout = new RelativeLayout(this.owner.activity);
        pagesLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.scrollLayout = createScrollLayout();
        // Exactly three pages so that page index equals ad slot index. This must stay in step with
        // initAdSlots and the three dots.
        this.scrollLayout.addView(createAdSwitcher());
        this.scrollLayout.addView(createAdSwitcher());
        this.scrollLayout.addView(createAdSwitcher());
        this.scrollLayout.setOnViewChangeListener(this.pageListener);
        pagesLayout.addView(this.scrollLayout);
        pagesLayout.addView(createIndicatorBar());
        return pagesLayout;
    }

    private View createIndicatorBar() {
        this.indicatorBar = new LinearLayout(this.owner.activity);
        int barHeight = DensityUtils.dpToPx(getContext(), 12.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, barHeight);
        layoutParams.addRule(12);
        this.indicatorBar.setGravity(17);
        this.indicatorBar.setLayoutParams(layoutParams);
        this.indicatorBar.setBackgroundDrawable(AssetDrawables.load(getContext(), "renlara_indicator_bg.png"));
        this.indicatorBar.addView(createIndicatorDot());
        this.indicatorBar.addView(createIndicatorDot());
        this.indicatorBar.addView(createIndicatorDot());
        return this.indicatorBar;
    }

    private ImageView createIndicatorDot() {
        ImageView dot = new ImageView(this.owner.activity);
        dot.setScaleType(ScaleType.FIT_CENTER);
        int dotSize = DensityUtils.dpToPx(getContext(), 6.0f);
        int dotMargin = DensityUtils.dpToPx(getContext(), 8.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        layoutParams.leftMargin = dotMargin;
        dot.setLayoutParams(layoutParams);
        dot.setImageDrawable(AssetDrawables.load(getContext(), "renlara_indicator_normal.png"));
        return dot;
    }
}
