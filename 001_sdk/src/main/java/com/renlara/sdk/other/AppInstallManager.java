/*
 * Tracks ad apps from finished download to install, and keeps a history list of ad apps stored in
 * shared preferences under one key. onDownloaded reports the completed download. It then either
 * installs the app at once when autoInstall is 1, or saves it in AdRegistry for later, and in both
 * cases posts a notice. Tapping that notice sends an install state-change broadcast. installApp
 * and markReady look apps up in AdRegistry by package name. setCurrent moves a history entry out
 * into currentApp, and markCurrentDone puts it back with state 5. Every history change is written
 * back through saveHistory.
 */
package com.renlara.sdk.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renlara.sdk.receiver.RenlaraStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInstallManager {
    /**
     * Created lazily by getInstance, whose class-level lock keeps two threads from each building
     * an instance.
     */
    private static AppInstallManager instance;
    private SharedPreferencesStorage historyStore;
    private List<AdItem> pendingApps;
    /**
     * Loaded once in the constructor and used as the lock for adding and removing, so the field
     * must keep pointing at the same list.
     */
    private List<AdItem> historyApps;
    private AdItem currentApp;

    private AppInstallManager() {
        historyStore = new SharedPreferencesStorage();
        pendingApps = new ArrayList<AdItem>();
        // The constructor takes no Context, so the first load uses the context held by
        // ConfigHolder.
        historyApps = historyStore.load(ConfigHolder.getInstance().getContext(), "com.renlara.popup.key.ads.history", AdItem.class);
    }

    public synchronized static AppInstallManager getInstance() {
        if (instance == null) {
            instance = new AppInstallManager();
        }
        return instance;
    }

    /**
     * 按包名安装已下载的apk；若应用已安装，则启动该应用。
     */
    public void installApp(Context ctx, String packageName) {
        // A registry hit means a download record exists, so the local APK is tried; otherwise the
        // app can only be launched if it is already on the device.
        AdItem ar = AdRegistry.getInstance().findApp(packageName);
        if (ar != null) {
            installDownloaded(ctx, ar);
        } else {
            if (AppInfoManager.getInstance().findAppByPackage(ctx, packageName) != null) {
                try {
                    DeviceUtils.launchApp(ctx, packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DeviceUtils.showToast(ctx, "找不到已安装的应用程序。");
            }
        }
    }

    /**
     * When the file is ready, the install-open event is reported before installation starts. The
     * app is then recorded in AdRegistry, and a state-change broadcast with the remove type is
     * sent for the package.
     */
    private void installDownloaded(Context ctx, AdItem ar) {
        if (isFileReady(ar)) {
            notifyInstallOpen(ctx, ar);
            // install app
            DeviceUtils.installApk(ctx, ar.filePath);
            // recording installed app
            AdRegistry.getInstance().saveApp(ctx, ar);
            // The package travels as a package: data URI, the sending app as an extra, and the
            // type extra picks the action; buildInstallIntent uses the same layout.
            Intent intent = new Intent("com.renlara.sdk.action.STATE_CHANGE");
            intent.setData(Uri.parse("package:" + ar.appPackageName));
            intent.putExtra("com.renlara.extra.receive.action.type",
                    "com.renlara.extra.remove.app");
            intent.putExtra("com.renlara.extra.sender.packagename",
                    ctx.getPackageName());
            ctx.sendBroadcast(intent);
        } else {
            // inform to user file is not exist.
            DeviceUtils.showToast(ctx, "找不到本地安装文件，请重新下载吧");
            // With no local file, the item leaves history (which is saved only if it was there)
            // and its state goes back to 0.
            removeFromHistory(ctx, ar);
            ar.state = 0;
        }
    }

    /**
     * 提醒用户安装已下载好的应用
     */
    public void markReady(Context ctx, String packageName) {
        // Packages unknown to AdRegistry are ignored without any notice.
        AdItem ar = AdRegistry.getInstance().findApp(packageName);
        if (ar != null) {
            showReadyNotice(ctx, ar);
        }
    }

    /**
     * Null items are ignored. The download-completed event is reported before any install, so for
     * auto-install items it comes before the install-open event.
     */
    void onDownloaded(Context ctx, AdItem ar) {
        if (ar != null) {
            // notify download finish
            notifyDownloadCompleted(ctx, ar);
            // install now or keep it for later
            if (ar.autoInstall == 1) {
                installDownloaded(ctx, ar);
            } else {
                // Saving the item here is what lets a later installApp or markReady call find it
                // by package name.
                AdRegistry.getInstance().saveApp(ctx, ar);
            }
            showDownloadNotice(ctx, ar);
        }
    }

    /**
     * Linear scan that returns the first entry whose package name matches, or null if the list is
     * null or nothing matches; TextUtils.equals treats two nulls as equal.
     */
    private AdItem findHistory(String packageName) {
        AdItem app = null;
        if (historyApps != null) {
            for (AdItem ar : historyApps) {
                if (TextUtils.equals(ar.appPackageName, packageName)) {
                    app = ar;
                    break;
                }
            }
        }
        return app;
    }

    /**
     * Removal goes by AdItem equality, and preferences are rewritten only when an entry was
     * actually removed.
     */
    private void removeFromHistory(Context ctx, AdItem ar) {
        synchronized (historyApps) {
            if (historyApps.remove(ar)) {
                saveHistory(ctx);
            }
        }
    }

    public void markAsDone(Context ctx, String packageName) {
        AdItem ar = findHistory(packageName);
        if (ar != null) {
            ar.state = 5;
            saveHistory(ctx);
        }
    }

    /**
     * Has an effect only after setCurrent has picked an item; that item gets state 5 and is
     * appended to history, which is then saved.
     */
    public void markCurrentDone(Context ctx, String packageName) {
        if (currentApp != null) {
            currentApp.state = 5;
            addHistory(ctx, currentApp);
        }
    }

    /**
     * Moves a matching history entry into currentApp with state 0 and drops it from stored
     * history; unknown packages change nothing.
     */
    public void setCurrent(Context ctx, String packageName) {
        AdItem ar = findHistory(packageName);
        if (ar != null) {
            ar.state = 0;
            currentApp = ar;
            removeFromHistory(ctx, ar);
        }
    }

    /**
     * True only for a non-empty path naming an existing file; checking emptiness first avoids
     * building a File from a null path.
     */
    private boolean isFileReady(AdItem ar) {
        boolean empty = TextUtils.isEmpty(ar.filePath);
        boolean exist = empty ? false : new File(ar.filePath).exists();
        if (empty || !exist) {
            return false;
        }
        return true;
    }

    private void notifyDownloadCompleted(Context ctx, AdItem ar) {
        if (ar != null) {
            AdEventReporter.reportEvent(ctx, new AdEvent(EventType.APP_DOWNLOAD_COMPLETED.code, ar.adToken), ar.adBillingMode);
        }
    }

    private void notifyInstallOpen(Context ctx, AdItem ar) {
        if (ar != null) {
            AdEventReporter.reportEvent(ctx, new AdEvent(EventType.APP_INSTALL_OPEN.code, ar.adToken), ar.adBillingMode);
        }
    }

    private void addHistory(Context ctx, AdItem ar) {
        synchronized (historyApps) {
            historyApps.add(ar);
            saveHistory(ctx);
        }
    }

    private void saveHistory(Context ctx) {
        historyStore.save(ctx, "com.renlara.popup.key.ads.history", historyApps);
    }

    /**
     * The notice id is the package name's hashCode, so cancelling then notifying replaces any
     * earlier notice for that package. Tapping it sends the install broadcast, and dismissing it
     * sends CLEAR_NOTICE to RenlaraStateReceiver. Any exception is only logged, so a notice
     * failure does not stop onDownloaded.
     */
    void showDownloadNotice(Context ctx, AdItem ar) {
        try {
            if (ar == null || ar.appPackageName == null) {
                return;
            }
            String appName = ar.appName;
            String tickerText = appName + "下载完成！";
            String title = appName;
            String message = "下载完成，点击即可安装！";
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = tickerText;
            PendingIntent contentIntent = buildInstallIntent(ctx, ar.appPackageName);
            notification.setLatestEventInfo(ctx, title, message, contentIntent);
            // The default download icon is replaced only when the bitmap cache returns an image.
            Bitmap bmp = BitmapCacheManager.getInstance().load(ar.appIconUrl, false);
            if (bmp != null) {
                notification.contentView.setImageViewBitmap(android.R.id.icon, bmp);
            }
            notification.deleteIntent = buildClearIntent(ctx, ar.appPackageName);
            NotificationManager nm = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(ar.appPackageName.hashCode());
            nm.notify(ar.appPackageName.hashCode(), notification);
        } catch (Exception e) {
            Log.w("notify:", "warn:", e);
        }
    }

    /**
     * Request code 0 is shared by all packages, but the package: data URI differs, so each package
     * gets its own PendingIntent, since intent matching compares data.
     */
    private PendingIntent buildInstallIntent(Context ctx, String packageName) {
        Intent intent = new Intent("com.renlara.sdk.action.STATE_CHANGE");
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra("com.renlara.extra.receive.action.type",
                "com.renlara.extra.install.app");
        intent.putExtra("com.renlara.extra.sender.packagename",
                ctx.getPackageName());
        return PendingIntent.getBroadcast(ctx, 0, intent, 1);
    }

    /**
     * Explicit component intent, so the clear action is delivered to RenlaraStateReceiver.
     */
    private PendingIntent buildClearIntent(Context ctx, String packageName) {
        Intent intent = new Intent(ctx, RenlaraStateReceiver.class);
        intent.setAction("com.renlara.sdk.action.CLEAR_NOTICE");
        intent.setData(Uri.parse("package:" + packageName));
        return PendingIntent.getBroadcast(ctx, 0, intent, 1);
    }

    /**
     * Uses the same hashCode id as the download notice, so it replaces that notice. Unlike the
     * download notice, it sets no sound, no auto-cancel flag and no delete intent.
     */
    private void showReadyNotice(Context ctx, AdItem ar) {
        try {
            String appName = ar.appName;
            String tickerText = "[" + appName + "]已经准备好了。";
            String title = appName;
            String message = "下载多辛苦，不装好可惜!";
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.tickerText = tickerText;
            PendingIntent contentIntent = buildInstallIntent(ctx,
                    ar.appPackageName);
            notification.setLatestEventInfo(ctx, title, message,
                    contentIntent);
            Bitmap bmp = BitmapCacheManager.getInstance().load(ar.appIconUrl,
                    false);
            if (bmp != null) {
                notification.contentView.setImageViewBitmap(android.R.id.icon,
                        bmp);
            }
            NotificationManager nm = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(ar.appPackageName.hashCode(), notification);
        } catch (Exception e) {
            Log.w("notify:", "warn:", e);
        }
    }

}
