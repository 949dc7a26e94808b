/*
 * A singleton that starts offer downloads through OfferDownloadListener, handles finished
 * downloads and restarts pending ones when NetworkMonitor reports that the network is back. A
 * finished download is reported, then either installed at once when the item asks for auto install
 * or recorded in DownloadRecordStore for later. Downloads resume only after registerListener has
 * been called.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlara.sdk.other.AdDownloadManager;
import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.DeviceUtils;

import java.io.File;

/**
 * The offer wall's download path: starts an offer's APK download, installs it when done
 * (events 401, 501) and resumes pending downloads when the network comes back.
 */
public class DownloadController {

	private static DownloadController instance;

	public static synchronized DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}

	private final OfferDownloadListener taskListener = new OfferDownloadListener();

	private final NetworkMonitorListener networkListener = new NetworkMonitorListener() {
		@Override
		public void onNetworkChanged(Context context, boolean connected) {
			if (connected) {
				taskListener.resumeDownloads(context);
			}
		}
	};

	private DownloadController() {
		AdDownloadManager downloadManager = AdDownloadManager.getInstance();
		downloadManager.setMinIntervalMillis(500);
		// Files go under a folder named after the host package, so each host app keeps its own
		// downloads.
		downloadManager.setSubDirectory("download/" + ConfigManager.getInstance().getPackageName());
		downloadManager.addListener(taskListener);
	}

	void registerListener() {
		NetworkMonitor.getInstance().addListener(networkListener);
	}

	public void startDownload(Context context, AdItem item) {
		taskListener.startDownload(context, item);
	}

	void onDownloadComplete(Context context, AdItem item) {
		EventReportManager.getInstance().addEvent(EventFactory.createDownloadCompletedEvent(item));
		// Only the value 1 installs at once; any other value just records the item.
		if (item.autoInstall == 1) {
			installApp(context, item);
		} else {
			DownloadRecordStore.getInstance().addApp(item);
		}
	}

	private void installApp(Context context, AdItem item) {
		// A missing path or a deleted file makes the store drop the record, so it never keeps an
		// item that can no longer be installed; the toast asks the user to download it again.
		if (!TextUtils.isEmpty(item.filePath) && new File(item.filePath).exists()) {
			EventReportManager.getInstance().addEvent(EventFactory.createInstallOpenEvent(item));
			DeviceUtils.installApk(context, item.filePath);
			DownloadRecordStore.getInstance().addApp(item);
		} else {
			Toast.makeText(context, "找不到本地安装文件，请重新下载吧", Toast.LENGTH_SHORT).show();
			DownloadRecordStore.getInstance().forgetApp(item.appPackageName);
		}
	}
}
