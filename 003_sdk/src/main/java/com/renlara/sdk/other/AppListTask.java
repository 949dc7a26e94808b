/*
 * Builds a packet from 104 and 1, attaching item as its data only when item is not null.
 */
package com.renlara.sdk.other;

public class AppListTask extends ApiTask<AppListRequest>  {

	private AppListRequest item;
	@Override
	RequestPacket createRequest() {
		RequestPacket request = new RequestPacket((short) 104, (byte) 1) ;
		if (item!=null) {
			request.setData(item) ;
		}
		return request;
	}
	
}
