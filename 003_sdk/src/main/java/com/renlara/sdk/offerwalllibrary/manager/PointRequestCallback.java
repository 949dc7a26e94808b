/*
 * Receives the result of a PointRequest. Success stores a copy of the returned points in
 * ConfigManager, then hands the received object to the listener. Failure gives the listener the
 * result code and its description before the base handler runs. If the listener is null, only the
 * caching and base handling happen.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

class PointRequestCallback extends ResponseHandler<Point> {

	final PointManager outer;
	public RenlaraOfferWallListener<Point> listener;

	PointRequestCallback(PointManager outer,
			RenlaraOfferWallListener<Point> listener) {
		this.outer = outer;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Point content, Response response, Object extra) {
		ConfigManager.getInstance()
				.setPoint(new Point(content));
		if (this.listener != null) {
			this.listener.onSucceed(content);
		}
	}

	@Override
	public void onFailure(Point content, Response response, ResultCode code) {
		if (this.listener != null) {
			this.listener.onError(code.code, ResultCode.describe(code));
		}
		super.onFailure(content, response, code);
	}
}
