/*
 * Keeps the owning AdSessionManager's startAppVersion equal to the current configuration state
 * whenever the registry forwards a configuration-change broadcast.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.content.Context;

import com.renlara.sdk.other.DeviceUtils;

class ConfigChangeListener extends ConnectivityListener {

        @Override
        public void onConfigChanged(Context context) {
            owner.startAppVersion = DeviceUtils.getConfigurationState(context);
        }
        
        final AdSessionManager owner;
        ConfigChangeListener(AdSessionManager manager) {
            this.owner = manager;
        }
    }
