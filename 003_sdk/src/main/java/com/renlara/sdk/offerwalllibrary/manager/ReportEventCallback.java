/*
 * Carries one batch of events through an EventReportTask. It places the batch in the request body
 * and tells the manager's listeners when the report succeeds. On failure it stores the batch with
 * appendEvents for resending, then tells the listeners.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.EventReportRequest;
import com.renlara.sdk.other.RequestPacket;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

import java.util.List;

class ReportEventCallback extends ResponseHandler<EventReportRequest> {

	final EventReportManager outer;
	/**
	 * The batch this callback owns. EventReportManager and ResumeReportTask pass in a copy, so
	 * their own lists can be cleared while the report is in flight.
	 */
	List<AdEvent> events;

	public ReportEventCallback(EventReportManager outer, List events) {
		this.outer = outer;
		this.events = events;
	}

	@Override
	public void onPrepare(RequestPacket request) {
		super.onPrepare(request);

		EventReportRequest eventList = new EventReportRequest();
		eventList.events = this.events;
		request.setBody(eventList);
	}

	@Override
	public void onSuccess(EventReportRequest content, Response response, Object extra) {
		for (EventReportListener listener : this.outer.listeners) {
			listener.onEventsReported(this.events);
		}
	}

	@Override
	public void onFailure(EventReportRequest content, Response response,
			ResultCode code) {
		super.onFailure(content, response, code);

		// 处理上报失败的情况
		this.outer.appendEvents(this.events);
		for (EventReportListener listener : this.outer.listeners) {
			listener.onEventsReportFailed(this.events);
		}

	}
}
