package com.renlara.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.other.ReceiverDelegate;
import com.renlara.sdk.other.PackageChangeReceiver;

/**
 * Manifest-registered receiver that forwards every broadcast unchanged to a PackageChangeReceiver
 * delegate.
 */
public class RenlaraStateReceiver extends BroadcastReceiver {

    /**
     * Android makes a new receiver instance per broadcast, so each broadcast gets its own
     * delegate.
     */
    private ReceiverDelegate delegate = new PackageChangeReceiver();
    @Override
    public void onReceive(Context context, Intent intent) {
        delegate.onReceive(context,intent);
    }

}
