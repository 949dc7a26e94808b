package com.renlara.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renlara.sdk.other.AdPopupService;
import com.renlara.sdk.other.AdPopupServiceImpl;
import com.renlara.sdk.other.PopupAdView;
import com.renlara.sdk.other.ConfigHolder;

public class RenlaraPopupAd {

    private static AdPopupService service = new AdPopupServiceImpl();

    public static void setPlatformId(String id) {
        ConfigHolder.getInstance().setAppId(id);
    }

    public static void open(Context context, RenlaraPopupAdListener listener) {
        service.open(context, listener);
    }

    public static void close(Context context) {
        service.close(context);
    }

    public static void setCloseableOnBackPressd(boolean closeableOnBackPressed) {
        service.setCloseableOnBackPressed(closeableOnBackPressed);
    }

    public static void setOnCloseListener(RenlaraPopupAdListener listener) {
        service.setOnCloseListener(listener);
    }

    public static void init(Context context) {
        service.init(context);
    }

    public static void destroy(Context context) {
        service.destroy(context);
    }

    public static View getPopupView(Activity activity) {
        Integer adSwitch = ConfigHolder.getInstance().getConfig().adSwitch;
        if (adSwitch.intValue() == 1) {
            return new PopupAdView(activity, true);
        }
        return null;
    }
}
