package com.renlara.sdk.other;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlara.sdk.RenlaraPopupActivity;

public class PopupActivityDelegateImpl implements PopupActivityDelegate {

    private PopupAdView popupView;

    @Override
    public void onCreate(RenlaraPopupActivity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getIntent().setExtrasClassLoader(AdItem.class.getClassLoader());
        setupWindow(activity);
        setupPopupView(activity);
        updateLayout(false, activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, RenlaraPopupActivity activity) {
        updateLayout(true, activity);
        if (popupView != null) {
            popupView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void release(RenlaraPopupActivity activity) {
    }

    @Override
    public boolean isCloseableOnBack() {
        return AdManager.getInstance().isCloseableOnBack();
    }

    private void setupPopupView(RenlaraPopupActivity activity) {
        popupView = new PopupAdView(activity, false);
        activity.setContentView(popupView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popupView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.bottomMargin = SizeUtils.dpToPx(activity, 8.0f);
    }

    private void setupWindow(RenlaraPopupActivity activity) {
        activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.format = PixelFormat.RGBA_8888;
        lp.alpha = 0.95f;
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    private void updateLayout(boolean update, RenlaraPopupActivity activity) {
        boolean isPortrait = DeviceUtils.isPortrait(activity);
        int minEdge = DeviceUtils.getMinScreenSize(activity);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.width = DeviceUtils.getScreenWidth(activity);
        lp.height = DeviceUtils.getScreenHeight(activity);
        FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) popupView.getLayoutParams();
        pLP.width = isPortrait ? minEdge * 310 / 320 : minEdge * 420 / 320;
        pLP.height = isPortrait ? minEdge * 310 / 320 : minEdge * 280 / 320;

        if (update) {
            activity.getWindowManager().updateViewLayout(activity.getWindow().getDecorView(), lp);
        }
    }

}
