package com.renlara.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PopupReceiver extends BroadcastReceiver {

    private final AdPopupView popup;

    PopupReceiver(AdPopupView view) {
        this.popup = view;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ACTION_CLOSE finishes the activity only when not full screen. Screen off pauses the
        // display timing and unlock resumes it.
        if (action.equals(AdPopupView.ACTION_CLOSE) && !this.popup.fullScreen) {
            this.popup.activity.finish();
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            this.popup.pauseDisplay();
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            this.popup.resumeDisplay();
        }
    }
}
