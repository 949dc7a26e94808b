package com.renlara.sdk.other;

import android.content.Context;

import com.renlara.sdk.RenlaraPopupAdListener;

public interface AdPopupService {

    void init(Context context);

    void destroy(Context context);

    void open(Context context, RenlaraPopupAdListener listener);

    void close(Context context);

    void setCloseableOnBackPressed(boolean closeableOnBackPressed);

    void setOnCloseListener(RenlaraPopupAdListener listener);
}
