package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.offerwalllibrary.entity.AdEvent;
import com.renlara.sdk.offerwalllibrary.entity.EventList;
import com.renlara.sdk.other.ApiRequest;
import com.renlara.sdk.other.ApiResponse;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

import java.util.List;

/**
 * Sends one batch of events; on failure the batch is saved for later and the listeners are told.
 */
class ReportEventCallback extends ResponseHandler<EventList> {

	final EventReportManager outer;
	List<AdEvent> events;

	public ReportEventCallback(EventReportManager outer, List events) {
		this.outer = outer;
		this.events = events;
	}

	@Override
	public void onPrepare(ApiRequest request) {
		super.onPrepare(request);

		EventList eventList = new EventList();
		eventList.events = this.events;
		request.setBody(eventList);
	}

	@Override
	public void onSuccess(EventList content, ApiResponse response, Object extra) {
		for (EventReportListener listener : this.outer.listeners) {
			listener.onEventsReported(this.events);
		}
	}

	@Override
	public void onFailure(EventList content, ApiResponse response,
			ResultCode code) {
		super.onFailure(content, response, code);

		// 处理上报失败的情况
		this.outer.appendEvents(this.events);
		for (EventReportListener listener : this.outer.listeners) {
			listener.onEventsReportFailed(this.events);
		}

	}
}
