package com.renlara.sdk.other;

import android.content.Context;

import com.renlara.sdk.RenlaraPopupAdListener;

public class AdPopupServiceImpl implements AdPopupService {
    @Override
    public void destroy(Context context) {
        AdManager.getInstance().destroy(context);
    }

    @Override
    public void init(Context context) {
        AdManager.getInstance().init(context);
    }

    @Override
    public void open(Context context, RenlaraPopupAdListener listener) {
        if (AdManager.getInstance().isInitialized()) {
            AdManager.getInstance().open(context, listener);
        } else {
            throw new RuntimeException("请在 启动ACTIVITY 的 onCreate()方法中调用 RenlaraPopupAd.init();方法。");
        }
    }

    @Override
    public void close(Context context) {
        AdManager.getInstance().close(context);
    }

    @Override
    public void setCloseableOnBackPressed(boolean closeableOnBackPressed) {
        AdManager.getInstance().setCloseableOnBackPressed(closeableOnBackPressed);
    }

    @Override
    public void setOnCloseListener(RenlaraPopupAdListener listener) {
        AdManager.getInstance().setOnCloseListener(listener);
    }
}
