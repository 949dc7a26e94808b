/*
 * Entry point of the offer wall. init sets up config, the image cache and saved state once. On
 * every call it then records the launch time, reports the previous session's length on the first
 * launch, and registers the network, download and event-report listeners. onStop undoes those
 * registrations, flushes queued events and stores this session's length. showOfferWall opens the
 * wall activity when a device id exists and the ad switch is on. ActivationListener reads the
 * point listener, which is set through the public setter.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.OfferWallActivity;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.other.AppLogger;
import com.renlara.sdk.other.BitmapCacheManager;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.DeviceUtils;
import com.renlara.sdk.other.PrefsUtil;
import com.renlara.sdk.other.ResultCode;

public class OfferWallManager {

    private static OfferWallManager instance;

    // 1: 未初始化 2: 初始化中 3: 已初始化
    private int state = 1;
    private long launchTimeMillis;
    private boolean firstLaunch = true;
    /**
     * The app version seen at init, refreshed later by ConfigChangeHandler; onStop compares it
     * with the current version.
     */
    int lastAppVersion;

    private RenlaraOfferWallListener<Void> voidListener;
    RenlaraOfferWallListener<Point> pointListener;

    private NetworkMonitorListener configChangeListener = new ConfigChangeHandler(this);
    private EventReportListener reportListener = new ActivationListener(this);

    public static OfferWallManager getInstance() {
        if (null == instance) {
            instance = new OfferWallManager();
        }
        return instance;
    }

    public void init(Context context) {
        // 关闭日志输出
        AppLogger.setEnabled(false);

        lastAppVersion = DeviceUtils.getAppVersion(context);

        // The one-time setup runs only from state 1. Repeated init calls skip it but still redo
        // the launch bookkeeping and listener registration below.
        if (state == 1) {
            // 执行初始化操作
            state = 2;

            // 初始化全局配置管理器
            ConfigManager.getInstance().init(context);
            PlatformInitCallback.getInstance().requestConfig();
            // 初始化广告位专用图片加载器
            BitmapCacheManager.getInstance().init(context, "renlara.offerwall/cache");
            BitmapCacheManager.getInstance().setDebug(false);

            // 恢复缓存
            restoreCaches(context);

            state = 3;
        }

        launchTimeMillis = System.currentTimeMillis();
        // firstLaunch starts true, so a process's first init reports what the last session's
        // onStop stored; later inits need an onStop in between.
        if (firstLaunch) {
            firstLaunch = false;
            int duration;
            try {
                // Any stored value that fails to parse is reported as duration 0, for example a
                // session longer than Integer.MAX_VALUE milliseconds.
                duration = Integer.valueOf(PrefsUtil.getString(context, "com.renlara.default",
                                "_offerwall_ld"));
            } catch (Exception e) {
                e.printStackTrace();
                duration = 0;
            }
            EventReportManager.getInstance().addEvent(EventFactory.createLaunchDurationEvent(duration));
        }

        NetworkMonitor.getInstance().register(context.getApplicationContext());
        NetworkMonitor.getInstance().addListener(configChangeListener);
        // 添加下载回调
        DownloadController.getInstance().registerListener();
        EventReportManager.getInstance().addListener(reportListener);
    }

    private void restoreCaches(Context context) {
        EventReportManager.getInstance().loadEvents();
        DownloadRecordStore.getInstance().restore();
    }

    /**
     * Without a device id, the listener is handed to ConfigManager and nothing is opened. With an
     * id, an adSwitch of 1 opens the activity and calls onSucceed(null); any other value reports
     * AD_SWITCH_CLOSE.
     */
    public void showOfferWall(Context context, RenlaraOfferWallListener<Void> listener) {
        if (!ConfigManager.getInstance().hasDeviceId()) {
            ConfigManager.getInstance().setAutoConnectAndListener(true, listener);
        } else if (ConfigManager.getInstance().getAdConfig().adSwitch == 1) {
            Intent intent = new Intent(context, OfferWallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            if (listener != null)
                listener.onSucceed(null);
        } else {
            if (listener != null)
                listener.onError(ResultCode.AD_SWITCH_CLOSE.code, ResultCode.describe(ResultCode.AD_SWITCH_CLOSE));
        }
    }

    public void onStop(Context context) {
        NetworkMonitor.getInstance().unregister(context);
        EventReportManager.getInstance().removeListener(reportListener);
        EventReportManager.getInstance().flushEvents();

        // If the app version changed since init, no duration is stored and the next init in this
        // process skips the report. Otherwise the elapsed time is saved: for example, init at 1000
        // ms and onStop at 61000 ms stores "60000" for the next init to report.
        if (lastAppVersion != DeviceUtils.getAppVersion(context)) {
            firstLaunch = false;
        } else {
            firstLaunch = true;
            PrefsUtil.putString(context, "com.renlara.default", "_offerwall_ld",
                            String.valueOf(System.currentTimeMillis() - launchTimeMillis));

            ConfigManager.getInstance().setAutoConnectAndListener(false, null);
        }

        ConfigManager.getInstance().refreshConfigIfStale(context);
    }

    public void closeOfferWall(Context context) {
        // Only sends the close action; whatever receiver is registered for that action decides
        // what happens.
        context.sendBroadcast(new Intent(
                        "com.renlara.offerwall.action.close"));
    }

    public void setVoidListener(RenlaraOfferWallListener<Void> listener) {
        voidListener = listener;
    }

    public RenlaraOfferWallListener<Void> getVoidListener() {
        return voidListener;
    }

    public void setPointListener(RenlaraOfferWallListener<Point> listener) {
        this.pointListener = listener;
    }

    public int getState() {
        return state;
    }
}
