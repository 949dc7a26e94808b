package com.renlara.sdk;

public interface RenlaraPopupAdListener {

    void onSucceed();

    void onError(int errorCode, String message);
}
