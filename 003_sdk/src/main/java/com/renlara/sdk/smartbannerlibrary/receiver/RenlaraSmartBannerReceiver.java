/*
 * Routes package install, update and removal broadcasts, plus this SDK's own state-change and
 * clear-notice actions, to the app cache and the managers. Intents whose package name is missing
 * or empty are ignored after the session check.
 */
package com.renlara.sdk.smartbannerlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renlara.sdk.other.AppInfoCache;
import com.renlara.sdk.smartbannerlibrary.manager.AppDownloadManager;
import com.renlara.sdk.smartbannerlibrary.manager.AdSessionManager;
import com.renlara.sdk.smartbannerlibrary.manager.InstalledAppManager;

public class RenlaraSmartBannerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // The data string has the form "package:<name>", and "package:" is 8 characters, so
        // "package:com.example.app" yields "com.example.app".
        String packageName = intent.getData() == null ? null : intent.getDataString().substring(8);

        // When the session manager reports state 1, it is initialized with this context before
        // dispatch.
        if (AdSessionManager.getInstance().getState() == 1) {
            AdSessionManager.getInstance().initialize(context);
        }

        if (!TextUtils.isEmpty(packageName)) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                AppInfoCache.getInstance().addPackage(context, packageName);
                // Both install and update clear the pending record through removeApp, which also
                // logs events and may launch the app.
                InstalledAppManager.getInstance().removeApp(packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                AppInfoCache.getInstance().addPackage(context, packageName);
                InstalledAppManager.getInstance().removeApp(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Uninstall only updates the cache and leaves the install list unchanged.
                AppInfoCache.getInstance().removePackage(context, packageName);
            } else if ("com.renlara.sdk.smartbanner.action.STATE_CHANGE".equals(action)) {
                String type = intent.getStringExtra("com.renlara.sdk.smartbanner.extra.receive.action.type");
                String senderPkgName = intent.getStringExtra("com.renlara.sdk.smartbanner.extra.sender.packagename");
                if ("com.renlara.sdk.smartbanner.extra.install.app".equals(type)) {
                    // Launches only for broadcasts this app sent itself, so other apps' install
                    // notices are ignored.
                    if (context.getPackageName().equals(senderPkgName)) {
                        AppDownloadManager.getInstance().launchApp(context, packageName);
                    }
                } else if ("com.renlara.sdk.smartbanner.extra.remove.app".equals(type)) {
                    // 由其他应用发出时，只清除本地记录
                    if (!context.getPackageName().equals(senderPkgName)) {
                        InstalledAppManager.getInstance().forgetApp(packageName);
                    }
                }
            } else if ("com.renlara.sdk.smartbanner.action.CLEAR_NOTICE".equals(action)) {
                // Passes the package name on to AppDownloadManager's showReadyNotice.
                AppDownloadManager.getInstance().showReadyNotice(context, packageName);
            }
        }
    }

}
