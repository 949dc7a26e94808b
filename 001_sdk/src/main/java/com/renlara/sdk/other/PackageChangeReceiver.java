package com.renlara.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PackageChangeReceiver implements ReceiverDelegate {

    public PackageChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String pkg = intent.getDataString().substring(8);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            AppInfoManager.getInstance().addPackage(context, pkg);
            AppInstallManager.getInstance().markFailed(context, pkg);
            InstalledAppStore.getInstance().onInstalled(context, pkg);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            AppInfoManager.getInstance().addPackage(context, pkg);
            AppInstallManager.getInstance().markCurrentFailed(context, pkg);
            InstalledAppStore.getInstance().onInstalled(context, pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            AppInstallManager.getInstance().setCurrent(context, pkg);
            AppInfoManager.getInstance().removePackage(context, pkg);
        } else if ("com.renlara.sdk.action.STATE_CHANGE".equals(action)) {
            String type = intent.getStringExtra("com.renlara.extra.receive.action.type");
            String sender = intent.getStringExtra("com.renlara.extra.sender.packagename");
            if ("com.renlara.extra.install.app".equals(type)) {
                // 只处理当前app发出的安装广播
                if (context.getPackageName().equals(sender)) {
                    AppInstallManager.getInstance().installApp(context, pkg);
                }
            } else if ("com.renlara.extra.remove.app".equals(type)) {
                // 忽略当前app发出的删除广播
                if (!context.getPackageName().equals(sender)) {
                    InstalledAppStore.getInstance().removeByPackage(context, pkg);
                }

            }
        } else if ("com.renlara.sdk.action.CLEAR_NOTICE".equals(action)) {
            AppInstallManager.getInstance().clearNotice(context, pkg);
        }

    }
}
