/*
 * Turns system broadcasts into ConnectivityListener calls for every listener in the registry. A
 * connectivity broadcast with network info reports connected or not, a configuration-change
 * broadcast calls onConfigChanged, and other actions are ignored.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

class SystemEventReceiver extends BroadcastReceiver{

        final ListenerRegistry registry;
        SystemEventReceiver(ListenerRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A broadcast without extras or without the network info extra notifies
                    // nobody.
                    NetworkInfo network = (NetworkInfo)bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (network != null) {
                        if (network.isConnected()) {
                            // Connected maps to true and any other state to false, e.g. a network
                            // that is still connecting gives false.
                            for (ConnectivityListener listener : registry.listeners) {
                                listener.onNetworkChanged(context, true);
                            }
                        } else {
                            for (ConnectivityListener listener : registry.listeners) {
                                listener.onNetworkChanged(context, false);
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                for (ConnectivityListener listener : registry.listeners) {
                    listener.onConfigChanged(context);
                }
            }
        }
    }
