/*
 * A lazily created singleton that holds connectivity listeners and at most one broadcast receiver
 * for connectivity and configuration-change actions. register and unregister are synchronized and
 * check the field, so repeated calls neither register a second receiver nor unregister one twice.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the connectivity/configuration listeners and the one receiver that tells them.
 */
public class ListenerRegistry {

    private static ListenerRegistry instance;

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * A copy-on-write list, so it can be iterated while addListener runs without a
     * ConcurrentModificationException.
     */
    final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();

    private SystemEventReceiver receiver;

    public synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new SystemEventReceiver(this);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            context.registerReceiver(receiver, filter);
        }
    }

    public synchronized void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Nulling the field lets a later register create and register a fresh receiver.
            receiver = null;
        }
    }

    public void addListener(ConnectivityListener listener) {
        // Duplicates are ignored, judged by equals, so adding the same listener twice keeps one
        // entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
