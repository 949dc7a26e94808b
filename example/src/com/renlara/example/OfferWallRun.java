/*
 * A Robolectric run of OfferWallHostActivity against the AdServer test server. It waits for a
 * device id, opens the wall and builds the started OfferWallActivity, then prints each offer and
 * taps the first offer's button. After waiting for an install intent, it requests points, spends
 * 30 and then 1000 points, closes the wall and tears both activities down. HostAppRun.pump drives
 * the main looper between steps.
 */
package com.renlara.example;

import static com.renlara.example.HostAppRun.pump;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlara.sdk.offerwalllibrary.OfferWallActivity;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs the example host app's offer wall under Robolectric against the stand-in ad server
 * (README: "Run the example"): init, open the offer wall, list its offers, download the first,
 * query and spend points, close the wall.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallRun {

	@Test
	public void run() throws Exception {
		AdServer.start();
		// free space on the device's storage, for the APK download
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		ActivityController<OfferWallHostActivity> host = Robolectric.buildActivity(OfferWallHostActivity.class).setup();
		OfferWallHostActivity app = host.get();
		// pump advances 50 ms of looper time per round, so 5000 allows 100 rounds. It stops early
		// once a device id exists, so the wall opens on a registered client.
		pump(5000, () -> ConfigManager.getInstance().hasDeviceId());

		app.showOfferWall();
		// Under Robolectric the start is only recorded, so the wall activity is built by hand from
		// this intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		HostActivity.print("started activity", started == null ? "none" : started.getComponent().getClassName());
		ActivityController<OfferWallActivity> wall = Robolectric.buildActivity(OfferWallActivity.class, started).setup();
		ViewGroup content = wall.get().findViewById(android.R.id.content);
		// The offer list is the first child of the content's first child, the same path
		// OfferWallTest uses.
		ViewGroup list = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		pump(10000, () -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's first child is read as the offer's text; its second child is the button
			// tapped below.
			HostActivity.print("offer " + i, ((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
		}

		((Button) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).performClick();
		// Allows up to 15000 ms for the download to offer an install activity. peek leaves the
		// intent in place for the get that follows.
		pump(15000, () -> shadowOf(wall.get()).peekNextStartedActivity() != null);
		Intent install = shadowOf(wall.get()).getNextStartedActivity();
		HostActivity.print("tap on the first offer", install == null ? "no install offered" : "install offered: " + install.getData());

		app.requestPoints();
		// A condition that is always false makes pump run its full 60 rounds, giving the answer
		// time to arrive.
		pump(3000, () -> false);
		app.spendPoints(30);
		pump(3000, () -> false);
		// 1000 is far more than the 100 points the server reports in OfferWallTest, so this call
		// is expected to print onError.
		app.spendPoints(1000);
		pump(3000, () -> false);

		app.closeOfferWall();
		// closeOfferWall sends a broadcast; pumping lets it arrive so the wall can finish.
		pump(1000, () -> wall.get().isFinishing());
		HostActivity.print("offer wall finishing", String.valueOf(wall.get().isFinishing()));
		wall.pause().stop().destroy();
		host.pause().stop().destroy();
		pump(2000, () -> false);
	}
}
