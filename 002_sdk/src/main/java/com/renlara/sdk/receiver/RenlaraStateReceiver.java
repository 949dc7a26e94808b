/*
 * Hands every broadcast it receives to a PackageChangeReceiver through the IntentHandler
 * interface. Each receiver instance creates its own delegate in the constructor.
 */
package com.renlara.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.other.IntentHandler;
import com.renlara.sdk.other.PackageChangeReceiver;

public class RenlaraStateReceiver extends BroadcastReceiver {
	private IntentHandler delegate;
	public RenlaraStateReceiver() {
		delegate=new PackageChangeReceiver();
	}
	@Override
	public void onReceive(Context c, Intent i) {
		delegate.handleIntent(c, i);
	}

}
