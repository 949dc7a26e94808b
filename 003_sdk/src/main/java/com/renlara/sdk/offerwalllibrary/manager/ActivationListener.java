/*
 * Watches the outcome of event reports. When a reported batch contains an app-activation event and
 * the manager has a point listener set, it asks PointManager for fresh points.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.TrackEvent;

import java.util.List;

class ActivationListener implements EventReportListener {

	final OfferWallManager outer;

	ActivationListener(OfferWallManager outer) {
		this.outer = outer;
	}

	@Override
	public void onEventAdded(AdEvent adEvent) {
	}

	@Override
	public void onEventsReported(List<AdEvent> events) {
		// The loop breaks at the first activation event, even when no point listener is set, so
		// one batch starts at most one points request.
		for (AdEvent event : events) {
			if (event.eventType != TrackEvent.APP_ACTIVATED.code)
				continue;
			if (outer.pointListener != null)
				PointManager.getInstance().requestPoints(
					new PointRefreshListener(this));
			break;
		}
	}

	@Override
	public void onEventsReportFailed(List<AdEvent> events) {
	}
}
