/*
 * A RelativeLayout that shows popup ads inside a host activity, in two modes. The (Activity,
 * boolean) constructor builds portrait and landscape pages over three ad slots and rotates them
 * through a timer task. The one-argument constructor builds a full-image layout and a banner
 * layout for one AdItem given through setAdDetail, and picks between them by Wi-Fi state. Both
 * modes share the timing state: lastShownTime marks when the current visible stretch began,
 * elapsedTime adds up time already shown across pauses, and scheduleTimer posts ACTION_TIME_TASK
 * only while the window and the view are visible. Attaching registers CloseReceiver and reports
 * the screen open; detaching cancels the timer, unregisters the receiver and reports the display
 * and screen durations.
 */
package com.renlara.sdk.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.ui.AnimationHelper;

import java.util.ArrayList;

/**
 * 弹屏窗口。
 * 
 */
public class PopupAdView extends RelativeLayout implements OnClickListener{
  private static final String TAG_LOADING_AD = "tag_loading_ad";
  private static final String TAG_LOADED_AD = "tag_loaded_ad";
  private static final String TAG_SERVER_AD = "tag_server_ad";

  private static final int DEFAULT_DISPLAY_DURATION = 15000;
  private static final int DEFAULT_DISPLAY_INDEX = 0;

  private static final int ID_LOADING_ICON = 115;

  private static final int ID_CLOSE_BUTTON = 113;
  private static final int ID_VERTICAL_PAGE = 107;
  private static final int ID_HORIZONTAL_PAGE = 108;
  private static final int ID_VERTICAL_BUTTON = 110;
  private static final int ID_HORIZONTAL_BUTTON = 111;
  private static final int ID_INSTALL_ICON = 116;
  private static final int ID_INSTALL_TEXT = 117;
  private static final int ID_INSTALL_APP_NAME = 118;

  private static final String INSTALL_COMPLETE = "你已下载";

  // 下载类广告
  public static final int AD_ACTION_DOWNLOAD = 2;

  // 广告落地页
  public static final int AD_ACTION_LANDING = 1;

  /**
   * Start of the current visible stretch in epoch milliseconds; pauses, resumes and new ads move
   * it, so elapsedTime never counts the same stretch twice.
   */
  long lastShownTime;
  /**
   * Milliseconds the current ad was already shown before the latest pause; it is cleared when a
   * new ad starts or a display-end event is reported.
   */
  int elapsedTime;
  /**
   * Set once the user acts on an ad; from then on resumeCountdown waits only FADE_DELAY instead of
   * the rest of the interval. This class never clears it.
   */
  boolean closedByUser;
  RelativeLayout container;
  boolean fullscreen;
  /**
   * Index into ads of the slot being shown; it is also the argument handed to each timer task.
   */
  int currentIndex = DEFAULT_DISPLAY_INDEX;
  /**
   * Fixed at three slots, all created as null by initAdSlots; null slots are skipped when
   * reporting.
   */
  ArrayList<AdItem> ads = new ArrayList<AdItem>();
  Activity activity;
  TaskRunner timer;

  private ImageView closeButton;
  private BroadcastReceiver closeReceiver;
  /**
   * Starts at 0, which equals View.VISIBLE, so the window counts as visible until the first change
   * arrives.
   */
  private int windowVisibility;
  /**
   * Rotation interval in milliseconds: 15000 by default, or the ad's duration in seconds times
   * 1000 after setAdDetail.
   */
  int displayDuration = DEFAULT_DISPLAY_DURATION;
  private long openTime;
  private VerticalAdView verticalView;
  private HorizontalAdView horizontalView;

  // 单条广告的弹屏：Wi-Fi 下全屏布局，否则通栏
  AdItem adDetail;
  private PopupAdBannerLayout bannerLayout;
  private PopupAdFullLayout fullLayout;

  /**
   * Rotation mode. The timer must exist before the layout is built, because the pages receive this
   * view and may schedule through it.
   */
  public PopupAdView(Activity activity, boolean fullscreen) {
    super(activity);
    this.activity = activity;
    this.fullscreen = fullscreen;
    this.timer = new AdRotationCallback(this);

    buildLayout();
    updateContentVisibility();
    initAdSlots();

    // The first time task runs at once, not delayed, with slot 0.
    timer.execute(PopupConstants.ACTION_TIME_TASK,new Object[]{currentIndex});
  }

  /**
   * Single-ad mode: only the full and banner layouts are built, so the orientation pages stay null
   * here.
   */
  public PopupAdView(Activity context) {
    super(context);
    activity = context;
    // create a task handler for timer task
    timer = new PopupAdTaskCallback(this);
    initViews();
    initAdSlots();
  }

  @Override
  public void onWindowVisibilityChanged(int visibility) {
    // Pauses only on leaving VISIBLE, so a change such as INVISIBLE to GONE does not add the
    // hidden time again.
    int prevVisibility = windowVisibility;
    windowVisibility = visibility;
    if (visibility == View.VISIBLE)
      resumeCountdown();
    else if (prevVisibility == View.VISIBLE)
      pauseCountdown();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The receiver is registered here and unregistered on detach, so it lives exactly as long as
    // the view is attached.
    registerCloseReceiver();
    AdEvent event = new AdEvent(EventType.AD_SCREEN_OPEN.code);
    AdEventReporter.reportEvent(getContext(), event, 0);

    openTime = System.currentTimeMillis();

    playEnterAnimation();
  }

  @Override
  protected void onDetachedFromWindow() {
    timer.cancel(new String[]{PopupConstants.ACTION_TIME_TASK});

    unregisterCloseReceiver();

    AdEvent event = null;
    // Null when the current slot was never filled, which is always the case in single-ad mode.
    AdItem currentAd = ads.get(currentIndex);

    if (currentAd != null) {
      // while the window is hidden, pauseCountdown has already counted the shown time
      long duration = (windowVisibility == View.VISIBLE ? System.currentTimeMillis() - lastShownTime : 0) + elapsedTime;
      elapsedTime = 0;
      event = new AdEvent(EventType.AD_DISPLAY_END.code, currentAd.adToken);
      event.putParam("duration", duration >= 0 ? duration : 0);
      AdEventReporter.reportEvent(getContext(), event, currentAd.adBillingMode);
    }

    // Every other filled slot reports the duration stored on its own AdItem, since only the
    // current slot has live timing.
    int adsSize = ads.size();
    for (int i = 0; i < adsSize; i++) {
      AdItem ad = ads.get(i);
      if (ad != null && i != currentIndex) {
        event = new AdEvent(EventType.AD_DISPLAY_END.code, ad.adToken);
        event.putParam("duration", ad.displayDuration >= 0 ? ad.displayDuration : 0);

        AdEventReporter.reportEvent(getContext(), event, ad.adBillingMode);
      }
    }

    // Total time the popup was attached; for example, opened at 1000 ms and detached at 9000 ms
    // gives 8000.
    int screenDuration = (int) (System.currentTimeMillis() - openTime);
    event = new AdEvent(EventType.AD_SCREEN_CLOSED.code);
    event.putParam("duration", screenDuration >= 0 ? screenDuration : 0);
    AdEventReporter.reportEvent(getContext(), event, 0);
    // super is called only after all reports, while getContext() is still used.
    super.onDetachedFromWindow();
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Reacts only to this view's own visibility change; changes to ancestors are not handled here.
    if (changedView == this)
      if (visibility == View.VISIBLE)
        resumeCountdown();
      else
        pauseCountdown();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    refreshLayout();
  }

  /**
   * Adds the stretch since lastShownTime, for example shown from 1000 to 7000 adds 6000, then
   * moves the mark to now and cancels the pending task.
   */
  public void pauseCountdown() {
    elapsedTime += (System.currentTimeMillis() - lastShownTime);
    lastShownTime = System.currentTimeMillis();
    timer.cancel(new String[]{PopupConstants.ACTION_TIME_TASK});
  }

  /**
   * After a user action the short fade delay is used; otherwise the countdown continues from where
   * it stopped.
   */
  public void resumeCountdown() {
    if (closedByUser) {
      scheduleTimer(PopupConstants.FADE_DELAY);
    }
    else {
      lastShownTime = System.currentTimeMillis();
      // Remaining time is the interval minus time already shown: 15000 - 6000 gives 9000. An
      // overrun is clamped to 0, which means refresh at once.
      scheduleTimer((displayDuration - elapsedTime) <= 0 ? 0 : displayDuration - elapsedTime);
    }
  }

  @Override
  public void onClick(View v) {
    AdItem adItem = ads.get(currentIndex);
    switch (v.getId()) {
    case ID_VERTICAL_PAGE:
    case ID_HORIZONTAL_PAGE:
    case ID_VERTICAL_BUTTON:
    case ID_HORIZONTAL_BUTTON:
      if (adItem != null) {
        handleAdClick(adItem);
      }

      break;
    // 全屏图片点击
    case R.id.renlara_animation_full:
      AdEvent re = new AdEvent(EventType.AD_CLICK.code, adDetail.adToken);
      AdEventReporter.reportEvent(getContext(), re, adDetail.adBillingMode);
      handleAction(fullLayout.downloadButton);
      break;
    // 通栏图片点击
    case R.id.renlara_animation_banner:
      AdEvent rep = new AdEvent(EventType.AD_CLICK.code, adDetail.adToken);
      AdEventReporter.reportEvent(getContext(), rep, adDetail.adBillingMode);
      handleAction(bannerLayout.downloadButton);
      break;
    // 点击下载
    case R.id.renlara_btn_download_full:
    case R.id.renlara_btn_download_banner:
      handleDownloadClick();
      break;
    case ID_CLOSE_BUTTON:
      if (activity != null) {
        activity.finish();
      }

      break;
    default:
      break;
    }
  }

  /**
   * Swaps the visible orientation page, then rebinds both pages to the current slot.
   */
  public void refreshLayout() {
    updateContentVisibility();
    horizontalView.bindPage(currentIndex);
    verticalView.bindPage(currentIndex);
  }
  
  /**
   * Unlike scheduleTimer, this posts the task even while hidden, and it marks closedByUser so
   * later resumes also use the short delay.
   */
  private void scheduleNextAd(int delay){
    closedByUser = true;
    timer.cancel(new String[]{PopupConstants.ACTION_TIME_TASK});
    timer.executeDelayed(delay, PopupConstants.ACTION_TIME_TASK, new Object[]{currentIndex});
  }
  
  private void registerCloseReceiver(){
    try{
      closeReceiver = new CloseReceiver(this);

      IntentFilter filter = new IntentFilter(PopupConstants.ACTION_CUSTOM_CLOSE);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_USER_PRESENT);
      // A failed registration is only printed; unregisterCloseReceiver then tries to unregister it
      // as well and prints the failure.
      getContext().registerReceiver(closeReceiver, filter);
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
  
  private void unregisterCloseReceiver(){
    try{
      if(closeReceiver!=null) getContext().unregisterReceiver(closeReceiver);
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
  
  private void updateContentVisibility(){
    if (DeviceUtils.isPortrait(getContext())) {
      horizontalView.setVisibility(View.GONE);
      verticalView.setVisibility(View.VISIBLE);
    }
    else {
      verticalView.setVisibility(View.GONE);
      horizontalView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Reports the click, then opens the landing page when actionType is 1 and starts a download for
   * any other value, and finally schedules the next ad after FADE_DELAY.
   */
  private void handleAdClick(AdItem adItem){
    AdEvent event = new AdEvent(EventType.AD_CLICK.code, adItem.adToken);
    AdEventReporter.reportEvent(getContext(), event, adItem.adBillingMode);
    if (AD_ACTION_LANDING == adItem.actionType.intValue()) {
      openLandingPage(adItem);
    } else {
      DownloadManager.getInstance().startDownload(this.getContext(), adItem);
    }
    scheduleNextAd(PopupConstants.FADE_DELAY);
  }

  private void openLandingPage(AdItem adDetail) {
    // Does nothing when the ad has no target URL.
    if (!TextUtils.isEmpty(adDetail.targetUrl)) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(adDetail.targetUrl);
      intent.setData(uri);
      getContext().startActivity(intent);
    }
  }

  public void setAdDetail(AdItem ad) {
    adDetail = ad;
    // effectiveAdDuration is in seconds, so 8 becomes 8000 ms; a negative value falls back to
    // 15000 in setDisplayDuration.
    setDisplayDuration(adDetail.effectiveAdDuration.intValue() * 1000);
    displayAd();
  }

  public void closeAd() {
    timer.cancel(new String[]{PopupConstants.ACTION_TIME_TASK});
    if (adDetail != null) {
      // Shown time is the current stretch plus what earlier pauses saved; for example 5000 since
      // lastShownTime plus 3000 elapsed reports 8000.
      int actual = (int) (System.currentTimeMillis() - lastShownTime
          + elapsedTime);
      elapsedTime = 0;
      AdEvent re = new AdEvent(EventType.AD_DISPLAY_END.code, adDetail.adToken);
      re.putParam("duration", actual >= 0 ? actual : 0);
      AdEventReporter.reportEvent(getContext(), re, adDetail.adBillingMode);
    }
  }

  public void showContent() {
    updateLayoutForNetwork();
    bannerLayout.showCurrentImage();
    fullLayout.showNextImage();
  }

  private void displayAd() {
    // Both bitmaps are stored on adDetail before showContent, so the layouts can draw them.
    adDetail.adBitmap = BitmapCacheManager.getInstance().loadBitmap(adDetail.pictureUrl,
        false);
    adDetail.iconBitmap = BitmapCacheManager.getInstance().loadBitmap(
        adDetail.appIconUrl, false);
    AdEvent item = new AdEvent(EventType.AD_DISPLAY_START.code, adDetail.adToken);
    AdEventReporter.reportEvent(getContext(), item, adDetail.adBillingMode);
    showContent();
  }

  private void updateLayoutForNetwork() {
    // Wi-Fi shows the full-screen layout; any other connection shows the banner.
    if (NetworkUtils.isWifiConnected(getContext())) {
      bannerLayout.setVisibility(View.GONE);
      fullLayout.setVisibility(View.VISIBLE);
    } else {// 不在wifi网络，显示通栏
      fullLayout.setVisibility(View.GONE);
      bannerLayout.setVisibility(View.VISIBLE);
    }
  }

  private void handleDownloadClick() {
    DownloadManager.getInstance().startDownload(getContext(), adDetail);
    scheduleNextAd(PopupConstants.FADE_DELAY);
  }

  private void handleAction(ImageView downloadButton) {
    if (adDetail == null) {
      return;
    }
    // For download ads an image click only pulses the download button; the download itself starts
    // from handleDownloadClick.
    if (AD_ACTION_DOWNLOAD == adDetail.actionType.intValue()) {
      Animation anim = AnimationFactory.createPulseAnimation();
      downloadButton.clearAnimation();
      downloadButton.startAnimation(anim);
    } else if (AD_ACTION_LANDING == adDetail.actionType.intValue()) {
      openLandingPage(adDetail);
      scheduleNextAd(PopupConstants.FADE_DELAY);
    }
  }

  /**
   * 显示下一条广告
   */
  final void onAdDisplayed() {
    AdEvent re = new AdEvent(EventType.AD_DISPLAY_START.code, adDetail.adToken);
    AdEventReporter.reportEvent(getContext(), re, adDetail.adBillingMode);
    // Stamps the new display's start, then advances the images, pairing the full and banner
    // layouts the opposite way round from showContent.
    lastShownTime = System.currentTimeMillis();
    fullLayout.showCurrentImage();
    bannerLayout.showNextImage();
  }

  private void initViews() {
    container = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    container.setGravity(Gravity.CENTER);
    container.setLayoutParams(params);
    // Children are drawn in the order they are added, so the close button, added last, sits on top
    // of both layouts.
    addView(container);

    fullLayout = new PopupAdFullLayout(this, getContext());
    container.addView(fullLayout);

    bannerLayout = new PopupAdBannerLayout(this, getContext());
    container.addView(bannerLayout);

    closeButton = createCloseButton();
    container.addView(closeButton);
  }

  final ViewSwitcher createImageSwitcher() {
    ViewSwitcher switcher = new ViewSwitcher(getContext());
    switcher.setInAnimation(AnimationFactory.loadEnterAnimation(getContext()));
    switcher.setOutAnimation(AnimationFactory.loadExitAnimation(getContext()));

    // A ViewSwitcher holds exactly two children and alternates between them, so two image views
    // are added.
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

  private void playEnterAnimation() {
    this.startAnimation(AnimationHelper.zoomFadeIn());
  }

  /**
   * Restarts the full interval, not the remaining time.
   */
  final void restartCountdown() {
    scheduleTimer(displayDuration);
  }

  /**
   * Cancelling first leaves at most one pending run. Nothing is scheduled unless both the window
   * and this view are visible.
   */
  private void scheduleTimer(int delay) {
    timer.cancel(new String[]{PopupConstants.ACTION_TIME_TASK});

    // Both checks are needed: window visibility and this view's own visibility change
    // independently.
    if (windowVisibility == View.VISIBLE && getVisibility() == View.VISIBLE)
      timer.executeDelayed(delay,PopupConstants.ACTION_TIME_TASK, new Object[]{currentIndex});
  }

  /**
   * Reports the start when the slot is filled, restarts the timing from zero and binds both
   * orientation pages to the slot.
   */
  final void startDisplay(int index) {
    AdItem ad = ads.get(index);
    if (ad != null) {
      AdEvent event = new AdEvent(EventType.AD_DISPLAY_START.code, ad.adToken);
      AdEventReporter.reportEvent(getContext(), event, ad.adBillingMode);
    }

    lastShownTime = System.currentTimeMillis();
    elapsedTime = 0;

    verticalView.bindPage(index);
    horizontalView.bindPage(index);
  }

  final void setDisplayDuration(int duration) {
    // Zero is kept and makes resumeCountdown fire at once; only negative values get the 15000
    // default.
    this.displayDuration = duration >= 0 ? duration : DEFAULT_DISPLAY_DURATION;
  }

  private void buildLayout() {
    container = new RelativeLayout(getContext());
    LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    container.setGravity(Gravity.CENTER);
    container.setLayoutParams(fl);
    addView(container);

    verticalView = new VerticalAdView(this, getContext());
    if (fullscreen) {
      int w = DeviceUtils.getMinScreenSize(getContext());
      // Square side of w*310/320 pixels; for example w=720 gives 223200/320, which is 697 after
      // integer division.
      LayoutParams ll = new LayoutParams((w*(320-10))/(320), (w*(320-10))/(320));
      verticalView.setLayoutParams(ll);
    }
    container.addView(verticalView);

    horizontalView = new HorizontalAdView(this, getContext());
    container.addView(horizontalView);

    // A fullscreen popup gets no close button from this builder.
    if (!fullscreen) {
      closeButton = createCloseButton();
      container.addView(closeButton);
    }
  }
  
  private void initAdSlots(){
    ads.add(null);
    ads.add(null);
    ads.add(null);
  }

  boolean isInstalled(AdItem adItem) {
    // An app counts as installed when the ad registry holds a record for its package name.
    return AdRegistry.getInstance().findByPackage(adItem.appPackageName) != null;
  }

  private ImageView createCloseButton() {
    ImageView imageView = new ImageView(getContext());
    imageView.setId(ID_CLOSE_BUTTON);
    imageView.setScaleType(ScaleType.FIT_XY);
    imageView.setImageDrawable(StateDrawables.createStateDrawable(getContext(),"renlara_close_pressed.png","renlara_close_normal.png"));

    // Both sizes are in dp and are converted to pixels for the current density.
    int s1 = SizeUtils.dpToPx(getContext(), PopupConstants.BUTTON_CLOSE_SIZE);
    int s2 = SizeUtils.dpToPx(getContext(), PopupConstants.MAGIN_SIZE);

    LayoutParams ll = new LayoutParams(s1, s1);
    ll.addRule(ALIGN_PARENT_RIGHT);
    ll.addRule(ALIGN_PARENT_TOP);
    // Pins the button to the top-right corner with equal top and right margins.
    ll.rightMargin = ll.topMargin = s2;
    imageView.setLayoutParams(ll);
    imageView.setOnClickListener(this);
    return imageView;
  }
  
  final LayoutParams createFullLayoutParams(){
    LayoutParams ll=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    // A non-fullscreen popup keeps a margin on every side so the host activity stays visible
    // around it.
    if (!fullscreen) {
      int p = SizeUtils.dpToPx(getContext(), PopupConstants.MAGIN_SIZE);
      ll.leftMargin = ll.rightMargin = ll.topMargin = ll.bottomMargin = p;
    }
    
    return ll;
  }
  
  LayoutParams createSizedParams(int width,int height){
    int w = SizeUtils.dpToPx(getContext(), width);
    int h = SizeUtils.dpToPx(getContext(), height);
    
    return new LayoutParams(w, h);
  }
  
  final ViewSwitcher createViewSwitcher() {
    ViewSwitcher switcher = new ViewSwitcher(getContext());
    switcher.setInAnimation(AnimationHelper.fadeIn(getContext()));
    switcher.setOutAnimation(AnimationHelper.fadeOut(getContext()));
    // The switcher starts on the loading view; switchToView later replaces its children by tag as
    // needed.
    switcher.addView(createLoadingView());
    switcher.addView(createServerAdView());

    return switcher;
  }
  
  private View createServerAdView(){
    ImageView view = new ImageView(getContext());
    view.setScaleType(ScaleType.FIT_XY);

    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    view.setLayoutParams(p);
    
    view.setTag(TAG_SERVER_AD);
    
    return view;
  }

  private View createLoadingView() {
    RelativeLayout container = new RelativeLayout(getContext());
    container.setGravity(Gravity.CENTER);
    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    container.setLayoutParams(p);

    // 加载图标绕自身中心无限旋转
    RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(1500);
    // A repeat count of -1 means the rotation repeats indefinitely.
    animation.setRepeatCount(-1);

    View loadingContent = new ImageView(getContext());
    loadingContent.setId(ID_LOADING_ICON);
    ((ImageView) loadingContent).setImageDrawable(AssetImageLoader.loadAssetDrawable(getContext(),"renlara_loading.png"));
    container.addView(loadingContent);

    loadingContent.startAnimation(animation);
    container.setTag(TAG_LOADING_AD);
    return container;
  }

  /**
   * A black panel with a logo at the top-left and, centred, an icon beside the downloaded text and
   * a second text line below it. The icon and app-name views are left empty here and carry their
   * ids so they can be found and filled.
   */
  private View createLoadedView() {
    RelativeLayout container = new RelativeLayout(getContext());
    container.setBackgroundColor(PopupConstants.COLOR_BLACK);
    container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    ImageView logo = new ImageView(getContext());
    logo.setImageDrawable(AssetImageLoader.loadAssetDrawable(getContext(),"renlara_reminding.png"));

    LayoutParams p = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    p.addRule(ALIGN_PARENT_TOP);
    p.addRule(ALIGN_PARENT_LEFT);

    logo.setLayoutParams(p);
    container.addView(logo);

    RelativeLayout install_container = new RelativeLayout(getContext());
    LayoutParams il = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    il.addRule(CENTER_IN_PARENT);
    install_container.setLayoutParams(il);
    container.addView(install_container);

    ImageView install_icon = new ImageView(getContext());
    install_icon.setId(ID_INSTALL_ICON);

    LayoutParams io = createSizedParams(80, 80);
    io.addRule(CENTER_VERTICAL);
    io.rightMargin = SizeUtils.dpToPx(getContext(), 8);
    install_icon.setLayoutParams(io);
    install_container.addView(install_icon);

    TextView install_msg1 = new TextView(getContext());
    install_msg1.setId(ID_INSTALL_TEXT);
    install_msg1.setText(INSTALL_COMPLETE);
    install_msg1.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
    install_msg1.setTextColor(PopupConstants.COLOR_WHITE);
    LayoutParams io2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    io2.addRule(RIGHT_OF, ID_INSTALL_ICON);
    install_msg1.setLayoutParams(io2);
    install_container.addView(install_msg1);

    TextView install_msg2 = new TextView(getContext());
    install_msg2.setId(ID_INSTALL_APP_NAME);
    install_msg2.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
    install_msg2.setTextColor(PopupConstants.COLOR_COMMERICAL_FONT);
    LayoutParams nl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    nl.addRule(RIGHT_OF, ID_INSTALL_ICON);
    nl.addRule(BELOW, ID_INSTALL_TEXT);
    install_msg2.setLayoutParams(nl);
    install_container.addView(install_msg2);

    container.setTag(TAG_LOADED_AD);
    return container;
  }

  // Returns the switcher's next view, replacing it first when its tag differs from the requested type
  View switchToView(ViewSwitcher switcher, String contentType) {
    View nextView = switcher.getNextView();
    // Every view built by this class's factories has one of the three tags. An unknown contentType
    // removes the next view and adds that same view back unchanged.
    if (!nextView.getTag().toString().equals(contentType)) {
      switcher.removeView(nextView);
      if (TAG_SERVER_AD.equals(contentType)) {
        nextView = createServerAdView();
      }
      else if (TAG_LOADED_AD.equals(contentType)) {
        nextView = createLoadedView();
      }
      else if (TAG_LOADING_AD.equals(contentType)) {
        nextView = createLoadingView();
      }

      switcher.addView(nextView);
    }
    return nextView;
  }

}
