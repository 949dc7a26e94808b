/*
 * Keeps a list of downloaded offers waiting to be installed, keyed by package name and written to
 * SharedPreferences after each change. restore reloads the list and drops entries that are already
 * installed. removeApp runs when a package arrives: it reports the install, may launch the app and
 * report activation, then deletes the APK. The instance lock guards the list.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.DeviceUtils;
import com.renlara.sdk.other.SharedPreferencesStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers downloaded and handed to the installer but not installed yet, kept in prefs
 * com.renlara.offerwall.key.ads.install; an install reports 500 and, with auto activation, 600.
 */
public class DownloadRecordStore {

	private static DownloadRecordStore instance;

	/**
	 * Replaced as a whole by restore; other access goes through synchronized code.
	 */
	private List<AdItem> apps = new ArrayList<AdItem>();

	public static synchronized DownloadRecordStore getInstance() {
		if (instance == null) {
			instance = new DownloadRecordStore();
		}
		return instance;
	}

	private DownloadRecordStore() {
	}

	/** Loads the records; apps now installed at the recorded version are dropped. */
	synchronized void restore() {
		Context context = ConfigManager.getInstance().getContext();
		apps = new SharedPreferencesStorage().loadList(context, "com.renlara.offerwall.key.ads.install", AdItem.class);
		int preSize = apps.size();
		// Walking backwards keeps indices valid while entries are removed.
		for (int i = apps.size() - 1; i >= 0; i--) {
			try {
				PackageInfo p = context.getPackageManager().getPackageInfo(apps.get(i).appPackageName, 0);
				// Only a version match counts as installed; a package at another version, or one
				// not installed, stays listed.
				if (TextUtils.equals(apps.get(i).appVersion, p.versionName)) {
					apps.remove(i);
				}
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
		}
		// Writes back only when something was dropped.
		if (preSize != apps.size()) {
			saveApps();
		}
	}

	/** The offer's app was installed: report it, start it if the config says so, delete the APK. */
	public void removeApp(String packageName) {
		AdItem item = findApp(packageName);
		if (item == null)
			return;
		forgetApp(packageName);
		EventReportManager.getInstance().addEvent(EventFactory.createInstalledEvent(item));
		// If the launch fails, the error is printed and no activation event is sent, but the APK
		// is still deleted.
		if (ConfigManager.getInstance().getAdConfig().autoActivation == 1) {
			try {
				DeviceUtils.launchApp(ConfigManager.getInstance().getContext(), packageName);
				EventReportManager.getInstance().addEvent(EventFactory.createActivatedEvent(item));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (item.filePath != null)
			new File(item.filePath).delete();
	}

	void forgetApp(String packageName) {
		AdItem item = findApp(packageName);
		if (item != null) {
			synchronized (this) {
				apps.remove(item);
			}
			saveApps();
		}
	}

	void addApp(AdItem item) {
		synchronized (this) {
			// Removing first keeps a single entry per equal item and moves it to the end.
			apps.remove(item);
			apps.add(item);
		}
		saveApps();
	}

	AdItem findApp(String packageName) {
		synchronized (this) {
			for (AdItem item : apps) {
				if (TextUtils.equals(packageName, item.appPackageName))
					return item;
			}
		}
		return null;
	}

	private synchronized void saveApps() {
		new SharedPreferencesStorage().saveList(ConfigManager.getInstance().getContext(),
				"com.renlara.offerwall.key.ads.install", apps);
	}
}
