package com.renlara.sdk.smartbannerlibrary.manager;

import android.content.Context;

import com.renlara.sdk.other.DeviceInfoUtil;

class ConfigChangeListener extends ConnectivityListener {

        @Override
        public void onConfigChanged(Context context) {
            owner.startSignature = DeviceInfoUtil.getConfigurationState(context);
        }
        
        final AdSessionManager owner;
        ConfigChangeListener(AdSessionManager manager) {
            this.owner = manager;
        }
    }
