/*
 * Builds a packet from 103 and 1, attaching eventList as its data only when eventList is not null.
 */
package com.renlara.sdk.other;

public class EventReportTask extends ApiTask<EventReportRequest>  {

	private EventReportRequest eventList ;
	
	@Override
	RequestPacket createRequest() {
		RequestPacket request = new RequestPacket((short) 103, (byte) 1) ;
		if (eventList!=null) {
			request.setData(eventList) ;
		}
		
		return request;
	}
	
	
	
	
}
