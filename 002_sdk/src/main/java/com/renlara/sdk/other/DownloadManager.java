/*
 * Singleton that registers itself as an AdDownloadManager listener when first created.
 * startDownload installs directly when the registry already has the package, and ignores an empty
 * URL. It shows a toast if the URL is already downloading, and otherwise records the ad, reports
 * APP_DOWNLOAD_START and starts the download. Download callbacks are keyed by URL. A finished file
 * goes with its ad to AdInstaller, while a timeout, cancel or error drops the pending entry.
 */
package com.renlara.sdk.other;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 点击下载类广告：已下载的直接安装，否则交给 AdDownloadManager 下载（可断点续传），
 * 下载完成后由 AdInstaller 上报并安装。
 */
public class DownloadManager implements DownloadListener {
	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
			// Registration happens only when the instance is created, so the listener is added
			// once.
			AdDownloadManager.getInstance().addListener(instance);
		}
		return instance;
	}

	// 下载地址 -> 正在下载的广告
	private final Map<String, AdItem> pendingAds = new ConcurrentHashMap<String, AdItem>();

	public void startDownload(Context context, AdItem ad) {
		// An app already in the registry was downloaded before, so it is installed rather than
		// fetched again.
		if (AdRegistry.getInstance().findApp(ad.appPackageName) != null) {
			AdInstaller.getInstance().installPackage(context, ad.appPackageName);
			return;
		}
		String url = ad.appDownloadUrl;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Only one download per URL; a repeat tap only shows a toast.
		if (pendingAds.containsKey(url)) {
			DeviceUtils.showToast(context, "[ " + ad.appName + " ]下载进行中，可到通知栏查看。");
			return;
		}
		// Recorded before the download starts, so that even an immediate callback finds the ad.
		pendingAds.put(url, ad);
		AdEventReporter.reportEvent(context, new AdEvent(EventType.APP_DOWNLOAD_START.code, ad.adToken),
				ad.adBillingMode);
		AdDownloadManager.getInstance().startDownload(context, url, ad.buildFileName(), false, true, false);
	}

	private void finish(Context context, String url, String path) {
		// Removing the entry means that if both onFileReady and onComplete arrive for one URL,
		// only the first one reaches AdInstaller.
		AdItem ad = pendingAds.remove(url);
		if (ad != null) {
			ad.filePath = path;
			AdInstaller.getInstance().onDownloadFinished(context, ad);
		}
	}

	@Override
	public void onQueued(Context context, String id) {
		DeviceUtils.showToast(context, "下载任务进行中。");
	}

	@Override
	public void onFileReady(Context context, String id, String file) {
		finish(context, id, file);
	}

	@Override
	public void onTaskAdded(Context context, String id, String file) {
	}

	@Override
	public void onDownloadStart(Context context, String id, String cachedFilePath) {
		AdItem ad = pendingAds.get(id);
		if (ad != null) {
			DeviceUtils.showToast(context, "[ " + ad.appName + " ]开始下载，可到通知栏查看。");
		}
	}

	@Override
	public void onRetry(Context context, String id, int retry) {
	}

	@Override
	public void onPause(String id, boolean paused) {
	}

	@Override
	public void onResume(String id) {
	}

	@Override
	public void onBeforeStart() {
	}

	@Override
	public void onTimeout(Context context, String id, long downloadedBytes, String cachedFilePath) {
		pendingAds.remove(id);
	}

	@Override
	public void onCancel(Context context, String id, String cacheFilePath) {
		pendingAds.remove(id);
	}

	@Override
	public void onStartNotification(Context context, String id, Notification content) {
	}

	@Override
	public void onCompleteNotification(Context context, String id, String content, Notification cache) {
	}

	@Override
	public void onError(Context context, String id, int errorCode, String errMsg) {
		// The error toast appears only for downloads this class started.
		if (pendingAds.remove(id) != null) {
			DeviceUtils.showToast(context, DownloadErrorCode.fromCode(errorCode).message);
		}
	}

	@Override
	public void onProgress(Context context, String id, String content, float progressX, long count,
			long totalSize, float progressY, long remainingSeconds) {
	}

	@Override
	public void onComplete(Context context, String id, String content, String path) {
		finish(context, id, path);
	}
}
