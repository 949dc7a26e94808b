/*
 * Builds the tracking events for each step of an offer's install flow from an AdItem, plus one
 * launch-duration event. Every event gets its type code. The item-based events also get the ad
 * token and use the billing mode as their stage. attachUid then adds the configured remark where
 * it is allowed.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import android.text.TextUtils;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.TrackEvent;

class EventFactory {

	/**
	 * task and its adBillingMode must be non-null, because the stage is unboxed with intValue and
	 * a null throws NullPointerException.
	 */
	static AdEvent createActivatedEvent(AdItem task) {
		AdEvent event = new AdEvent(
				Integer.valueOf(TrackEvent.APP_ACTIVATED.code), task.adToken);
		event.setStage(task.adBillingMode.intValue());
		event.putExtra("app_package_name", task.appPackageName);
		attachUid(event);

		return event;
	}

	static AdEvent createInstalledEvent(AdItem task) {
		AdEvent event = new AdEvent(
				Integer.valueOf(TrackEvent.APP_INSTALLED.code), task.adToken);
		event.setStage(task.adBillingMode.intValue());
		event.putExtra("app_id", task.appId);
		event.putExtra("app_package_name", task.appPackageName);
		attachUid(event);
		return event;
	}

	static AdEvent createDownloadStartEvent(AdItem task) {
		AdEvent event = new AdEvent(Integer.valueOf(TrackEvent.APP_DOWNLOAD_START.code), task.adToken);
		event.setStage(task.adBillingMode.intValue());
		attachUid(event);
		return event;
	}

	static AdEvent createDownloadCompletedEvent(AdItem task) {
		AdEvent event = new AdEvent(Integer.valueOf(TrackEvent.APP_DOWNLOAD_COMPLETED.code), task.adToken);
		event.setStage(task.adBillingMode.intValue());
		event.putExtra("app_package_name", task.appPackageName);
		attachUid(event);
		return event;
	}

	static AdEvent createInstallOpenEvent(AdItem task) {
		AdEvent event = new AdEvent(Integer.valueOf(TrackEvent.APP_INSTALL_OPEN.code), task.adToken);
		event.setStage(task.adBillingMode.intValue());
		attachUid(event);
		return event;
	}

	static AdEvent createLaunchDurationEvent(int duration) {
		AdEvent event = new AdEvent(
				Integer.valueOf(TrackEvent.APP_LAUNCH_DURATION.code));
		event.setStage(0);
		// Negative durations are clamped, so a duration of -500 is reported as 0.
		if (duration <= 0)
			duration = 0;
		event.putExtra("duration", Integer.valueOf(duration));
		attachUid(event);

		return event;
	}

	/**
	 * Adds the ConfigManager remark as app_uid only to reportable events, and only when the remark
	 * is non-empty; otherwise the event goes out without it.
	 */
	private static void attachUid(AdEvent event) {
		String uid = ConfigManager.getInstance()
				.getRemark();
		if ((event.isReportable()) && (!TextUtils.isEmpty(uid)))
			event.putExtra("app_uid", uid);
	}
}
