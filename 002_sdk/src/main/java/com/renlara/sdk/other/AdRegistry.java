/*
 * Keeps the ads whose apps this SDK downloaded, persisted as one list in shared preferences. load
 * reads the list and drops entries whose package is already installed at the same version name.
 * onPackageInstalled removes the matching entry, reports the install, and may launch the app and
 * report activation. It then deletes the APK and cancels its notification. Changes to the list
 * lock on the registry instance, and each change that alters it writes it back.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.app.NotificationManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdRegistry {
    private static AdRegistry instance;
    /**
     * load replaces this list wholesale with the stored one.
     */
    private List<AdItem> apps;
    /**
     * Set at the start of load, before the stored list is read.
     */
    private boolean loaded;

    private AdRegistry() {
        apps = new ArrayList<AdItem>();
    }

    public synchronized static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public synchronized void load(Context ctx) {
        loaded = true;
        SharedPreferencesStorage store = new SharedPreferencesStorage();
        apps = store.loadList(ctx, "com.renlara.popup.key.ads.install", AdItem.class);
        int prevSize = apps.size();
        // Walks backwards so that removing index i doesn't shift the entries still to be visited;
        // removing index 3 of 5 leaves indices 0 to 2 in place.
        for (int i = apps.size() - 1; i >= 0; i--) {
            AdItem app = apps.get(i);
            PackageInfo pi = null;
            try {
                // A package that isn't installed throws NameNotFoundException, leaves pi null and
                // keeps its entry.
                pi = ctx.getPackageManager().getPackageInfo(app.appPackageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pi != null) {
                // An entry is dropped only when the installed version name equals the downloaded
                // one; an installed app with a different version keeps its entry.
                if (TextUtils.equals(app.appVersion, pi.versionName)) {
                    apps.remove(i);
                }
            }
        }
        // Writes back only when at least one entry was dropped.
        if (prevSize != apps.size()) {
            persist(ctx);
        }
    }

    public void onPackageInstalled(Context ctx, String packageName) {
        AdItem ar = findApp(packageName);
        // Packages not in the registry are ignored, so unrelated installs report nothing.
        if (ar != null) {
            // The entry is removed and persisted before reporting, so a second call for the same
            // package finds nothing and reports no second install.
            removeApp(ctx, ar);
            // send install
            AdEvent ri = new AdEvent(EventType.APP_INSTALLED.code, ar.adToken);
            ri.putParam("app_id", ar.appId);
            AdEventReporter.reportEvent(ctx, ri, ar.adBillingMode);
            AdConfig config = ConfigHolder.getInstance().getConfig();
            // With autoActivation set to 1 the app is launched. APP_ACTIVATED is reported only if
            // launchApp didn't throw, for example when there is no launcher intent.
            if (config.autoActivation.intValue() == 1) {
                try {
                    DeviceUtils.launchApp(ctx, packageName);
                    ri = new AdEvent(EventType.APP_ACTIVATED.code, ar.adToken);
                    AdEventReporter.reportEvent(ctx, ri, ar.adBillingMode);
                } catch (Exception e) {
                }
            }
            try {
                // Deletes the downloaded APK, then cancels the notification whose id is the
                // package name's hashCode; any failure in either step is ignored.
                new File(ar.filePath).delete();
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(ar.appPackageName.hashCode());
            } catch (Exception e) {
            }
        }
    }

    private void removeApp(Context ctx, AdItem ar) {
        synchronized (this) {
            apps.remove(ar);
        }
        persist(ctx);
    }

    public void removeApp(Context ctx, String packageName) {
        AdItem ar = findApp(packageName);
        if (ar != null) {
            removeApp(ctx, ar);
        }
    }

    void saveApp(Context ctx, AdItem ar) {
        synchronized (this) {
            // Removing before adding moves an existing equal entry to the end, so latestApp
            // returns the most recently saved ad.
            apps.remove(ar);
            apps.add(ar);
        }
        persist(ctx);
    }

    AdItem findApp(String packageName) {
        synchronized (this) {
            AdItem app = null;
            // The first entry with a matching package name wins; TextUtils.equals treats two nulls
            // as equal.
            for (AdItem ar : apps) {
                if (TextUtils.equals(packageName, ar.appPackageName)) {
                    app = ar;
                    break;
                }
            }
            return app;
        }
    }

    /** 非 null 表示该包已由本 SDK 下载 */
    Object findByPackage(String packageName) {
        return findApp(packageName);
    }

    private synchronized void persist(Context ctx) {
        SharedPreferencesStorage store = new SharedPreferencesStorage();
        if (apps != null) {
            store.saveList(ctx, "com.renlara.popup.key.ads.install", apps);
        }
    }

    AdItem latestApp() {
        AdItem ar = null;
        // Returns the last entry in the list, or null when the list is empty.
        if (apps.size() > 0) {
            ar = apps.get(apps.size() - 1);
        }
        return ar;
    }

}
