/*
 * Turns downloads of advertised apps into install prompts and notifications. startDownload hands
 * an AdItem to DownloadTaskListener, which drives AdDownloadManager and calls back
 * onDownloadFinished. That records a completion event, installs now or remembers the app in
 * InstalledAppManager, and posts a notice whose tap broadcasts a state-change intent. launchApp
 * and showReadyNotice look the package up again, and a network recovery calls restoreDownloads.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlara.sdk.other.AdDownloadManager;
import com.renlara.sdk.other.AppInfoCache;
import com.renlara.sdk.other.BitmapCacheManager;
import com.renlara.sdk.other.DeviceUtils;
import com.renlara.sdk.other.ConfigHolder;
import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.smartbannerlibrary.receiver.RenlaraSmartBannerReceiver;

import java.io.File;

public class AppDownloadManager {
    
    private static AppDownloadManager instance;
    public static synchronized AppDownloadManager getInstance() {
        if (instance == null) {
            instance = new AppDownloadManager();
        }
        return instance;
    }
    
    private ConnectivityListener connectivityListener = new DownloadRecoveryListener(this);
    
    private DownloadTaskListener taskListener;
    /**
     * Reads the context from ConfigHolder, so the first getInstance must come after
     * ConfigHolder.init, as AdSessionManager.initialize does before registerConnectivityListener.
     */
    private AppDownloadManager() {
        taskListener = new DownloadTaskListener(); 
        AdDownloadManager downloadManager = AdDownloadManager.getInstance(); 
        downloadManager.setMinIntervalMillis(500); 
        downloadManager.setDebug(false); 
        // Downloads go to a subfolder named after the host package, e.g.
        // "download/com.example.host".
        String dir = "download/" + ConfigHolder.getInstance().getContext().getPackageName(); 
        downloadManager.setSubDirectory(dir); 
        downloadManager.addListener(taskListener);
        
    }
    
    public void registerConnectivityListener() {
        ListenerRegistry.getInstance().addListener(connectivityListener);
    }
    
    public void startDownload(Context context, AdItem app) {
        taskListener.startDownload(context, app);
    }
    
    /**
     * Prefers a downloaded copy known to InstalledAppManager and prompts its install. Otherwise it
     * opens the package if AppInfoCache lists it as installed, and shows a not-found toast if
     * neither holds.
     */
    public void launchApp(Context context, String packageName) {
        AdItem app = InstalledAppManager.getInstance().findApp(packageName);
        if (app != null) {
            installApp(context, app);
        } else {
            boolean installed = AppInfoCache.getInstance().findApp(context, packageName) != null; 
            if (installed) {
                try {
                    DeviceUtils.launchApp(context, packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "找不到已安装的应用程序。", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public void showReadyNotice(Context context, String packageName) {
        AdItem app = InstalledAppManager.getInstance().findApp(packageName);
        if (app != null) {
            showReadyNotification(context, app);
        }
    }
    
    void onDownloadFinished(Context context, AdItem app) {
        if (app != null) {
            EventManager.getInstance().addEvent(EventFactory.downloadCompletedEvent(app));
            // autoInstall of 1 opens the installer at once; installApp also adds the app to
            // InstalledAppManager when the file exists. Any other value only remembers the app for
            // a later launchApp.
            if (app.autoInstall == 1) {
                installApp(context, app);
            } else {
                InstalledAppManager.getInstance().addApp(app);
            }
            // Posted in both branches, so an auto-installed app also gets the completed notice.
            showCompletedNotification(context, app);
        }
    }
    
    private void showCompletedNotification(Context context, AdItem app) {
        // The package name is needed for the notification id and the package: URI, so without it
        // nothing is posted.
        if (app != null && app.appPackageName != null) {
            try {
                String ticker = app.appName + "下载完成！"; 
                String title = app.appName; 
                String text = "下载完成，点击即可安装！"; 
                Notification notification = new Notification(); 
                notification.icon = android.R.drawable.stat_sys_download_done; 
                notification.defaults = Notification.DEFAULT_SOUND; 
                // Auto-cancel removes the notice when tapped. The deleteIntent set below reaches
                // RenlaraSmartBannerReceiver when the user dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.tickerText = ticker; 
                notification.setLatestEventInfo(context, title, text, 
                        createStateIntent(context, app.appPackageName)); 
                // If BitmapCacheManager returns no bitmap for the icon URL, the default
                // download-done icon stays.
                Bitmap icon = BitmapCacheManager.getInstance().loadBitmap(app.appIconUrl, false); 
                if (icon != null) {
                    notification.contentView.setImageViewBitmap(android.R.id.icon, icon);
                }
                notification.deleteIntent = createClearIntent(context, app.appPackageName);
                NotificationManager nm = (NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE); 
                
                // The id is the package name's hash, giving one notice per package. Cancelling
                // first replaces an earlier notice for the same package, such as a ready notice.
                nm.cancel(app.appPackageName.hashCode());
                nm.notify(app.appPackageName.hashCode(), notification);
            } catch (Exception e) {
                Log.w("notify:", "warn:", e);
            }
        }
    }
    
    /**
     * Unlike the completed notice, this one has no sound, auto-cancel or delete intent, and does
     * not cancel first. It uses the same per-package id, so it replaces a notice still shown for
     * that package.
     */
    private void showReadyNotification(Context context, AdItem app) {
        try {
            String ticker = "[" + app.appName + "]已经准备好了。"; 
            String title = app.appName; 
            String text = "下载多辛苦，不装好可惜!"; 
            Notification notification = new Notification(); 
            notification.icon = android.R.drawable.stat_sys_download_done; 
            notification.tickerText = ticker; 
            notification.setLatestEventInfo(context, title, text, 
                    createStateIntent(context, app.appPackageName)); 
            Bitmap icon = BitmapCacheManager.getInstance().loadBitmap(app.appIconUrl, false); 
            if (icon != null) {
                notification.contentView.setImageViewBitmap(android.R.id.icon, icon);
            }
            NotificationManager nm = (NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE); 
            nm.notify(app.appPackageName.hashCode(), notification);
        } catch (Exception e) {
            Log.w("notify:", "warn:", e);
        }
    }
    
    /**
     * Request code 0 is shared by all packages, but the package: data URI makes each package's
     * intent distinct, so their PendingIntents do not overwrite one another.
     */
    private PendingIntent createStateIntent(Context context, String appPackageName) {
        Intent stateIntent = new Intent("com.renlara.sdk.smartbanner.action.STATE_CHANGE");
        stateIntent.setData(Uri.parse("package:" + appPackageName));
        stateIntent.putExtra("com.renlara.sdk.smartbanner.extra.receive.action.type", 
                "com.renlara.sdk.smartbanner.extra.install.app");
        stateIntent.putExtra("com.renlara.sdk.smartbanner.extra.sender.packagename", context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, stateIntent, 1);
    }
    
    private PendingIntent createClearIntent(Context context, String appPackageName) {
        Intent clearIntent = new Intent(context, RenlaraSmartBannerReceiver.class);
        clearIntent.setAction("com.renlara.sdk.smartbanner.action.CLEAR_NOTICE"); 
        clearIntent.setData(Uri.parse("package:" + appPackageName));
        return PendingIntent.getBroadcast(context, 0, clearIntent, 1);
    }
    
    /**
     * If the APK is on disk, this records an install-open event, starts the installer, keeps the
     * app and broadcasts a remove.app state change. Otherwise the user is told to download again
     * and the app is forgotten.
     */
    private void installApp(Context context, AdItem app) {
        if (isFileAvailable(app)) {
            EventManager.getInstance().addEvent(EventFactory.installOpenEvent(app));
            DeviceUtils.installApk(context, app.filePath);
            InstalledAppManager.getInstance().addApp(app);
            Intent stateIntent = new Intent("com.renlara.sdk.smartbanner.action.STATE_CHANGE");
            stateIntent.setData(Uri.parse("package:" + app.appPackageName));
            stateIntent.putExtra("com.renlara.sdk.smartbanner.extra.receive.action.type", 
                    "com.renlara.sdk.smartbanner.extra.remove.app");
            stateIntent.putExtra("com.renlara.sdk.smartbanner.extra.sender.packagename", context.getPackageName());
            context.sendBroadcast(stateIntent);
        } else {
            Toast.makeText(context, "找不到本地安装文件，请重新下载吧", Toast.LENGTH_SHORT).show();
            InstalledAppManager.getInstance().forgetApp(app.appPackageName);
        }
    }
    
    /**
     * A null or empty path counts as missing, as does a path whose file no longer exists.
     */
    private boolean isFileAvailable(AdItem app) {
        boolean ready = false;
        if (!TextUtils.isEmpty(app.filePath)) {
            File apk = new File(app.filePath); 
            ready = apk.exists();
        }
        return ready;
    }
    
    /**
     * Called by DownloadRecoveryListener when the network comes back.
     */
    protected void restoreDownloads() {
        taskListener.resumeDownloads(ConfigHolder.getInstance().getContext());
    }
}
