package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.app.NotificationManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppStore {
    private static InstalledAppStore instance;
    private List<AppRecord> apps;

    private InstalledAppStore() {
        apps = new ArrayList<AppRecord>();
    }

    public synchronized static InstalledAppStore getInstance() {
        if (instance == null) {
            instance = new InstalledAppStore();
        }
        return instance;
    }

    synchronized void refresh(Context ctx) {
        int prevSize = apps.size();
        JsonStore store = new JsonStore();
        apps = store.load(ctx, "com.renlara.popup.key.ads.install", AppRecord.class);
        for (int i = apps.size() - 1; i >= 0; i--) {
            AppRecord app = apps.get(i);
            PackageInfo pi = null;
            try {
                pi = ctx.getPackageManager().getPackageInfo(app.appPackageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pi != null) {
                if (TextUtils.equals(app.appVersion, pi.versionName)) {
                    apps.remove(i);
                }
            }
        }
        if (prevSize != apps.size()) {
            persist(ctx);
        }
    }

    public void onInstalled(Context ctx, String packageName) {
        AppRecord ar = findApp(ctx, packageName);
        if (ar != null) {
            removeApp(ctx, ar);
            // send install
            ReportItem ri = new ReportItem(ReportEvent.APP_INSTALLED.code, ar.adToken);
            ri.put("app_id", ar.appId);
            ReportSender.send(ctx, ri, ar.adBillingMode.intValue());
            PopupConfig config = SettingsManager.getInstance().getConfig();
            if (config.activateMode.intValue() == 1) {
                try {
                    PackageInstaller.launchApp(ctx, packageName);
                    ri = new ReportItem(ReportEvent.APP_ACTIVATED.code, ar.adToken);
                    ReportSender.send(ctx, ri, ar.adBillingMode.intValue());
                } catch (Exception e) {
                }
            }
            try {
                new File(ar.filePath).delete();
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(ar.appPackageName.hashCode());
            } catch (Exception e) {
            }
        }
    }

    private void removeApp(Context ctx, AppRecord ar) {
        synchronized (apps) {
            apps.remove(ar);
        }
        persist(ctx);
    }

    public void removeByPackage(Context ctx, String packageName) {
        AppRecord ar = findApp(ctx, packageName);
        if (ar != null) {
            removeApp(ctx, ar);
        }
    }

    void addApp(Context ctx, AppRecord ar) {
        synchronized (apps) {
            apps.remove(ar);
            apps.add(ar);
        }
        persist(ctx);
    }

    AppRecord findApp(Context ctx, String packageName) {
        synchronized (apps) {
            AppRecord app = null;
            for (AppRecord ar : apps) {
                if (TextUtils.equals(packageName, ar.appPackageName)) {
                    app = ar;
                    break;
                }
            }
            return app;
        }
    }

    private synchronized void persist(Context ctx) {
        JsonStore store = new JsonStore();
        if (apps != null) {
            store.save(ctx, "com.renlara.popup.key.ads.install", apps);
        }
    }

    AppRecord latestApp() {
        AppRecord ar = null;
        if (apps.size() > 0) {
            ar = apps.get(apps.size() - 1);
        }
        return ar;
    }

}
