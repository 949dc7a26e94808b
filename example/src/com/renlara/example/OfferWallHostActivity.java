/*
 * An example activity for the offer wall. onCreate initialises OfferWallManager and shows one
 * button that opens the wall. Public methods close the wall, query points or spend points, and
 * each prints its outcome through HostActivity.print. onStop is forwarded to OfferWallManager
 * before super.onStop.
 */
package com.renlara.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.offerwalllibrary.manager.OfferWallManager;
import com.renlara.sdk.offerwalllibrary.manager.PointManager;

/**
 * Example host app, offer wall part: an Activity that uses the offer wall and points the way an
 * app does. Every SDK call and what it returned is printed.
 */
public class OfferWallHostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OfferWallManager.getInstance().init(this);
		HostActivity.print("OfferWallManager.init(this)", "done");
		Button button = new Button(this);
		button.setText("积分墙");
		button.setOnClickListener(v -> showOfferWall());
		setContentView(button);
	}

	public void showOfferWall() {
		OfferWallManager.getInstance().showOfferWall(this, listener("showOfferWall"));
	}

	public void closeOfferWall() {
		OfferWallManager.getInstance().closeOfferWall(this);
		HostActivity.print("closeOfferWall(this)", "broadcast sent");
	}

	public void requestPoints() {
		PointManager.getInstance().requestPoints(listener("requestPoints"));
	}

	public void spendPoints(int amount) {
		// Spends the given amount with the fixed token "example". The label includes the amount,
		// for example "requestPointsForToken(30)".
		PointManager.getInstance().requestPointsForToken(amount, "example", listener("requestPointsForToken(" + amount + ")"));
	}

	@Override
	protected void onStop() {
		OfferWallManager.getInstance().onStop(this);
		HostActivity.print("OfferWallManager.onStop(this)", "done");
		super.onStop();
	}

	/**
	 * Generic, so one builder serves both the wall callback and the Point callbacks. A Point
	 * result prints its amount, so 70 prints "onSucceed(70 points)"; any other result, null
	 * included, prints "onSucceed()".
	 */
	private static <T> RenlaraOfferWallListener<T> listener(final String call) {
		return new RenlaraOfferWallListener<T>() {
			@Override
			public void onSucceed(T result) {
				HostActivity.print(call, "onSucceed(" + (result instanceof Point ? ((Point) result).amount + " points" : "") + ")");
			}

			@Override
			public void onError(int code, String message) {
				HostActivity.print(call, "onError(" + code + ", " + message + ")");
			}
		};
	}
}
