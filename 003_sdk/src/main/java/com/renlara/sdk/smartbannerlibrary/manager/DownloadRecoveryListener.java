/*
 * On a connected-network broadcast, asks the owning AppDownloadManager to restart its pending
 * downloads; disconnects are ignored.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.content.Context;

class DownloadRecoveryListener extends ConnectivityListener {

        @Override
        public void onNetworkChanged(Context context, boolean available) {
            if (available) {
                owner.restoreDownloads();
            }
        }
        
        final AppDownloadManager owner;
        DownloadRecoveryListener(AppDownloadManager manager) {
            this.owner = manager;
        }
    }
