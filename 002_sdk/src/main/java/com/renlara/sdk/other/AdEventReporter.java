/*
 * Queues an ad event with its billing mode, where null is stored as 0. It flushes the queue at
 * once when the event counts as valid or the device is on Wi-Fi.
 */
package com.renlara.sdk.other;

import android.content.Context;

/**
 * 广告事件上报：事件进入 ReportQueue；计费广告的事件或在 Wi-Fi 下立即发送（动作 103），
 * 其余的攒到下一次发送。
 */
public class AdEventReporter {

	public static void reportEvent(Context context, AdEvent event, Integer billingMode) {
		event.setValidationMode(billingMode == null ? 0 : billingMode.intValue());
		ReportQueue queue = ReportQueue.getInstance();
		queue.addReport(event);
		if (event.isValidEvent() || NetworkUtils.isWifiConnected(context)) {
			queue.flushReports(context);
		}
	}
}
