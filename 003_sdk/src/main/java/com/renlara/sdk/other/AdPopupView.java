package com.renlara.sdk.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.ui.ViewAnimations;

import java.util.ArrayList;

/**
 * Popup that rotates ads through three slots. It reports screen open and close events and the
 * start and end of each ad's display, with durations in milliseconds.
 */
public class AdPopupView extends RelativeLayout implements OnClickListener {

	final static String ACTION_CLOSE = "com.renlara.popup.action.close";
	final static String TASK_TAG = "com.renlara.popup.task";
	private final static int DEFAULT_DURATION = 15000;

	/**
	 * How long the current slot's ad stays up before the next refresh. It is set through
	 * setDisplayInterval.
	 */
	private int maxDisplayMillis = DEFAULT_DURATION;
	/**
	 * Shown time is elapsedMillis plus (now - lastTickTime). elapsedMillis holds time banked
	 * across pauses, so 4000 banked plus 2000 since the last tick gives 6000.
	 */
	long lastTickTime;
	private long screenOpenTime;
	int elapsedMillis;

	boolean fullScreen;
	boolean refreshPending;
	int currentIndex = 0;

	/**
	 * Always exactly three entries after initAdSlots, so index 0..2 matches the scroll page and
	 * indicator dot. A null entry is an empty slot.
	 */
	ArrayList<AdRecord> ads = new ArrayList<AdRecord>();
	RelativeLayout container;

	RefreshTask refreshTask;

	private BroadcastReceiver screenReceiver;
	private int windowVisibility;

	Activity activity;

	private ImageView closeButton;

	private HorizontalAdView horizontalAdView;
	private SideAdView sideAdView;

	public AdPopupView(Activity activity, boolean isFullScreen) {
		super(activity);
		this.activity = activity;
		this.fullScreen = isFullScreen;
		// The task is created before the views, and the slots are filled before execute.
		// executeTask calls ads.get(index), which would throw on an empty list.
		this.refreshTask = new RefreshTask(this);
		initViews();
		updateViewVisibility();
		initAdSlots();
		refreshTask.execute(TASK_TAG, currentIndex);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		int previousVisibility = this.windowVisibility;
		this.windowVisibility = visibility;
		if (visibility == VISIBLE) {
			resumeDisplay();
		} else if (previousVisibility == VISIBLE) {
			pauseDisplay();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerScreenReceiver();
		AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_SCREEN_OPEN.code));
		EventReporter.report(getContext(), request, 0);
		screenOpenTime = System.currentTimeMillis();
		startEntryAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		refreshTask.cancel(TASK_TAG);
		unregisterScreenReceiver();
		// currentIndex is always 0..2 and the list always has three entries, so this get cannot go
		// out of range.
		AdRecord adRecord = this.ads.get(this.currentIndex);
		if (adRecord != null) {
			// The current ad has no stored displayDuration, so its shown time is computed live. A
			// negative result, possible if the clock moves back, is reported as 0.
			long duration = System.currentTimeMillis() - lastTickTime + elapsedMillis;
			elapsedMillis = 0;
			AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_DISPLAY_END.code), adRecord.adToken);
			request.put("duration", duration < 0 ? 0 : duration);
			EventReporter.report(getContext(), request, adRecord.adBillingMode);
		}
		// Report the end of display for the other slots with their recorded durations
		int i = 0;
		// Other slots report the displayDuration that PageChangeListener saved when their page was
		// left.
		for (int size = this.ads.size(); i < size; i++) {
			AdRecord adRecord2 = this.ads.get(i);
			if (adRecord2 != null && i != this.currentIndex) {
				AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_DISPLAY_END.code), adRecord2.adToken);
				request.put("duration", adRecord2.displayDuration < 0 ? 0 : adRecord2.displayDuration);
				EventReporter.report(getContext(), request, adRecord2.adBillingMode);
			}
		}
		int screenDuration = (int) (System.currentTimeMillis() - screenOpenTime);
		AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_SCREEN_CLOSED.code));
		request.put("duration", screenDuration < 0 ? 0 : screenDuration);
		EventReporter.report(getContext(), request, 0);
		// super is called only after all reports, while getContext() is still used.
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView == this) {
			if (visibility == VISIBLE) {
				resumeDisplay();
			} else {
				pauseDisplay();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayout();
	}

	/**
	 * Banks the running interval and moves lastTickTime to now, so a later resume or pause does
	 * not count the same time twice.
	 */
	public void pauseDisplay() {
		this.elapsedMillis += (int) (System.currentTimeMillis() - this.lastTickTime);
		this.lastTickTime = System.currentTimeMillis();
		this.refreshTask.cancel(TASK_TAG);
	}

	/**
	 * After an ad click, refreshPending stays set until RefreshTask.onStop clears it. Until then a
	 * resume retries in 1s instead of resuming the remaining time.
	 */
	public void resumeDisplay() {
		if (this.refreshPending) {
			scheduleTask(1000);
		} else {
			this.lastTickTime = System.currentTimeMillis();
			// Remaining time is the interval minus time already shown: 15000 - 6000 gives 9000. An
			// overrun is clamped to 0, which means refresh at once.
			int maxDisplay = this.maxDisplayMillis - this.elapsedMillis;
			scheduleTask(maxDisplay <= 0 ? 0 : maxDisplay);
		}
	}

	@Override
	public void onClick(View view) {
		AdRecord adRecord = this.ads.get(this.currentIndex);
		switch (view.getId()) {
		// Ad-click ids. 108 is each page's switcher and 111 is the install button. 113 is the
		// close button from createCloseButton.
		case 107:
		case 108:
		case 110:
		case 111:
			if (adRecord != null) {
				handleAdClick(adRecord);
			}
			break;
		case 113:
			if (this.activity != null) {
				this.activity.finish();
			}
			break;
		default:
			break;
		}
	}

	public void refreshLayout() {
		updateViewVisibility();
		this.horizontalAdView.bindAd(this.currentIndex);
		this.sideAdView.bindAd(this.currentIndex);
	}

	/**
	 * Marks a refresh as pending so that resumeDisplay uses the 1s retry instead of the remaining
	 * time.
	 */
	private void requestRefresh(int delay) {
		this.refreshPending = true;
		this.refreshTask.cancel(TASK_TAG);
		this.refreshTask.schedule(delay, TASK_TAG, this.currentIndex);
	}

	private void registerScreenReceiver() {
		try {
			this.screenReceiver = new PopupReceiver(this);
			IntentFilter filter = new IntentFilter(ACTION_CLOSE);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			getContext().registerReceiver(this.screenReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterScreenReceiver() {
		try {
			if (this.screenReceiver != null) {
				getContext().unregisterReceiver(this.screenReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Landscape shows only the side view and portrait only the horizontal one.
	 * HorizontalAdView.bindAd skips binding while it is hidden.
	 */
	private void updateViewVisibility() {
		if (AppUtils.isLandscape(getContext())) {
			this.horizontalAdView.setVisibility(GONE);
			this.sideAdView.setVisibility(VISIBLE);
			return;
		}
		this.sideAdView.setVisibility(GONE);
		this.horizontalAdView.setVisibility(VISIBLE);
	}

	private void handleAdClick(AdRecord ad) {
		AdClickHandler.getInstance().handleClick(getContext(), ad);
		requestRefresh(1000);
	}

	private void startEntryAnimation() {
		startAnimation(ViewAnimations.entryAnimation());
	}

	/**
	 * Restarts the full interval, not the remaining time.
	 */
	final void scheduleNext() {
		scheduleTask(this.maxDisplayMillis);
	}

	private void initViews() {
		this.container = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
		this.container.setGravity(17);
		this.container.setLayoutParams(layoutParams);
		addView(this.container);
		this.sideAdView = new SideAdView(this, getContext());
		if (this.fullScreen) {
			int screenWidth = AppUtils.getScreenWidth(getContext());
			// Square side of 310/320 of the screen width. Multiplying first keeps the precision,
			// so a width of 720 gives 697 px.
			RelativeLayout.LayoutParams sideLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 310 / 320, screenWidth * 310 / 320);
			this.sideAdView.setLayoutParams(sideLayoutParams);
		}
		this.container.addView(this.sideAdView);
		this.horizontalAdView = new HorizontalAdView(this, getContext());
		this.container.addView(this.horizontalAdView);
		if (!this.fullScreen) {
			this.closeButton = createCloseButton();
			this.container.addView(this.closeButton);
		}
	}

	private void initAdSlots() {
		this.ads.add(null);
		this.ads.add(null);
		this.ads.add(null);
	}

	boolean isAppInstalled(AdRecord adRecord) {
		if (InstallAdManager.getInstance().findByPackage(adRecord.appPackageName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Cancelling first leaves at most one pending run. Nothing is scheduled unless both the window
	 * and this view are visible; resumeDisplay schedules the run later.
	 */
	private void scheduleTask(int delayMillis) {
		this.refreshTask.cancel(TASK_TAG);
		if (this.windowVisibility == VISIBLE && getVisibility() == VISIBLE) {
			this.refreshTask.schedule(delayMillis, TASK_TAG, this.currentIndex);
		}
	}

	/**
	 * Resets the timer even when the slot is empty. Only a filled slot reports a display start.
	 */
	final void startDisplay(int adIndex) {
		AdRecord adRecord = this.ads.get(adIndex);
		if (adRecord != null) {
			AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_DISPLAY_START.code), adRecord.adToken);
			EventReporter.report(getContext(), request, adRecord.adBillingMode);
		}
		this.lastTickTime = System.currentTimeMillis();
		this.elapsedMillis = 0;
		this.sideAdView.bindAd(adIndex);
		this.horizontalAdView.bindAd(adIndex);
	}

	final void setDisplayInterval(int intervalMillis) {
		// A negative interval falls back to 15000. Zero is accepted and means the next refresh
		// runs immediately.
		this.maxDisplayMillis = intervalMillis >= 0 ? intervalMillis : DEFAULT_DURATION;
	}

	private ImageView createCloseButton() {
		ImageView close = new ImageView(getContext());
		close.setId(113);
		close.setScaleType(ScaleType.FIT_XY);
		close.setImageDrawable(StateDrawables.select(getContext(), "renlara_close_pressed.png", "renlara_close_normal.png"));
		int iconSize = DensityUtils.dpToPx(getContext(), 24.0f);
		int iconPadding = DensityUtils.dpToPx(getContext(), 10.0f);
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		// Aligns the close button to the parent's right (11) and top (10).
		iconLayoutParams.addRule(11);
		iconLayoutParams.addRule(10);
		iconLayoutParams.rightMargin = iconPadding;
		iconLayoutParams.topMargin = iconPadding;
		close.setLayoutParams(iconLayoutParams);
		close.setOnClickListener(this);
		return close;
	}

	final LayoutParams createContentParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		if (!this.fullScreen) {
			int padding = DensityUtils.dpToPx(getContext(), 10.0f);
			layoutParams.leftMargin = padding;
			layoutParams.rightMargin = padding;
			layoutParams.topMargin = padding;
			layoutParams.bottomMargin = padding;
		}
		return layoutParams;
	}

	/**
	 * Width and height are given in dp and converted to pixels here.
	 */
	LayoutParams createSizedParams(int width, int height) {
		int scaledW = DensityUtils.dpToPx(getContext(), width);
		int scaledH = DensityUtils.dpToPx(getContext(), height);
		return new RelativeLayout.LayoutParams(scaledW, scaledH);
	}

	/**
	 * Children are the loading view and then the server-ad view. getOrCreateView later swaps the
	 * hidden child to the required type by its tag.
	 */
	final ViewSwitcher createSwitcher() {
		ViewSwitcher switcher = new ViewSwitcher(getContext());
		switcher.setInAnimation(ViewAnimations.inAnimation(getContext()));
		switcher.setOutAnimation(ViewAnimations.outAnimation(getContext()));
		switcher.addView(createLoadingView());
		switcher.addView(createServerAdView());
		return switcher;
	}

	private View createServerAdView() {
		ImageView adView = new ImageView(getContext());
		adView.setScaleType(ScaleType.FIT_XY);
		adView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		adView.setTag("tag_server_ad");
		return adView;
	}

	private View createLoadingView() {
		RelativeLayout loading = new RelativeLayout(getContext());
		loading.setGravity(17);
		loading.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		// Spins around the view's own centre and repeats forever (-1).
		RotateAnimation rotate = new RotateAnimation(0.0f, 359.0f, 1, 0.5f, 1, 0.5f);
		rotate.setDuration(1500);
		rotate.setRepeatCount(-1);
		ImageView indicator = new ImageView(getContext());
		indicator.setId(115);
		indicator.setImageDrawable(AssetDrawables.load(getContext(), "renlara_loading.png"));
		loading.addView(indicator);
		indicator.startAnimation(rotate);
		loading.setTag("tag_loading_ad");
		return loading;
	}

	private View createLoadedView() {
		RelativeLayout loaded = new RelativeLayout(getContext());
		loaded.setBackgroundColor(-16777216);
		loaded.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		ImageView remind = new ImageView(getContext());
		remind.setImageDrawable(AssetDrawables.load(getContext(), "renlara_reminding.png"));
		RelativeLayout.LayoutParams remindParams = new RelativeLayout.LayoutParams(-2, -2);
		remindParams.addRule(10);
		remindParams.addRule(9);
		remind.setLayoutParams(remindParams);
		loaded.addView(remind);
		RelativeLayout appInfoContainer = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-2, -2);
		containerParams.addRule(13);
		appInfoContainer.setLayoutParams(containerParams);
		ImageView icon = new ImageView(getContext());
		icon.setId(116);
		LayoutParams iconParams = createSizedParams(80, 80);
		iconParams.addRule(15);
		iconParams.rightMargin = DensityUtils.dpToPx(getContext(), 8.0f);
		icon.setLayoutParams(iconParams);
		appInfoContainer.addView(icon);
		TextView statusMsg = new TextView(getContext());
		statusMsg.setId(117);
		statusMsg.setText("你已下载");
		statusMsg.setTextAppearance(getContext(), 16973890);
		statusMsg.setTextColor(-1);
		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(-2, -2);
		statusParams.addRule(1, 116);
		statusMsg.setLayoutParams(statusParams);
		appInfoContainer.addView(statusMsg);
		TextView appName = new TextView(getContext());
		appName.setId(118);
		appName.setTextAppearance(getContext(), 16973890);
		appName.setTextColor(-35840);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-2, -2);
		nameParams.addRule(1, 116);
		nameParams.addRule(3, 117);
		appName.setLayoutParams(nameParams);
		appInfoContainer.addView(appName);
		loaded.addView(appInfoContainer);
		loaded.setTag("tag_loaded_ad");
		return loaded;
	}

	// Returns the switcher's next view, replacing it first when its tag differs from the requested type
	View getOrCreateView(ViewSwitcher switcher, String viewType) {
		View view = switcher.getNextView();
		// Every view created here sets a tag, so getTag() is non-null. An unknown viewType re-adds
		// the removed view unchanged.
		if (!view.getTag().toString().equals(viewType)) {
			switcher.removeView(view);
			if ("tag_server_ad".equals(viewType)) {
				view = createServerAdView();
			} else if ("tag_loaded_ad".equals(viewType)) {
				view = createLoadedView();
			} else if ("tag_loading_ad".equals(viewType)) {
				view = createLoadingView();
			}
			switcher.addView(view);
		}
		return view;
	}
}
