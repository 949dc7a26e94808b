/*
 * Builds a packet from 105 and 1 whose data is a newly constructed Point.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.offerwalllibrary.entity.Point;

public class PointTask extends ApiTask<Point>  {
	
	@Override
	RequestPacket createRequest() {
		RequestPacket request = new RequestPacket((short) 105, (byte) 1);
		Point apiData = new Point();
		
		request.setData(apiData);
		return request;
	}
	
}
