package com.renlara.sdk.other;

import com.renlara.sdk.offerwalllibrary.entity.EventList;

public class RecordTask extends ApiTask<EventList>  {

	private EventList eventList ;
	
	@Override
	ApiRequest createRequest() {
		ApiRequest request = new ApiRequest((short) 103, (byte) 1) ;
		// With no event list set, the request goes out with no data attached.
		if (eventList!=null) {
			request.setData(eventList) ;
		}
		
		return request;
	}
	
	
	
	
}
