/*
 * Handles package-added and package-replaced broadcasts: it first initialises OfferWallManager
 * when its state is 1, then hands the package name to DownloadRecordStore.removeApp.
 */
package com.renlara.sdk.offerwalllibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.offerwalllibrary.manager.DownloadRecordStore;
import com.renlara.sdk.offerwalllibrary.manager.OfferWallManager;

/**
 * Package added or replaced: if it is an offer the offer wall downloaded, DownloadRecordStore
 * reports the install.
 */
public class RenlaraOfferWallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getData() == null)
			return;
		if (OfferWallManager.getInstance().getState() == 1)
			OfferWallManager.getInstance().init(context);

		// The data URI has the form package:<name>, so its scheme-specific part is the bare
		// package name; removeApp ignores packages that were never recorded.
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action))
			DownloadRecordStore.getInstance().removeApp(intent.getData().getSchemeSpecificPart());
	}
}
