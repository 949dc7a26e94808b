/*
 * A singleton that holds a deduplicated list of listeners and at most one receiver for
 * connectivity and configuration broadcasts.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the offer wall's network and configuration listeners and the one receiver that tells
 * them.
 */
class NetworkMonitor {

	private static NetworkMonitor instance;

	static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	/**
	 * Copy-on-write, so the receiver can iterate while listeners are being added.
	 */
	final List<NetworkMonitorListener> listeners = new CopyOnWriteArrayList<NetworkMonitorListener>();

	private NetworkChangeReceiver receiver;

	/**
	 * A second call does nothing while a receiver is registered; the application context keeps the
	 * receiver independent of any activity.
	 */
	synchronized void register(Context context) {
		if (receiver == null) {
			receiver = new NetworkChangeReceiver(this);
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
	}

	/**
	 * Does nothing when no receiver is registered; clearing the field lets register add a new one
	 * later.
	 */
	synchronized void unregister(Context context) {
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	void addListener(NetworkMonitorListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
