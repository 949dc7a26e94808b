/*
 * Builds and updates the other popup layout: a pager of three ViewSwitcher pages with a dot
 * indicator, above a bottom row of app icon, name, size and an action button container. bindPage
 * reads the owner PopupAdView's slot at an index and fills the info row through updateContent. It
 * then fills the matching page with either the installed-app child or the server image.
 * VerticalPageListener reacts to swipes, and selectIndicator keeps one dot highlighted. Ids 102,
 * 104 and 109 anchor the other views' RelativeLayout rules, so changing one means changing every
 * rule that names it.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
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

class VerticalAdView extends RelativeLayout {

    final PopupAdView          owner;
    /**
     * Sits inside buttonContainer, so hiding the container hides the button with it.
     */
    ImageView                  actionButton;
    private RelativeLayout     buttonContainer;
    private ImageView          iconImage;
    /**
     * Same object as iconImage, held as a View for visibility toggling.
     */
    private View               iconView;
    private TextView           titleView;
    private TextView           sizeView;
    private ScrollLayout       pager;
    private LinearLayout       indicatorBar;
    private ImageView          selectedDot;
    /**
     * Created with this view, so it exists before createPagerLayout registers it.
     */
    private ResultListener     pageListener = new VerticalPageListener(this);

    VerticalAdView(PopupAdView owner, Context context) {
        super(context);
        this.owner = owner;
        setupViews();
    }

    /**
     * Skips hidden views and empty slots. updateContent runs before the page is filled, so the
     * info row and container padding follow the ad last bound.
     */
    void bindPage(int index) {
        AdItem adItem = owner.ads.get(index);

        if (this.getVisibility() == View.VISIBLE && adItem != null) {
            updateContent(adItem);

            ViewSwitcher switcher = (ViewSwitcher) pager.getChildAt(index);
            // Installed apps get the tag_loaded_ad child with a rounded icon and name and the
            // install pictures; other ads show the rounded adBitmap with the download pictures.
            if (owner.isInstalled(adItem)) {

                View child = owner.switchToView(switcher, "tag_loaded_ad");

                ImageView icon = (ImageView) child
                        .findViewById(116);

                // A missing icon falls back to the bundled default asset.
                if (adItem.iconBitmap != null) {
                    icon.setImageBitmap(RoundedBitmap.roundBitmap(
                            adItem.iconBitmap, RoundedBitmap.DEFAULT_RADIUS));
                } else {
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
                                        "renlara_vertical_install_pressed.png",
                                        "renlara_vertical_install_normal.png"));

            } else {
                ImageView imageView = (ImageView) owner.switchToView(switcher,
                        "tag_server_ad");
                imageView.setImageBitmap(RoundedBitmap.roundBitmap(
                        adItem.adBitmap, RoundedBitmap.DEFAULT_RADIUS));
                actionButton.setImageDrawable(StateDrawables.createStateDrawable(
                        getContext(), "renlara_vertical_download_pressed.png",
                        "renlara_vertical_download_normal.png"));
            }
            // Flips the switcher after filling; if the pager is on another page, it calls
            // setToScreen and moves the dot highlight.
            switcher.showNext();
            if (pager.getCurrentScreen() != index) {
                pager.setToScreen(index);
                selectIndicator(index);
            }
        }
    }

    /**
     * Starts from a bottom padding of 55 for the owner's container and drops it to 0 only when the
     * info row is shown. A download ad gets 0, and any other action type gets SizeUtils.dpToPx(…,
     * 55).
     */
    private void updateContent(AdItem adItem) {
        int margin = 55;

        // Action type 2 shows the app info row; otherwise the content gets a bottom padding.
        if (PopupAdView.AD_ACTION_DOWNLOAD == adItem.actionType) {
            titleView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            margin = 0;
            // Text fields are set to empty rather than skipped, so a bind never leaves the
            // previous ad's name or size.
            if (!TextUtils.isEmpty(adItem.appName)) {
                titleView.setText(adItem.appName);
            } else {
                titleView.setText("");
            }

            if (!TextUtils.isEmpty(adItem.appSize)) {
                // appSize goes through SizeUtils.formatSize only when non-empty; an empty or null
                // value shows nothing.
                sizeView.setText(SizeUtils.formatSize(adItem.appSize));
            } else {
                sizeView.setText("");
            }
            if (adItem.iconBitmap != null) {
                iconImage.setImageBitmap(RoundedBitmap.roundBitmap(
                        adItem.iconBitmap, RoundedBitmap.DEFAULT_RADIUS));
            } else {
                iconImage.setImageDrawable(AssetImageLoader.loadAssetDrawable(
                        getContext(), "renlara_icon_default.png"));
            }

        } else {
            // Non-download ads hide the whole info row and keep the 55 padding.
            titleView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
        }
        owner.container.setPadding(0, 0, 0,
                SizeUtils.dpToPx(getContext(), margin));
    }

    /**
     * Indexes outside the three dots return null from getChildAt and are ignored; otherwise the
     * old dot reverts to normal before the new one is highlighted.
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

    /**
     * Order matters: createPagerLayout sets pager and indicatorBar, and createButtonContainer sets
     * actionButton. The final dot lookup needs indicatorBar, and owner.currentIndex must be 0 to 2
     * because the result is used without a null check.
     */
    private void setupViews() {
        setId(100);
        setLayoutParams(owner.createFullLayoutParams());
        setBackgroundDrawable(AssetImageLoader.loadAssetDrawable(getContext(),
                "renlara_main_bg.png"));
        int margin = SizeUtils.dpToPx(getContext(), 5);
        setPadding(margin, margin, margin, margin);
        addView(createPagerLayout());
        iconView = createIconView();
        addView(iconView);
        titleView = createTitleView();
        addView(titleView);
        sizeView = createSizeView();
        addView(sizeView);
        buttonContainer = createButtonContainer();
        addView(buttonContainer);

        selectedDot = (ImageView) indicatorBar.getChildAt(owner.currentIndex);
        selectedDot.setImageDrawable(AssetImageLoader.loadAssetDrawable(
                getContext(), "renlara_indicator_selected.png"));
    }

    private View createIconView() {
        // 62 by 62 in owner.createSizedParams units, bottom-left; these params replace the
        // full-size ones createIconImage set.
        RelativeLayout.LayoutParams params = owner.createSizedParams(62, 62);
        params.topMargin = SizeUtils.dpToPx(getContext(), 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int left = SizeUtils.dpToPx(getContext(), 5);
        int bottom = SizeUtils.dpToPx(getContext(), 8);
        iconImage = createIconImage();
        iconImage.setId(102);
        iconImage.setLayoutParams(params);
        // Padding is 5 on the left, top and right and 8 at the bottom, all through
        // SizeUtils.dpToPx.
        iconImage.setPadding(left, left, left, bottom);
        return iconImage;
    }

    private ImageView createIconImage() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        return view;
    }

    private TextView createTitleView() {
        TextView view = new TextView(getContext());
        view.setId(104);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SizeUtils.dpToPx(getContext(), 8);
        params.topMargin = SizeUtils.dpToPx(getContext(), 5);
        // Sits between icon 102 and button container 109, top-aligned with the icon; long names
        // stay on one line with marquee ellipsizing.
        params.addRule(RelativeLayout.RIGHT_OF, 102);
        params.addRule(RelativeLayout.LEFT_OF, 109);
        params.addRule(RelativeLayout.ALIGN_TOP, 102);

        view.setLayoutParams(params);
        view.setTextSize(18);
        view.setTextColor(DefaultColors.getBlackColor());
        view.setSingleLine();
        view.setEllipsize(TruncateAt.MARQUEE);
        return view;
    }

    private TextView createSizeView() {
        TextView view = new TextView(getContext());
        view.setId(105);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = SizeUtils.dpToPx(getContext(), 5);
        // Placed under the title, left-aligned with it and bounded on the right by the button
        // container.
        params.addRule(RelativeLayout.BELOW, 104);
        params.addRule(RelativeLayout.LEFT_OF, 109);
        params.addRule(RelativeLayout.ALIGN_LEFT, 104);

        view.setLayoutParams(params);
        view.setTextSize(15);
        view.setTextColor(DefaultColors.getDefaultTextColor());
        view.setSingleLine();

        return view;
    }

    private RelativeLayout createButtonContainer() {
        RelativeLayout container = new RelativeLayout(getContext());
        container.setId(109);

        // Fixed width of SizeUtils.dpToPx(…, 125); the title and size views fit into what is left
        // of the row.
        int width = SizeUtils.dpToPx(getContext(), 125);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SizeUtils.dpToPx(getContext(), 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_TOP, 102);
        container.setLayoutParams(params);
        // Centres actionButton, which fills the container and scales its picture with FIT_CENTER.
        container.setGravity(Gravity.CENTER);
        actionButton = createActionButton();
        container.addView(actionButton);
        return container;
    }

    private ImageView createActionButton() {
        ImageView button = new ImageView(getContext());
        button.setId(110);
        button.setScaleType(ScaleType.FIT_CENTER);
        button.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        button.setImageDrawable(StateDrawables.createStateDrawable(
                getContext(), "renlara_vertical_download_pressed.png",
                "renlara_vertical_download_normal.png"));

        button.setOnClickListener(owner);
        return button;
    }

    private ViewSwitcher createSwitcher() {
        ViewSwitcher switcher = owner.createViewSwitcher();
        // All three switchers share id 107, so bindPage finds them by pager position instead.
        switcher.setId(107);
        switcher.setLayoutParams(new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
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

    private View createPagerLayout() {
        RelativeLayout layout = new RelativeLayout(owner.activity);
        layout.setId(114);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The pager block stretches down only to the top of icon view 102, leaving the bottom row
        // free.
        params.addRule(RelativeLayout.ABOVE, 102);
        layout.setLayoutParams(params);
        pager = this.createPager();
        pager.addView(createSwitcher());
        pager.addView(createSwitcher());
        pager.addView(createSwitcher());

        // Swipes go to VerticalPageListener, which updates owner.currentIndex and the countdown.
        pager.setOnViewChangeListener(pageListener);
        layout.addView(pager);
        layout.addView(createIndicatorBar());
        return layout;
    }

    private View createIndicatorBar() {
        // Assigns the field as a side effect; setupViews and selectIndicator read it afterwards.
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

        // Three dots, one per switcher page; dot index equals page and slot index.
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
        params.leftMargin = margin;
        dot.setLayoutParams(params);
        // Each dot starts normal; setupViews highlights the one at owner.currentIndex.
        dot.setImageDrawable(AssetImageLoader.loadAssetDrawable(getContext(),
                "renlara_indicator_normal.png"));
        return dot;
    }
}
