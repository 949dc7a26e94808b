/*
 * Passes a points result from an activation on to the pointListener reached through the
 * ActivationListener's outer object; if that listener is null, the result is dropped.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.Point;

/**
 * Hands the points fetched after an activation on to the manager's point listener.
 */
class PointRefreshListener implements RenlaraOfferWallListener<Point> {

	final ActivationListener outer;

	PointRefreshListener(ActivationListener outer) {
		this.outer = outer;
	}

	@Override
	public void onSucceed(Point point) {
		if (outer.outer.pointListener != null)
			outer.outer.pointListener.onSucceed(point);
	}

	@Override
	public void onError(int code, String message) {
		if (outer.outer.pointListener != null)
			outer.outer.pointListener.onError(code, message);
	}
}
