/*
 * Turns connectivity and configuration broadcasts into calls on the NetworkMonitor's listeners. A
 * connectivity change reports whether the network is now connected; a configuration change is
 * passed on as it is.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 网络状态监听器
 */
class NetworkChangeReceiver extends BroadcastReceiver {

	final NetworkMonitor outer;

	NetworkChangeReceiver(NetworkMonitor monitor) {
		this.outer = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		NetworkInfo info;
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			Bundle bundle = intent.getExtras();
			// A connectivity broadcast with no extras, or with no networkInfo extra, is dropped
			// and no listener is told.
			if (bundle == null)
				return;

			info = (NetworkInfo) bundle.get("networkInfo");
			if (info == null)
				return;

			if (info.isConnected()) {
				for (NetworkMonitorListener listener : this.outer.listeners)
					listener.onNetworkChanged(context, true);
			} else {
				for (NetworkMonitorListener listener : this.outer.listeners)
					listener.onNetworkChanged(context, false);
			}
		} else if ("android.intent.action.CONFIGURATION_CHANGED".equals(action)) {
			for (NetworkMonitorListener listener : this.outer.listeners)
				listener.onConfigurationChanged(context);
		}
	}
}
