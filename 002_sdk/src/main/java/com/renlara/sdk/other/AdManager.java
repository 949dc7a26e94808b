/*
 * Drives the popup ad. init loads the config, bitmap cache, saved reports and download registry,
 * then prefetches one ad. open checks the ad switch and starts the popup activity, and close
 * broadcasts a close action. A prefetched ad, with its picture already loaded, waits in cachedAds
 * until pollCachedAd hands it out and starts the next prefetch. Every access to cachedAds
 * synchronizes on the list itself, because the prefetch callback and the callers of pollCachedAd
 * and destroy touch it separately.
 */
package com.renlara.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.RenlaraPopupActivity;
import com.renlara.sdk.RenlaraPopupAdListener;
import com.renlara.sdk.smartbannerlibrary.manager.ConfigManager;

import java.util.LinkedList;

/**
 * 弹屏广告的控制中心：初始化（配置、密钥、保存的事件和下载记录、图片缓存），预取广告，
 * 打开和关闭弹屏。
 */
public class AdManager {
	private static AdManager instance;

	/**
	 * Lazily creates the one shared instance; the method is synchronized so concurrent first calls
	 * can't create two.
	 */
	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * Set to true only at the end of init, after every store has been loaded.
	 */
	private boolean initialized;
	/**
	 * Defaults to true until setCloseableOnBackPressed changes it.
	 */
	private boolean closeableOnBack = true;
	private RenlaraPopupAdListener onCloseListener;
	// 预取到、图片已下载的广告
	private final LinkedList<AdItem> cachedAds = new LinkedList<AdItem>();

	public void init(Context context) {
		// The singletons set up below get the application context rather than the caller's, so
		// none of them holds on to an Activity.
		Context appContext = context.getApplicationContext();
		ConfigHolder.getInstance().init(appContext);
		ConfigManager.getInstance().load();
		BitmapCacheManager.getInstance().init(appContext, "renlara.popup/cache");
		ReportQueue.getInstance().loadReports(appContext);
		AdRegistry.getInstance().load(appContext);
		initialized = true;
		// Starts one prefetch as soon as the stores are loaded, so an ad may be ready before the
		// first open.
		prefetchAd(appContext);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void destroy(Context context) {
		// Pending reports are flushed before the memory cache and the prefetched ads are dropped.
		ReportQueue.getInstance().flushReports(context.getApplicationContext());
		BitmapCacheManager.getInstance().clearMemory();
		synchronized (cachedAds) {
			cachedAds.clear();
		}
	}

	public void open(Context context, RenlaraPopupAdListener listener) {
		// Only an adSwitch of exactly 1 lets the popup open; any other value reports
		// AD_SWITCH_CLOSE to the listener and starts nothing.
		if (ConfigHolder.getInstance().getConfig().adSwitch.intValue() != 1) {
			if (listener != null) {
				listener.onError(AdStatus.AD_SWITCH_CLOSE.code, AdStatus.AD_SWITCH_CLOSE.message);
			}
			return;
		}
		Intent intent = new Intent(context, RenlaraPopupActivity.class);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// onSucceed only means the activity start was requested; whether an ad is available isn't
		// checked here.
		if (listener != null) {
			listener.onSucceed();
		}
	}

	public void close(Context context) {
		// Closing happens only through the ACTION_CUSTOM_CLOSE broadcast; whatever receives it
		// does the actual closing.
		context.sendBroadcast(new Intent(PopupConstants.ACTION_CUSTOM_CLOSE));
	}

	public void setCloseableOnBackPressed(boolean closeableOnBackPressed) {
		this.closeableOnBack = closeableOnBackPressed;
	}

	public boolean isCloseableOnBack() {
		return closeableOnBack;
	}

	public void setOnCloseListener(RenlaraPopupAdListener listener) {
		this.onCloseListener = listener;
	}

	public RenlaraPopupAdListener getOnCloseListener() {
		return onCloseListener;
	}

	/** 取出一条预取的广告（没有时为 null），取走后再预取一条 */
	public AdItem pollCachedAd(Context context) {
		AdItem ad;
		// poll returns null on an empty list, so callers must handle having no ad.
		synchronized (cachedAds) {
			ad = cachedAds.poll();
		}
		// A new prefetch starts only when an ad was taken, so the cache is refilled one for one.
		if (ad != null) {
			prefetchAd(context);
		}
		return ad;
	}

	private void prefetchAd(final Context context) {
		AdPrefetcher.getInstance().fetchAd(context, new ResultCallback<AdRequest>() {
			@Override
			public Object onProcess(AdRequest req, Response resp) {
				// An empty or missing reply yields null, and onReceive then adds nothing.
				if (req == null || req.ads == null || req.ads.isEmpty()) {
					return null;
				}
				// Only the first ad is used, matching the single ad the prefetcher requests.
				AdItem ad = req.ads.get(0);
				// AD_FETCHED is reported and the task recorded before any image loads, so both
				// happen even if the picture later fails.
				AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_FETCHED.code, ad.adToken), ad.adBillingMode);
				ConfigHolder.getInstance().updateTask(ad.taskId, false);
				ad.iconBitmap = BitmapCacheManager.getInstance().loadBitmap(ad.appIconUrl, true);
				ad.adBitmap = BitmapCacheManager.getInstance().loadBitmap(ad.pictureUrl, true);
				// A missing icon is allowed, but an ad without its main picture is dropped.
				if (ad.adBitmap == null) {
					return null;
				}
				AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_RES_DOWNLOADED.code, ad.adToken), ad.adBillingMode);
				return ad;
			}

			@Override
			public void onReceive(AdRequest req, Response resp, Object result) {
				// Only a fully loaded ad reaches the cache.
				if (result != null) {
					synchronized (cachedAds) {
						cachedAds.add((AdItem) result);
					}
				}
			}
		});
	}
}
