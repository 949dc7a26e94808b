package com.renlara.sdk.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

public class PopupAdView extends RelativeLayout implements View.OnClickListener {

    private Activity activity;

    private PopupAdTaskCallback taskHandler;

    RelativeLayout container;

    private ImageView closeButton;

    AppRecord adDetail;

    private PopupAdBannerLayout bannerLayout;

    private PopupAdFullLayout fullLayout;

    // 窗口可见性，为0 (VISIBLE) 时表示窗口可见
    private int windowVisibility;

    int displayDuration = 15 * 1000;

    // 本次开始显示广告的时间
    long shownAt;

    // 控制广告已播放时间, 暂停后保存累计实际显示时间。
    int elapsedDuration;

    // 广告已经点击过，等待延迟任务执行
    boolean actionPending;

    // 广告开始展示
    private long screenOpenedAt;

    public PopupAdView(Activity context) {
        super(context);
        activity = context;
        // create a task handler for timer task
        taskHandler = new PopupAdTaskCallback(this);
        initViews();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        int lastVisibility = windowVisibility;
        windowVisibility = visibility;

        if (visibility == View.VISIBLE) {
            resumeCountdown();// 弹出窗口显示
        } else if (lastVisibility == View.VISIBLE) {
            pauseCountdown();// 弹出窗口隐藏
        }
    }

    public void pauseCountdown() {
        elapsedDuration += System.currentTimeMillis() - shownAt;
        taskHandler.cancel(new String[]{TASK_NAME});
    }

    public void resumeCountdown() {
        if (actionPending) {
            scheduleTask(ACTION_AFTER_START);
        } else {
            shownAt = System.currentTimeMillis();
            int remain = displayDuration - elapsedDuration;
            int after = remain <= 0 ? 0 : remain;
            scheduleTask(after);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 全屏图片点击
            case R.id.renlara_animation_full:
                ReportItem re = new ReportItem(ReportEvent.AD_CLICK.value, adDetail.adToken);
                ReportSender.send(getContext(), re, adDetail.adBillingMode.intValue());
                handleAction(fullLayout.downloadButton);
                break;
            // 通栏图片点击
            case R.id.renlara_animation_banner:
                ReportItem rep = new ReportItem(ReportEvent.AD_CLICK.value, adDetail.adToken);
                ReportSender.send(getContext(), rep, adDetail.adBillingMode.intValue());
                handleAction(bannerLayout.downloadButton);
                break;
            // 点击下载
            case R.id.renlara_btn_download_full:
            case R.id.renlara_btn_download_banner:
                handleDownloadClick();
                break;
            // 点击关闭
            case R.id.renlara_btn_close_full:
                if (activity != null) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    public void setAdDetail(AppRecord ad) {
        adDetail = ad;
        setDisplayDuration(adDetail.effectiveAdDuration.intValue() * 1000);
        displayAd();
    }

    public void closeAd() {
        taskHandler.cancel(new String[]{TASK_NAME});
        if (adDetail != null) {
            int actual = (int) (System.currentTimeMillis() - shownAt
                    + elapsedDuration);
            elapsedDuration = 0;
            ReportItem re = new ReportItem(ReportEvent.AD_DISPLAY_END.value, adDetail.adToken);
            re.addParam("duration", actual >= 0 ? actual : 0);
            ReportSender.send(getContext(), re, adDetail.adBillingMode.intValue());
        }
        int screenDuration = (int) (System.currentTimeMillis() - screenOpenedAt);
        ReportItem rep = new ReportItem(ReportEvent.AD_SCREEN_CLOSED.value);
        rep.addParam("duration", screenDuration >= 0 ? screenDuration : 0);
        ReportSender.send(getContext(), rep, 0);
    }

    public void showContent() {
        updateLayoutForNetwork();
        bannerLayout.showCurrentImage();
        fullLayout.showNextImage();
    }

    private void startTask(int after) {
        actionPending = true;
        taskHandler.cancel(new String[]{TASK_NAME});
        taskHandler.schedule(after, TASK_NAME, new Object[0]);
    }

    private void displayAd() {
        adDetail.adBitmap = IconLoader.getInstance().load(adDetail.pictureUrl,
                false);
        adDetail.iconBitmap = IconLoader.getInstance().load(
                adDetail.appIconUrl, false);
        // report send
        ReportItem re = new ReportItem(ReportEvent.AD_SCREEN_OPEN.value);
        ReportSender.send(getContext(), re, 0);
        ReportItem item = new ReportItem(ReportEvent.AD_DISPLAY_START.value, adDetail.adToken);
        ReportSender.send(getContext(), item, adDetail.adBillingMode.intValue());
        screenOpenedAt = System.currentTimeMillis();
        showContent();
        startEntranceAnimation();
    }

    private void updateLayoutForNetwork() {
        if (SdkUtils.isWifiConnected(getContext())) {
            bannerLayout.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);
        } else {// 不在wifi网络，显示通栏
            fullLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleDownloadClick() {
        AdClickHandler.getInstance().handleClick(getContext(), adDetail);
        startTask(ACTION_AFTER_START);
    }

    private void handleAction(ImageView downloadButton) {
        if (adDetail == null) {
            return;
        }
        if (AD_ACTION_DOWNLOAD == adDetail.actionType.intValue()) {
            Animation anim = AnimationFactory.createPulseAnimation();
            downloadButton.clearAnimation();
            downloadButton.startAnimation(anim);
        } else if (AD_ACTION_LANDING == adDetail.actionType.intValue()) {
            if (!TextUtils.isEmpty(adDetail.targetUrl)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(adDetail.targetUrl);
                intent.setData(uri);
                getContext().startActivity(intent);
                startTask(ACTION_AFTER_START);
            }
        }
    }

    private void startEntranceAnimation() {
        startAnimation(AnimationFactory.createEntranceAnimationSet());
    }

    final void scheduleClose() {
        scheduleTask(displayDuration);
    }

    private void scheduleTask(int after) {
        taskHandler.cancel(new String[]{TASK_NAME});
        if (windowVisibility == View.VISIBLE
                && this.getVisibility() == View.VISIBLE) {
            taskHandler.schedule(after, TASK_NAME, new Object[0]);
        }
    }

    /**
     * 显示下一条广告
     */
    final void onAdDisplayed() {
        ReportItem re = new ReportItem(ReportEvent.AD_DISPLAY_START.value, adDetail.adToken);
        ReportSender.send(getContext(), re, adDetail.adBillingMode.intValue());
        shownAt = System.currentTimeMillis();
        fullLayout.showCurrentImage();
        bannerLayout.showNextImage();
    }

    final void setDisplayDuration(int duration) {
        displayDuration = duration >= 0 ? duration : DEFAULT_DISPLAY_DURATION;
    }

    private void initViews() {
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(params);
        addView(container);

        fullLayout = new PopupAdFullLayout(this, getContext());
        container.addView(fullLayout);

        bannerLayout = new PopupAdBannerLayout(this, getContext());
        container.addView(bannerLayout);

        closeButton = createCloseButton();
        container.addView(closeButton);
    }

    private ImageView createCloseButton() {
        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setId(R.id.renlara_btn_close_full);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        closeBtn.setImageDrawable(DrawableSelectors.createStateDrawable(
                getContext(), "close_pressed.png",
                "close_normal.png"));
        int size2 = DisplayUtils.dpToPx(getContext(), 36);
        RelativeLayout.LayoutParams params = new LayoutParams(size2, size2);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        closeBtn.setLayoutParams(params);
        closeBtn.setOnClickListener(this);
        return closeBtn;
    }

    final RelativeLayout.LayoutParams createFullParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = DisplayUtils.dpToPx(getContext(), 10);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;
        return params;
    }

    final RelativeLayout.LayoutParams createSizedParams(int width, int height) {
        int w = DisplayUtils.dpToPx(getContext(), width);
        int h = DisplayUtils.dpToPx(getContext(), height);
        return new RelativeLayout.LayoutParams(w, h);
    }

    final ViewSwitcher createImageSwitcher() {
        ViewSwitcher switcher = new ViewSwitcher(getContext());
        switcher.setInAnimation(AnimationFactory.loadEnterAnimation(getContext()));
        switcher.setOutAnimation(AnimationFactory.loadExitAnimation(getContext()));

        switcher.addView(createImageView());
        switcher.addView(createImageView());
        return switcher;
    }

    private View createImageView() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return image;
    }

    // 点击后延迟执行任务的时间(毫秒)
    private static final int ACTION_AFTER_START = 1000;

    // 弹窗定时任务名
    private static final String TASK_NAME = "com.renlara.popup.task";

    // 默认展示广告时间15s
    private static final int DEFAULT_DISPLAY_DURATION = 15 * 1000;

    // 下载类广告
    public static final int AD_ACTION_DOWNLOAD = 2;

    // 广告落地页
    public static final int AD_ACTION_LANDING = 1;
}
