/*
 * Runs the SDK's session around each activity. onActivityStart creates the banner controller,
 * calls initialize and passes on any configured channel. initialize does its one-time setup
 * (config, bitmap cache, saved events and apps) only while state is 1, but on every call it resets
 * the session clock and registers the listener registry with the config and download listeners.
 * onActivityStop flushes events and may store the session length, which the next initialize with
 * shouldReportLaunch set reads back as a launch-duration event.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renlara.sdk.other.DeviceUtils;
import com.renlara.sdk.other.Logger;
import com.renlara.sdk.other.PrefsUtil;
import com.renlara.sdk.other.BitmapCacheManager;
import com.renlara.sdk.other.ConfigHolder;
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
    /**
     * Overwrites startAppVersion on each forwarded configuration-change broadcast, so
     * onActivityStop compares against the state after the latest change it was told of.
     */
    private ConnectivityListener configListener = new ConfigChangeListener(this);

    // true at first, so a new process reports the session its last onActivityStop stored
    private boolean shouldReportLaunch = true;

    private long startTime;

    int startAppVersion;

    
    public void onActivityStart(Activity activity) {
        Logger.setEnabled(false);
        SmartBannerController.getInstance(activity);
        initialize(activity);
        if (!TextUtils.isEmpty(ConfigHolder.getInstance().getChannel())) {
            SmartBannerController.getInstance(activity)
                .setChannel(ConfigHolder.getInstance().getChannel());
        }
    }

    
    public void initialize(Context context) {
        Logger.setEnabled(false);

        // Taken on every call, not only the first, so the check in onActivityStop covers just the
        // current session.
        startAppVersion = DeviceUtils.getConfigurationState(context);
        if (state == 1) { 
            state = 2;
            
            ConfigHolder.getInstance().init(context);
            ConfigManager.getInstance().load();
            BitmapCacheManager.getInstance().init(context, "renlara.smartbanner/cache"); 
            BitmapCacheManager.getInstance().setDebug(false); 
            restoreCachedData(context);
            state = 3;
        }
        // onActivityStop subtracts this to get the session length, e.g. start 10000 and stop 14200
        // store "4200".
        startTime = System.currentTimeMillis();
        // The length of the session before, stored by onActivityStop
        if (shouldReportLaunch) {
            shouldReportLaunch = false;
            int duration = 0;
            try {
                // If the key is missing or not a number, the exception is printed and 0 is
                // reported. A length beyond int range (about 24.8 days in milliseconds) also fails
                // to parse.
                duration = Integer.valueOf(PrefsUtil.getString(context, 
                        "com.renlara.default", "_smartbanner_ld"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventManager.getInstance().addEvent(EventFactory.launchDurationEvent(duration));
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
        ListenerRegistry.getInstance().unregister(activity.getApplicationContext());
        EventManager.getInstance().flushEvents();
        // If the configuration state differs from the one taken at initialize, nothing is stored
        // and the next initialize skips the launch-duration event.
        if (startAppVersion != DeviceUtils.getConfigurationState(activity)) {
            shouldReportLaunch = false;
        } else {
            shouldReportLaunch = true;
            // Store the session length; it is reported on the next initialization
            PrefsUtil.putString(activity, "com.renlara.default", "_smartbanner_ld", 
                    String.valueOf(System.currentTimeMillis() - startTime));
        }
        
        ConfigHolder.getInstance().refreshConfigIfExpired(activity);
        
        SmartBannerController.getInstance(activity).onStop();
    }
    
    public int getState() {
        return state;
    }
}
