/*
 * Keeps one process-wide list of ad apps offered for install, stored in shared preferences under a
 * single key. restoreApps reloads that list and drops entries already installed at the recorded
 * version, and addApp records or replaces an entry. removeApp handles an install: it drops the
 * entry, logs an install event, may launch the app and log activation, then deletes the downloaded
 * file and cancels its notification. All list access holds the instance monitor, and every change
 * is written back through saveApps.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renlara.sdk.other.DeviceUtils;
import com.renlara.sdk.other.SharedPreferencesStorage;
import com.renlara.sdk.other.ConfigHolder;
import com.renlara.sdk.other.AdItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：激活App 等
 */
public class InstalledAppManager {
    private static InstalledAppManager instance;

    private List<AdItem> apps = new ArrayList<AdItem>();

    private InstalledAppManager() {

    }

    public synchronized static InstalledAppManager getInstance() {
        if (instance == null) {
            instance = new InstalledAppManager();
        }
        return instance;
    }

    synchronized void restoreApps() {
        Context context = ConfigHolder.getInstance().getContext();
        SharedPreferencesStorage prefsHelper = new SharedPreferencesStorage();
        apps = prefsHelper.loadList(context, "com.renlara.smartbanner.key.ads.install", AdItem.class);
        int preSize = apps.size();
        // 已安装且版本一致的应用从记录中移除
        int size = apps.size();
        // Walks backwards so that remove(i) only shifts entries that have already been checked.
        for (int i = size - 1; i >= 0; i--) {
            AdItem appInfo = apps.get(i);
            try {
                PackageInfo p = context.getPackageManager().getPackageInfo(appInfo.appPackageName, PackageManager.GET_META_DATA);
                // An entry is dropped only when the installed versionName equals the stored
                // appVersion, so an installed app at another version stays recorded.
                if (p != null && TextUtils.equals(appInfo.appVersion, p.versionName)) {
                    apps.remove(i);
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        // Writes back only when the loop removed something; for example, 3 loaded and 1 removed
        // gives 3 != 2, so it saves.
        if (preSize != apps.size()) {
            saveApps();
        }
    }

    public void removeApp(String packageName) {
        AdItem appInfo = findApp(packageName);
        if (appInfo != null) {
            removeFromList(appInfo);
            // The install event is always logged, but the activation event is logged only if
            // launchApp returns without throwing.
            EventManager.getInstance().addEvent(EventFactory.installedEvent(appInfo)); // install
            if (ConfigHolder.getInstance().getConfig().autoActivation == 1) {
                try {
                    DeviceUtils.launchApp(ConfigHolder.getInstance().getContext(), packageName);
                    EventManager.getInstance().addEvent(EventFactory.activatedEvent(appInfo)); // active
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // 删除文件
                File file = new File(appInfo.filePath);
                file.delete();
                // 取消该应用的通知
                NotificationManager manager = (NotificationManager) ConfigHolder.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the package name's hashCode.
                manager.cancel(appInfo.appPackageName.hashCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeFromList(AdItem appInfo) {
        synchronized (this) {
            apps.remove(appInfo);
        }
        // Runs outside the block, but saveApps itself takes the same monitor.
        saveApps();
    }

    public void forgetApp(String packageName) {
        AdItem appInfo = findApp(packageName);
        if (appInfo != null) {
            removeFromList(appInfo);
        }
    }

    void addApp(AdItem appInfo) {
        synchronized (this) {
            // Removing first, by AdItem.equals, replaces an equal entry and moves it to the end
            // instead of duplicating it.
            apps.remove(appInfo);
            apps.add(appInfo);
        }
        saveApps();
    }

    /**
     * Returns the first entry whose package name matches, or null; a null argument matches an
     * entry with a null package name, because TextUtils.equals treats two nulls as equal.
     */
    public AdItem findApp(String packageName) {
        AdItem app = null;
        synchronized (this) {
            for (AdItem item : apps) {
                if (TextUtils.equals(packageName, item.appPackageName)) {
                    app = item;
                    break;
                }
            }
        }
        return app;
    }

    private synchronized void saveApps() {
        SharedPreferencesStorage prefsHelper = new SharedPreferencesStorage();
        if (apps != null) {
            prefsHelper.saveList(ConfigHolder.getInstance().getContext(), "com.renlara.smartbanner.key.ads.install", apps);
        }
    }
}
