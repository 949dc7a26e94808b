/*
 * Keeps a process-wide, lazily built list of installed applications, leaving out system apps that
 * were never updated. Each entry holds the label, package name, version and an SDK marker read
 * from the renlara_id metadata. getInstance hands out the single instance. getInstalledApps scans
 * the package manager and later calls return the same list object, which addPackage and
 * removePackage edit in place. Every method that touches the list is synchronized on the instance,
 * so scans and edits do not interleave.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {

    private static AppInfoManager instance;

    private List<InstalledApp> installedApps;

    private AppInfoManager() {

    }

    public static synchronized AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    public synchronized List<InstalledApp> getInstalledApps(Context context) {
        if (installedApps == null) {
            installedApps = new ArrayList<InstalledApp>();
        }
        // The scan reruns whenever the list is empty, so a device with no qualifying apps is
        // rescanned on every call.
        if (installedApps.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo app : apps) {
                if (isSystemApp(app)) {
                    // 跳过未更新过的系统应用
                    continue;
                }
                InstalledApp info = buildAppInfo(context, app, pm);
                installedApps.add(info);
            }
        }

        return installedApps;
    }

    public synchronized InstalledApp findAppByPackage(Context context, String pkgName) {

        List<InstalledApp> appList = getInstalledApps(context);

        for (InstalledApp app : appList) {
            if (app.packageName.equals(pkgName)) {
                return app;
            }
        }
        return null;
    }

    public void addPackage(Context context, String pkg) {
        insertPackage(context, pkg);
    }

    public void removePackage(Context context, String pkg) {
        removeByPackageName(pkg);
    }

    private InstalledApp buildAppInfo(Context context, ApplicationInfo app, PackageManager pm) {
        InstalledApp info = new InstalledApp();
        info.appName = app.loadLabel(pm).toString();
        info.packageName = app.packageName;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);

            info.version = packageInfo.versionName;
            // If the package is gone by the time it is looked up, the version fields stay unset
            // but the entry is still built and returned.
            info.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        info.renlaraId = getRenlaraId(context, app.packageName);
        // hasSdk is 1 when the package declares renlara_id metadata, else 0.
        info.hasSdk = info.renlaraId == null ? 0 : 1;
        return info;
    }

    private synchronized boolean insertPackage(Context context, String packageName) {
        // Before the first getInstalledApps call the list is null and nothing is added; that first
        // call's full scan picks the package up instead.
        if (installedApps != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                InstalledApp info = buildAppInfo(context, app, pm);
                // Skips the add when an equal entry is already present.
                if (!installedApps.contains(info)) {
                    return installedApps.add(info);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private synchronized boolean removeByPackageName(String packageName) {
        if (installedApps != null) {
            for (InstalledApp info : installedApps) {
                if (info.packageName.equals(packageName)) {
                    // Returning right after remove ends the loop, so the iterator is never
                    // advanced over the changed list.
                    return installedApps.remove(info);
                }
            }
        }
        return false;
    }

    private boolean isSystemApp(ApplicationInfo ai) {
        boolean isSysApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        // An updated system app has both flags set, so it stays in the list like a user app.
        boolean isSysUpd = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        // Only system apps that were never updated count here.
        return isSysApp && !isSysUpd;
    }

    private String getRenlaraId(Context context, String packageName) {
        return DeviceUtils.getMetaData(context, packageName, "renlara_id");
    }
}
