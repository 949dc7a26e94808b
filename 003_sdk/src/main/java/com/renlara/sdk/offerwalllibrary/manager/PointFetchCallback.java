/*
 * Receives the result of a points query. On success it caches a copy of the points in
 * ConfigManager, then passes the received object to the listener. On failure it passes the result
 * code and its description to the listener before the base handling runs. A null listener only
 * skips the listener call.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

class PointFetchCallback extends ResponseHandler<Point> {

	public RenlaraOfferWallListener<Point> listener;

	PointFetchCallback(RenlaraOfferWallListener<Point> listener) {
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
