package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.other.AdEvent;

import java.util.List;

/**
 * Told by EventReportManager when an event is queued and when a batch was reported or failed.
 */
public interface EventReportListener {

	void onEventAdded(AdEvent adEvent);

	void onEventsReported(List<AdEvent> events);

	void onEventsReportFailed(List<AdEvent> events);
}
