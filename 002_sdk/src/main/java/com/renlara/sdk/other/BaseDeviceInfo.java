package com.renlara.sdk.other;

import android.content.Context;
import android.os.Build;

public class BaseDeviceInfo {

    @JsonField(value = "os")
    private int os = 1;

    @JsonField(value = "model")
    private String model = Build.MODEL;

    @JsonField(value = "version")
    private String version = Build.VERSION.RELEASE;

    @JsonField(value = "network")
    public int network;

    @JsonField(value = "mode")
    private int mode = 0;

    public void updateNetworkState(Context context) {
        if (1 != mode) {
            mode = AppInfoLoader.isDebugMode(context) ? 1 : 0;
        }
        network = NetworkUtils.isWifiConnected(context) ? 1 : 0;
    }

}
