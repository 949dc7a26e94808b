/*
 * Robolectric tests that drive the smart banner's managers through activity starts and stops,
 * package broadcasts and direct event calls, then check what the local AdServer recorded. setUp
 * must run before each test: it wraps the server's handlers for actions 103 and 104 in a Recorder,
 * empties the shared lists, and resets the manager singletons through reflection. The helpers
 * batch, received and count read the recorded lists under the lock of events. await pumps the main
 * looper while background uploads reach the server.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.AppInfoCache;
import com.renlara.sdk.other.PrefsUtil;
import com.renlara.sdk.other.ConfigHolder;
import com.renlara.sdk.smartbannerlibrary.SmartBannerController;
import com.renlara.sdk.smartbannerlibrary.receiver.RenlaraSmartBannerReceiver;
import com.renlara.stub.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The smart banner's jobs, from AdSessionManager and its receiver, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class SmartBannerTest {
	/**
	 * Same package name that the AdServer's banner ad hands out, so findApp can find the
	 * downloaded app.
	 */
	static final String PKG = "com.renlara.banner.demo";
	/** What the stand-in received: event batches (103) and app lists (104). */
	static final List<JsonArray> events = new ArrayList<JsonArray>();
	/**
	 * Guarded by the lock of events, not its own: Recorder and every reader synchronize on events
	 * for both lists.
	 */
	static final List<JsonArray> appLists = new ArrayList<JsonArray>();
	/**
	 * Written by the test thread and read by the server's HTTP threads in Recorder.handle, hence
	 * volatile.
	 */
	static volatile boolean refuseEvents;

	private Application app;
	/**
	 * Listener callbacks as strings such as "added 300" or "failed 2", compared whole in the
	 * tests.
	 */
	private final List<String> told = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		AdServer server = AdServer.start();
		// AdServer.start gives the same server for the whole process, so handlers installed by an
		// earlier test remain; this check keeps a second Recorder from wrapping the first and
		// keeping every list twice.
		if (!(server.action(103) instanceof Recorder)) {
			server.on(103, new Recorder(server.action(103), events));
			server.on(104, new Recorder(server.action(104), appLists));
		}
		// Cleared under the lock because a server thread may still be adding an upload left over
		// from the previous test.
		synchronized (events) {
			events.clear();
			appLists.clear();
		}
		// Reset here so a test that refused uploads cannot make the next one fail.
		refuseEvents = false;
		// Each named class must have a static field called instance, or setUp throws
		// NoSuchFieldException.
		newProcess(AdSessionManager.class, EventManager.class, InstalledAppManager.class, AppDownloadManager.class,
				ListenerRegistry.class, InstalledAppsReporter.class, AppInfoCache.class);
		// The controllers built for earlier tests' activities sit in this static map; clearing it
		// keeps them out of this test.
		Field controllers = SmartBannerController.class.getDeclaredField("instances");
		controllers.setAccessible(true);
		((Map<?, ?>) controllers.get(null)).clear();
		// ConfigHolder is not among the singletons reset above, so its device id is cleared by
		// hand.
		ConfigHolder.getInstance().setDeviceId(null);
		app = RuntimeEnvironment.getApplication();
		// Mobile by default; the billable test depends on this, since non-billable events only go
		// out at once on wifi.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	/** As in a new process: these singletons start empty. */
	static void newProcess(Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			Field field = c.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Keeps the lists that the stand-in's handler of an action receives; refuses events when asked. */
	static class Recorder implements AdServer.Action {
		final AdServer.Action next;
		final List<JsonArray> kept;

		Recorder(AdServer.Action next, List<JsonArray> kept) {
			this.next = next;
			this.kept = kept;
		}

		@Override
		public String handle(AdServer.Client client, JsonObject body) throws AdServer.Fail {
			// Only the events recorder refuses. The Fail code reaches the client as the result
			// code, and the refused batch is not kept.
			if (kept == events && refuseEvents) {
				throw new AdServer.Fail(10301);
			}
			synchronized (events) {
				kept.add(body.getAsJsonArray("list"));
			}
			// Passes on to the wrapped handler, so its logging and answer still happen after the
			// list is kept.
			return next.handle(client, body);
		}
	}

	private void listen() {
		// Added directly to the field, so events added before this call are not seen.
		EventManager.getInstance().listeners.add(new ManagerEventListener() {
			public void onEventAdded(AdEvent event) {
				told.add("added " + event.eventType);
			}

			public void onEventsUploadFailed(List<AdEvent> list) {
				told.add("failed " + list.size());
			}

			public void onEventsUploaded(List<AdEvent> list) {
				told.add("uploaded " + list.size());
			}
		});
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Hands the network's return to the receivers registered for it, at once: a download started
	 * just before is still running then, since its task waits for the main looper.
	 */
	public static void networkComesBack(Application app) {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
			receiver.onReceive(app, change);
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	static void await(String what, BooleanSupplier done) throws Exception {
		// At most 1000 rounds; idleFor advances the main looper's clock and runs due tasks, while
		// the real sleep lets the network threads move on. The sleeps make up the 20 s.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checked once more, so a condition met in the last round still passes.
		assertTrue(what, done.getAsBoolean());
	}

	/** The batch the stand-in received with this event in it, or null. */
	static JsonArray batch(int type, String token) {
		synchronized (events) {
			for (JsonArray batch : events) {
				for (JsonElement e : batch) {
					JsonObject event = e.getAsJsonObject();
					// An event without a message counts as "", so received(1, "") matches any type
					// 1 event that has no message or an empty ad_token.
					String message = event.has("message") ? event.get("message").getAsString() : "";
					// Matching either field lets a test find click events by token and duration
					// events by message, e.g. "{\"duration\":4242}".
					if (event.get("event_type").getAsInt() == type
							&& (token.equals(event.get("ad_token").getAsString()) || token.equals(message))) {
						return batch;
					}
				}
			}
			return null;
		}
	}

	static boolean received(int type, String token) {
		return batch(type, token) != null;
	}

	static int count(int type) {
		int n = 0;
		synchronized (events) {
			for (JsonArray batch : events) {
				for (JsonElement e : batch) {
					// Counts over all batches, so two sends of the same token count twice; this
					// lets the two-activity test tell the strips apart.
					n += e.getAsJsonObject().get("event_type").getAsInt() == type ? 1 : 0;
				}
			}
		}
		return n;
	}

	/**
	 * Hands a broadcast to the manifest's receiver (Robolectric matches manifest receivers on
	 * actions only, so it does not deliver broadcasts that carry data).
	 */
	private void receive(Intent intent) {
		// A new receiver each time, then idle runs what it posted to the main looper, so the
		// assertions that follow see its effect.
		new RenlaraSmartBannerReceiver().onReceive(app, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int strips(Activity activity) {
		// The activities have no layout of their own, so any TextView in content was added by the
		// banner.
		ViewGroup content = activity.findViewById(android.R.id.content);
		int n = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			n += content.getChildAt(i) instanceof TextView ? 1 : 0;
		}
		return n;
	}

	static TextView banner(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof TextView) {
				return (TextView) content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void sessionShowsTheBannerAdAndReportsItsDisplay() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdSessionManager.getInstance().onActivityStart(activity);
		assertEquals(3, AdSessionManager.getInstance().getState());
		// Waits because the banner needs a server round trip for the ad.
		await("banner shown", () -> banner(activity) != null);
		assertTrue(banner(activity).getText().toString().startsWith("Banner Demo"));
		await("display start reported", () -> received(200, "banner-token-1"));

		AdSessionManager.getInstance().onActivityStop(activity);
		// Checked without waiting: the stop removes the strip before it returns.
		assertNull(banner(activity));
		await("display end reported", () -> received(201, "banner-token-1"));
		// the next start shows the saved banner data at once
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		AdSessionManager.getInstance().onActivityStart(next);
		// Only idles, with no await and no server round trip.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(banner(next));
		// Matches a type 1 event without a message (see batch).
		await("session length reported", () -> received(1, ""));
		// a new process reports the length that the last stop kept
		PrefsUtil.putString(app, "com.renlara.default", "_smartbanner_ld", "4242");
		// Only AdSessionManager is reset; EventManager keeps running, and wifi lets the
		// non-billable length event go out alone.
		newProcess(AdSessionManager.class);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		AdSessionManager.getInstance().initialize(app);
		await("kept session length reported", () -> received(1, "{\"duration\":4242}"));
	}

	@Test
	public void twoActivitiesEachShowOneStripUntilTheirOwnStop() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		AdSessionManager.getInstance().onActivityStart(a);
		await("A's strip", () -> received(200, "banner-token-1"));
		// Android starts B before it stops A
		AdSessionManager.getInstance().onActivityStart(b);
		// received cannot tell B's display from A's because both share one token, so the count is
		// checked instead.
		await("B's strip", () -> count(200) == 2);
		AdSessionManager.getInstance().onActivityStop(a);
		// A's stop removes only A's strip; B keeps its own.
		assertEquals(0, strips(a));
		assertEquals(1, strips(b));
		await("A's display end", () -> count(201) == 1);
		// back to A
		AdSessionManager.getInstance().onActivityStart(a);
		// Third display start: A shows a fresh strip on its return.
		await("A's strip again", () -> count(200) == 3);
		AdSessionManager.getInstance().onActivityStop(b);
		assertEquals(0, strips(b));
		assertEquals(1, strips(a));
		await("B's display end", () -> count(201) == 2);
	}

	@Test
	public void clickDownloadsTheAppInstallsItAndTheAppListIsSent() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdSessionManager.getInstance().onActivityStart(activity);
		await("banner shown", () -> banner(activity) != null);
		await("installed-app list sent", () -> !appLists.isEmpty());

		// the device has room for the download
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		banner(activity).performClick();
		networkComesBack(app);
		// peek leaves the intent queued so that getNextStartedActivity below can take it.
		await("install offered", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Over 64 × 1024 = 65536 bytes, so the file was written out in full.
		assertTrue(new File(install.getData().getPath()).length() > 64 * 1024);
		for (int type : new int[] { 300, 400, 401, 501 }) {
			// The lambda may capture type because each round of the enhanced for declares a new
			// effectively final variable.
			await("event " + type, () -> received(type, "banner-token-1"));
		}
		// The app stays recorded after the download until its install broadcast arrives (see the
		// next test).
		assertNotNull(InstalledAppManager.getInstance().findApp(PKG));
	}

	@Test
	public void installOfADownloadedAppIsReportedAndTheAppStarted() throws Exception {
		AdSessionManager.getInstance().initialize(app);
		// An empty temp file plays the downloaded APK; the install broadcast is expected to delete
		// it.
		File apk = File.createTempFile("banner", ".apk");
		AdItem ad = new AdItem();
		ad.taskId = "banner-1";
		ad.adToken = "banner-token-1";
		ad.adBillingMode = 1;
		ad.appPackageName = PKG;
		// The ad is built by hand, so no server fetch or download happens in this test.
		ad.filePath = apk.getPath();
		InstalledAppManager.getInstance().addApp(ad);

		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		// The package and a launcher activity make the launch intent resolve to main, which the
		// assertion at 322 checks.
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		receive(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		// Checked right after receive: the record and the file are gone before any upload
		// finishes.
		assertNull(InstalledAppManager.getInstance().findApp(PKG));
		assertFalse(apk.exists());
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		await("installed reported", () -> received(500, "banner-token-1"));
		await("activated reported", () -> received(600, "banner-token-1"));
	}

	@Test
	public void packageBroadcastForAnAppNeverDownloadedReportsNothing() throws Exception {
		AdSessionManager.getInstance().initialize(app);
		listen();
		for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED,
				Intent.ACTION_PACKAGE_REMOVED }) {
			receive(new Intent(action, Uri.parse("package:com.example.other")));
		}
		// one without a package at all
		receive(new Intent("com.renlara.sdk.smartbanner.action.CLEAR_NOTICE"));
		// An empty list means no event was added and no upload was tried.
		assertEquals(new ArrayList<String>(), told);
	}

	@Test
	public void billableEventsGoAtOnceOthersWaitForWifiOrTheNextBillableOne() throws Exception {
		AdSessionManager.getInstance().initialize(app);
		AdItem ad = new AdItem();
		ad.adToken = "billable";
		ad.adBillingMode = 1;
		EventManager.getInstance().addEvent(EventFactory.launchDurationEvent(5));
		EventManager.getInstance().addEvent(EventFactory.adClickEvent(ad));
		await("click sent", () -> received(300, "billable"));
		// On mobile the duration event waited and went out in the click's batch, so both lookups
		// return the same array.
		assertEquals(batch(300, "billable"), batch(1, "{\"duration\":5}"));

		setNetwork(ConnectivityManager.TYPE_WIFI);
		EventManager.getInstance().addEvent(EventFactory.launchDurationEvent(7));
		await("sent on wifi", () -> received(1, "{\"duration\":7}"));
		// On wifi the non-billable event goes out at once, alone in a batch of 1.
		assertEquals(1, batch(1, "{\"duration\":7}").size());
	}

	@Test
	public void failedUploadIsSavedAndSentOnTheNextStart() throws Exception {
		// Set before initialize, so the start's own upload is refused as well.
		refuseEvents = true;
		AdSessionManager.getInstance().initialize(app);
		listen();
		AdItem ad = new AdItem();
		ad.adToken = "kept";
		ad.adBillingMode = 1;
		EventManager.getInstance().addEvent(EventFactory.adClickEvent(ad));
		// the batch: the launch duration that the start reported, and the click
		await("upload failed", () -> told.contains("failed 2"));

		refuseEvents = false;
		// A fresh EventManager has to load the failed batch from storage; the other singletons
		// remain.
		newProcess(AdSessionManager.class, EventManager.class);
		AdSessionManager.getInstance().initialize(app);
		await("resent", () -> received(300, "kept"));
		// After the resend nothing is left in the saved list.
		assertTrue(EventManager.getInstance().savedEvents.isEmpty());
	}
}
