package com.renlara.sdk.other;

import android.content.res.Configuration;

import com.renlara.sdk.RenlaraPopupActivity;

public interface PopupActivityDelegate {

    void onCreate(RenlaraPopupActivity activity);

    void onConfigurationChanged(Configuration newConfig, RenlaraPopupActivity activity);

    void release(RenlaraPopupActivity activity);

    boolean isCloseableOnBack();
}
