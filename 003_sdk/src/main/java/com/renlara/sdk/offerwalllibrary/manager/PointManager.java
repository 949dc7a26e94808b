/*
 * Starts points requests, each with a new task and a new callback. requestPoints queries the
 * balance through PointTask and PointFetchCallback. requestPointsForToken sends a PointRequest
 * that PointRequestCallback handles. Both callbacks cache the returned points in ConfigManager and
 * report to the given listener, which may be null.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.other.PointRequest;
import com.renlara.sdk.other.PointTask;

public class PointManager {

	private static PointManager instance;

	public static PointManager getInstance() {
		if (null == instance) {
			instance = new PointManager();
		}
		return instance;
	}

	private PointManager() {
	}

	public void requestPoints(RenlaraOfferWallListener<Point> listener) {
		PointTask pointTask = new PointTask();
		pointTask.setHandler(new PointFetchCallback(listener));
		pointTask.execute();
	}

	/**
	 * Like requestPoints, but the request spends amount points with a remark; results are cached the
	 * same way.
	 */
	public void requestPointsForToken(int amount, String remark,
			RenlaraOfferWallListener<Point> listener) {
		PointRequest pointRequest = new PointRequest(amount, remark);
		pointRequest.setHandler(new PointRequestCallback(this,
			listener));
		pointRequest.execute();
	}
}
