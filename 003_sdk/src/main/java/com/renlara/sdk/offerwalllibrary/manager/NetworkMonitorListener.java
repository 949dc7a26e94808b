package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;

/**
 * Listener of NetworkMonitor: network state and configuration changes; both default to nothing.
 */
public abstract class NetworkMonitorListener {

	public void onNetworkChanged(Context context, boolean connected) {
	}

	public void onConfigurationChanged(Context context) {
	}
}
