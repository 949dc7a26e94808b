/*
 * Keeps the manager's recorded app version current by re-reading it on every configuration-change
 * broadcast; OfferWallManager.onStop compares this value with the current version.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;

import com.renlara.sdk.other.DeviceUtils;

class ConfigChangeHandler extends NetworkMonitorListener {

    final OfferWallManager outer;

    ConfigChangeHandler(OfferWallManager outer) {
        this.outer = outer;
    }

    @Override
    public void onConfigurationChanged(Context context) {
        outer.lastAppVersion = DeviceUtils.getAppVersion(context);
    }
}
