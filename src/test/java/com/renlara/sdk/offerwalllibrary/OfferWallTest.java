/*
 * Robolectric tests of the offer wall as a host app uses it, against the AdServer test server.
 * They cover registration, showing and closing the wall, the ad switch, points, a download through
 * to install, and the session length kept in preferences. setUp clears three singletons by
 * reflection before each test. waitFor pumps the main looper until a condition holds, or fails the
 * test. Result records what a listener was told, and ResultPoint starts a points request with
 * itself as listener so await can wait on it.
 */
package com.renlara.sdk.offerwalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.renlara.sdk.offerwalllibrary.entity.Point;
import com.renlara.sdk.offerwalllibrary.manager.OfferWallManager;
import com.renlara.sdk.offerwalllibrary.manager.PointManager;
import com.renlara.sdk.offerwalllibrary.receiver.RenlaraOfferWallReceiver;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.PrefsUtil;
import com.renlara.sdk.other.ResultCode;
import com.renlara.sdk.smartbannerlibrary.manager.SmartBannerTest;
import com.renlara.stub.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The offer wall from the host's side (OfferWallManager, PointManager, the activity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private AdServer server;
	private Application app;

	/** What a RenlaraOfferWallListener was told. */
	static class Result<T> implements RenlaraOfferWallListener<T> {
		/**
		 * done is set by either callback, so waiting on it covers success and error alike. On
		 * error, value stays null; on success, code stays 0.
		 */
		boolean done;
		T value;
		int code;

		@Override
		public void onSucceed(T result) {
			value = result;
			done = true;
		}

		@Override
		public void onError(int code, String message) {
			this.code = code;
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		// AdServer.start returns the server whose settings and action handlers the tests change.
		server = AdServer.start();
		app = RuntimeEnvironment.getApplication();
		// each test starts a fresh host process: no singletons from the test before
		for (String name : new String[] { "offerwalllibrary.manager.OfferWallManager", "other.ConfigManager",
				"offerwalllibrary.manager.NetworkMonitor" }) {
			// Each named class must have a static field called "instance"; nulling it makes the
			// next getInstance build a new object. Singletons not named here, such as
			// PointManager, are not reset.
			java.lang.reflect.Field f = Class.forName("com.renlara.sdk." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Runs up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds in
	 * total, so background threads can deliver. It then asserts the condition under the given
	 * message.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * Registers and waits for the device id, which is the precondition for the tests that need a
	 * known client.
	 */
	private void initRegistered() throws Exception {
		OfferWallManager.getInstance().init(app);
		waitFor("client id", () -> ConfigManager.getInstance().hasDeviceId());
	}

	private <T> Result<T> await(Result<T> result) throws Exception {
		waitFor("answer", () -> result.done);
		return result;
	}

	@Test
	public void initRegistersWithTheServersKey() throws Exception {
		initRegistered();
		// Asserts that getState() is 3, that the server knows the new client id, and that the
		// stored key equals the server's public key in hex.
		assertEquals(3, OfferWallManager.getInstance().getState());
		assertNotNull(server.client(ConfigManager.getInstance().getDeviceId()));
		assertEquals(server.publicKeyHex(), ConfigManager.getInstance().getKey());
	}

	@Test
	public void showOfferWallListsTheServersOffersAndCloses() throws Exception {
		initRegistered();
		Result<Void> shown = new Result<Void>();
		OfferWallManager.getInstance().showOfferWall(app, shown);
		// With a device id already present, showOfferWall reports success at once, before any
		// looper pumping.
		assertTrue(shown.done);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(OfferWallActivity.class.getName(), started.getComponent().getClassName());

		// Robolectric only records the start, so the activity is built from the recorded intent.
		ActivityController<OfferWallActivity> controller = Robolectric.buildActivity(OfferWallActivity.class, started).setup();
		ViewGroup list = offerList(controller.get());
		// The server serves two offers. Their data is also saved, so the stored data source names
		// the second offer's package.
		waitFor("offers", () -> list.getChildCount() == 2);
		assertTrue(ConfigManager.getInstance().readOfferwallDataSource().contains("com.renlara.offer.two"));

		OfferWallManager.getInstance().closeOfferWall(app);
		// Idling delivers the close broadcast, after which the activity must be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void showOfferWallWithoutClientIdWaitsForRegistration() throws Exception {
		// Deliberately does not wait for registration. With no device id yet, showOfferWall starts
		// nothing and parks the listener in ConfigManager. Once registration ends, the listener is
		// answered and the wall is started.
		OfferWallManager.getInstance().init(app);
		Result<Void> shown = new Result<Void>();
		OfferWallManager.getInstance().showOfferWall(app, shown);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertSame(shown, ConfigManager.getInstance().getListener());

		await(shown);
		assertEquals(OfferWallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchedOffWallIsNotShown() throws Exception {
		// The switch is needed only while registering. The finally removes the override even if
		// init fails, so later tests get the server's default.
		server.settings.put("ad_switch", 0);
		try {
			initRegistered();
		} finally {
			server.settings.remove("ad_switch");
		}
		Result<Void> shown = new Result<Void>();
		OfferWallManager.getInstance().showOfferWall(app, shown);
		// The listener must receive AD_SWITCH_CLOSE's code, and no activity may be started.
		assertEquals(ResultCode.AD_SWITCH_CLOSE.code, shown.code);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pointsComeFromTheServerAndTooFewAreRefused() throws Exception {
		initRegistered();
		// Balance trace: the server starts at 100, spending 30 leaves 70, and asking for 71 of
		// those 70 is refused with POINT_LACK_ERROR and no value.
		assertEquals(100, await(new ResultPoint(r -> PointManager.getInstance().requestPoints(r))).value.amount);
		assertEquals(70, await(new ResultPoint(r -> PointManager.getInstance().requestPointsForToken(30, "t", r))).value.amount);
		Result<Point> refused = await(new ResultPoint(r -> PointManager.getInstance().requestPointsForToken(71, "t", r)));
		assertEquals(ResultCode.POINT_LACK_ERROR.code, refused.code);
		assertNull(refused.value);
	}

	@Test
	public void refusedRegistrationEndsThePointsRequestWithItsError() throws Exception {
		// put returns the previous set, so the finally can restore it. An empty platform_ids set
		// makes the server refuse this client's registration.
		Object known = server.settings.put("platform_ids", java.util.Collections.emptySet());
		try {
			OfferWallManager.getInstance().init(app);
			// The points request waits on the refused registration and must end with
			// INVALID_CLIENT_ID.
			Result<Point> points = await(new ResultPoint(r -> PointManager.getInstance().requestPoints(r)));
			assertEquals(ResultCode.INVALID_CLIENT_ID.code, points.code);
		} finally {
			server.settings.put("platform_ids", known);
		}
	}

	/** Runs the request with itself as listener. */
	static class ResultPoint extends Result<Point> {
		/**
		 * Starting the request inside the constructor lets a test create, run and await it in one
		 * expression.
		 */
		ResultPoint(java.util.function.Consumer<Result<Point>> request) {
			request.accept(this);
		}
	}

	@Test
	public void tappedOfferDownloadsAndInstalls() throws Exception {
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		// Keeps the server's own action-103 handler. The wrapper records each reported event_type
		// and then delegates, so the server still answers; the finally puts the original back.
		AdServer.Action report = server.action(103);
		server.on(103, (client, body) -> {
			body.getAsJsonArray("list").forEach(e -> events.add(e.getAsJsonObject().get("event_type").getAsInt()));
			return report.handle(client, body);
		});
		// Free space on the data directory is needed for the download to proceed.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		try {
			initRegistered();
			// Built without an intent; once registered, the wall lists the two offers.
			OfferWallActivity activity = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
			ViewGroup list = offerList(activity);
			waitFor("offers", () -> list.getChildCount() == 2);
			((Button) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).performClick();
			// the network comes back while it downloads: the download goes on and is still installed
			SmartBannerTest.networkComesBack(app);

			// Waits until the next started activity is an ACTION_VIEW, the install prompt.
			waitFor("installer", () -> {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			});
			Intent install = shadowOf(app).getNextStartedActivity();
			// The intent must carry the APK mime type and point at a non-empty downloaded file.
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
			// Event types 400, 401 and 501 must all have reached action 103.
			waitFor("events", () -> events.containsAll(java.util.Arrays.asList(400, 401, 501)));

			// the system installed it: the receiver reports the install
			new RenlaraOfferWallReceiver().onReceive(app,
					new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.renlara.offer.one")));
			// After the package-added broadcast, event type 500 must also be reported.
			waitFor("installed event", () -> events.contains(500));
		} finally {
			server.on(103, report);
		}
	}

	@Test
	public void onStopKeepsTheSessionLengthOnlyWithoutAnUpgrade() throws Exception {
		initRegistered();
		// With the version unchanged, onStop must save "_offerwall_ld".
		OfferWallManager.getInstance().onStop(app);
		assertNotNull(PrefsUtil.getString(app, "com.renlara.default", "_offerwall_ld"));

		// Clearing the key and raising versionCode by one simulates an upgrade; onStop must then
		// leave the key unset.
		PrefsUtil.putString(app, "com.renlara.default", "_offerwall_ld", null);
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionCode++;
		OfferWallManager.getInstance().onStop(app);
		assertNull(PrefsUtil.getString(app, "com.renlara.default", "_offerwall_ld"));
	}

	@Test
	public void sessionLengthKeptAtTheLastStopIsReportedByTheNextProcess() throws Exception {
		List<String> messages = new CopyOnWriteArrayList<String>();
		AdServer.Action report = server.action(103);
		server.on(103, (client, body) -> {
			for (JsonElement e : body.getAsJsonArray("list")) {
				// Events without a message are recorded as an empty string, so every event keeps
				// an entry.
				messages.add(e.getAsJsonObject().has("message") ? e.getAsJsonObject().get("message").getAsString() : "");
			}
			return report.handle(client, body);
		});
		try {
			// A length of 60000 saved by an earlier process must appear in a reported event as the
			// message {"duration":60000} once init and onStop have run.
			PrefsUtil.putString(app, "com.renlara.default", "_offerwall_ld", "60000");
			initRegistered();
			OfferWallManager.getInstance().onStop(app);
			waitFor("session length", () -> messages.contains("{\"duration\":60000}"));
		} finally {
			server.on(103, report);
		}
	}

	/**
	 * The list is the first child of the content's first child, the same path OfferWallRun uses.
	 */
	private static ViewGroup offerList(OfferWallActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}
}
