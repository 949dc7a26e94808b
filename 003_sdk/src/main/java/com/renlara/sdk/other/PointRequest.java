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
	ApiRequest createRequest() {
		ApiRequest request = new ApiRequest((short) 106, (byte) 0x01);
		request.setBody(point);
		return request;
	}
}
