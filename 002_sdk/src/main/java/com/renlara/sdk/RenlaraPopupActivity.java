package com.renlara.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renlara.sdk.other.AdManager;
import com.renlara.sdk.other.PopupActivityDelegate;
import com.renlara.sdk.other.PopupActivityDelegateImpl;

public class RenlaraPopupActivity extends Activity {

    private PopupActivityDelegate delegate = new PopupActivityDelegateImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(this);
    }

    @Override
    public void onBackPressed() {
        if (delegate != null && delegate.isCloseableOnBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig, this);
    }

    @Override
    public void finish() {
        delegate.release(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        delegate.release(this);
        RenlaraPopupAdListener listener = AdManager.getInstance().getOnCloseListener();
        if (listener != null) {
            listener.onSucceed();
        }
        super.onDestroy();
    }
}
