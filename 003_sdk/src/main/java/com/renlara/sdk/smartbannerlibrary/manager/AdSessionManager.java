package com.renlara.sdk.smartbannerlibrary.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renlara.sdk.other.DeviceInfoUtil;
import com.renlara.sdk.other.Logger;
import com.renlara.sdk.other.PrefsUtil2;
import com.renlara.sdk.other.ImageLoader;
import com.renlara.sdk.other.SdkConfig2;
import com.renlara.sdk.smartbannerlibrary.SmartBannerController;

public class AdSessionManager {

    private static AdSessionManager instance;

    public static AdSessionManager getInstance() {
        if (instance == null) {
            instance = new AdSessionManager();
        }
        return instance;
    }

    // 1: not started, 2: initializing, 3: initialized
    private int state = 1; 
    private ConnectivityListener configListener = new ConfigChangeListener(this);

    private boolean shouldReportLaunch;

    private long startTime;

    int startSignature;

    
    public void onActivityStart(Activity activity) {
        Logger.setEnabled(false);
        SmartBannerController.getInstance(activity);
        initialize(activity);
        if (!TextUtils.isEmpty(SdkConfig2.getInstance().getChannel())) {
            SmartBannerController.getInstance(activity)
                .setChannel(SdkConfig2.getInstance().getChannel());
        }
    }

    
    public void initialize(Context context) {
        Logger.setEnabled(false);

        startSignature = DeviceInfoUtil.getConfigurationState(context);
        if (state == 1) { 
            state = 2;
            startTime = System.currentTimeMillis();
            
            SdkConfig2.getInstance().init(context);
            ConfigManager.getInstance().load();
            ImageLoader.getInstance().init(context, "renlara.smartbanner/cache"); 
            ImageLoader.getInstance().setDebug(false); 
            restoreCachedData(context);
            if (shouldReportLaunch) {
                shouldReportLaunch = false;
                int duration = 0;
                try {
                    duration = Integer.valueOf(PrefsUtil2.getString(context, 
                            "com.renlara.default", "_smartbanner_ld"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventManager.getInstance().addEvent(EventFactory.launchDurationEvent(duration));
            }
            state = 3;
        }
        ListenerRegistry.getInstance().register(context.getApplicationContext());
        ListenerRegistry.getInstance().addListener(configListener);
        AppDownloadManager.getInstance().registerConnectivityListener();
    }

    
    private void restoreCachedData(Context context) {
        EventManager.getInstance().loadSavedEvents();
        InstalledAppManager.getInstance().restoreApps();
    }
    
    public void onActivityStop(Activity activity) {
        ListenerRegistry.getInstance().unregister(activity);
        EventManager.getInstance().flushEvents();
        if (startSignature != DeviceInfoUtil.getConfigurationState(activity)) {
            shouldReportLaunch = false;
        } else {
            shouldReportLaunch = true;
            // Store the session length; it is reported on the next initialization
            PrefsUtil2.putString(activity, "com.renlara.default", "_smartbanner_ld", 
                    String.valueOf(System.currentTimeMillis() - startTime));
        }
        
        SdkConfig2.getInstance().refreshConfigIfExpired(activity);
        
        SmartBannerController.getInstance(activity).onStop();
    }
    
    public int getState() {
        return state;
    }
}
