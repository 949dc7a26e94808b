/*
 * Callbacks for network and configuration broadcasts forwarded from the registry; both do nothing
 * by default, so subclasses override only what they need.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.content.Context;

public abstract class ConnectivityListener {
        
        public void onNetworkChanged(Context context, boolean enabled) {
            
        }
        
        public void onConfigChanged(Context context) {
            
        }
        
    }
