/*
 * Submits a point amount with its remark: createRequest wraps the Point as the body of a
 * RequestPacket with fixed header values.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.offerwalllibrary.entity.Point;

/**
 * Request carrying a point amount and remark.
 */
public class PointRequest extends ApiTask<Point> {

	private Point point = new Point();
	
	public PointRequest(int amount, String remark) {
		point.amount = amount;
		point.remark = remark;
	}
	
	@Override
	RequestPacket createRequest() {
		RequestPacket request = new RequestPacket((short) 106, (byte) 0x01);
		request.setBody(point);
		return request;
	}
}
