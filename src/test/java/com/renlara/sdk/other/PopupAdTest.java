/*
 * Runs the popup ad SDK end to end under Robolectric against a local AdServer, whose request 103
 * handler is wrapped so every reported event lands in `received` before the server's own answer
 * goes back. Each test starts with the popup singletons cleared and no device id, so init() must
 * register again and wait for the new id. pump advances the main looper in virtual time while real
 * background threads get to run, and event() waits in `received` for a given event_type. Tests
 * drive RenlaraPopupAd, RenlaraPopupActivity, PopupAdView and RenlaraStateReceiver, then check
 * started intents, files, toasts, notifications and the reports.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlara.sdk.RenlaraPopupActivity;
import com.renlara.sdk.RenlaraPopupAd;
import com.renlara.sdk.RenlaraPopupAdListener;
import com.renlara.sdk.receiver.RenlaraStateReceiver;
import com.renlara.stub.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The popup ads (jobs P1-P7) through RenlaraPopupAd, its activity and receiver, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {
	/**
	 * Package name shared by downloadAd, addLauncher and the receiver intents; the ad's download
	 * URL is built from it, so changing it changes the file the server is asked for.
	 */
	static final String APK = "com.renlara.popup.demo.one";

	private AdServer server;
	/**
	 * The server's own handler for request 103, kept so the recording wrapper can forward to it
	 * and tearDown can put it back.
	 */
	private AdServer.Action events;
	private Context context;
	/** Events the stand-in received (103), in order. */
	private final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();

	/** The popup's singletons, which a fresh process has none of. */
	static final Class<?>[] SINGLETONS = { AdManager.class, ReportQueue.class, AdRegistry.class, AdInstaller.class,
			DownloadManager.class, AdDownloadManager.class };

	/**
	 * Sets the private static field named "instance" of each class to null by reflection, so the
	 * next getInstance builds a fresh object; getDeclaredField throws NoSuchFieldException for a
	 * class without that field.
	 */
	private static void reset(Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Cleared before the server starts and before any SDK call, so no singleton built by an
		// earlier test in the same JVM leaks its state in.
		reset(SINGLETONS);
		server = AdServer.start();
		events = server.action(103);
		// received is a CopyOnWriteArrayList, so tests can iterate it without a
		// ConcurrentModificationException while this handler adds to it.
		server.on(103, (client, body) -> {
			for (JsonElement e : body.getAsJsonArray("list")) {
				received.add(e.getAsJsonObject());
			}
			// Forwarding keeps the answer the SDK sees the same as without the wrapper.
			return events.handle(client, body);
		});
		context = RuntimeEnvironment.getApplication();
		// Gives the data directory 1000 total, free and available blocks, so code that checks free
		// space through StatFs sees room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		// With no device id, init() has to register the client, and its pump waits for the new id.
		ConfigHolder.getInstance().setDeviceId(null);
	}

	@After
	public void tearDown() {
		// The wrapper from setUp is replaced by the saved handler, and ad_switch is dropped so a
		// test that set it cannot change the next one.
		server.on(103, events);
		server.settings.remove("ad_switch");
	}

	/**
	 * Each step idles the main looper 50 ms of virtual time, then sleeps 10 ms of real time for
	 * worker threads; done is checked before every step, so the loop ends as soon as it holds or
	 * millis of virtual time have passed, e.g. pump(10000, ...) runs at most 200 steps.
	 */
	static void pump(long millis, BooleanSupplier done) throws Exception {
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	private boolean receivedEvent(int type) {
		for (JsonObject e : received) {
			if (e.get("event_type").getAsInt() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first matching event in arrival order after waiting up to 10 s; fail throws, so
	 * the trailing return null is never reached.
	 */
	private JsonObject event(int type) throws Exception {
		pump(10000, () -> receivedEvent(type));
		for (JsonObject e : received) {
			if (e.get("event_type").getAsInt() == type) {
				return e;
			}
		}
		fail("event " + type + " not received, got " + received);
		return null;
	}

	/**
	 * The platform id is set before init, and the method returns once a device id is stored or 10
	 * s of pumping pass.
	 */
	private void init() throws Exception {
		RenlaraPopupAd.setPlatformId("demo-platform");
		RenlaraPopupAd.init(context);
		pump(10000, () -> ConfigHolder.getInstance().hasDeviceId());
	}

	/** Opens the popup activity the way RenlaraPopupAd.open starts it, and waits for its first ad. */
	private ActivityController<RenlaraPopupActivity> openPopup(Activity host) throws Exception {
		// One-element array so the anonymous listener can write back; open must call the listener
		// before returning, since the result is checked on the next line.
		final String[] outcome = new String[1];
		RenlaraPopupAd.open(host, listener(outcome));
		assertEquals("onSucceed", outcome[0]);
		// Robolectric records started activities without launching them, so the intent is taken
		// from the host's shadow and the popup is built from it with setup().
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(RenlaraPopupActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<RenlaraPopupActivity> popup = Robolectric.buildActivity(RenlaraPopupActivity.class, started)
				.setup();
		View content = popup.get().getWindow().getDecorView();
		// A view tagged tag_server_ad is taken as the sign that the first ad is on screen.
		pump(10000, () -> content.findViewWithTag("tag_server_ad") != null);
		assertNotNull("no ad shown", content.findViewWithTag("tag_server_ad"));
		return popup;
	}

	/**
	 * The outcome string carries the error code, so tests compare against "onError " plus the
	 * expected code.
	 */
	private static RenlaraPopupAdListener listener(final String[] outcome) {
		return new RenlaraPopupAdListener() {
			@Override
			public void onSucceed() {
				outcome[0] = "onSucceed";
			}

			@Override
			public void onError(int errorCode, String message) {
				outcome[0] = "onError " + errorCode;
			}
		};
	}

	/**
	 * A download ad with billing mode 1 and action type 2; clickOnALandingPageAdOpensItsUrl
	 * switches actionType to 1 for its landing-page case.
	 */
	private static AdItem downloadAd() {
		AdItem ad = new AdItem();
		ad.taskId = "popup-1";
		ad.adToken = "popup-token-1";
		ad.adBillingMode = 1;
		ad.actionType = 2;
		ad.appId = "app-popup-1";
		ad.appName = "Demo Game";
		ad.appVersion = "1.0";
		ad.appPackageName = APK;
		ad.appDownloadUrl = "http://ads-server.example/files/" + APK + ".apk";
		return ad;
	}

	/**
	 * Calls onReceive directly on the test thread instead of broadcasting, so the receiver's
	 * synchronous work is done when this returns; type and sender may be null, in which case
	 * putExtra stores null.
	 */
	private void receive(String action, String pkg, String type, String sender) {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		intent.putExtra("com.renlara.extra.receive.action.type", type);
		intent.putExtra("com.renlara.extra.sender.packagename", sender);
		new RenlaraStateReceiver().onReceive(context, intent);
	}

	// P1
	@Test
	public void initRegistersTheClientAndPrefetchesAnAd() throws Exception {
		init();
		// The server keeps one client per device id, so the lookup proves registration used the id
		// the SDK stored.
		AdServer.Client client = server.client(ConfigHolder.getInstance().getDeviceId());
		assertEquals("demo-platform", client.platformId);
		assertTrue(AdManager.getInstance().isInitialized());
		final AdItem[] ad = new AdItem[1];
		// Polls the cache until an ad appears; the ad must also carry a decoded bitmap.
		pump(10000, () -> (ad[0] = AdManager.getInstance().pollCachedAd(context)) != null);
		assertNotNull("no ad prefetched", ad[0]);
		assertNotNull(ad[0].adBitmap);
		assertEquals(100, event(100).get("event_type").getAsInt());
	}

	/**
	 * Counts the ConfigManager log lines that start with the refusal prefix, one per refused
	 * registration attempt.
	 */
	private static long refusals() {
		return ShadowLog.getLogsForTag("ConfigManager").stream().filter(l -> l.msg.startsWith("ClientID被拒绝")).count();
	}

	// P1 with a platform id the ad server does not know
	@Test
	public void refusedRegistrationIsTriedABoundedNumberOfTimes() throws Exception {
		RenlaraPopupAd.setPlatformId("no-such-id");
		RenlaraPopupAd.init(context);
		// A condition that is never true makes pump run its full 3000 ms, giving every retry time
		// to happen.
		pump(3000, () -> false);
		long tries = refusals();
		assertTrue("registration tried " + tries + " times", tries >= 1 && tries <= 3);
		// One more second with an unchanged count shows the attempts stopped instead of only
		// slowing down.
		pump(1000, () -> false);
		assertEquals(tries, refusals());
		assertFalse(ConfigHolder.getInstance().hasDeviceId());
		String[] outcome = new String[1];
		// Even without a device id, open reports onSucceed to its listener.
		RenlaraPopupAd.open(Robolectric.buildActivity(Activity.class).setup().get(), listener(outcome));
		assertEquals("onSucceed", outcome[0]);
	}

	// P2
	@Test
	public void openShowsThePopupWithAdsAndReportsItsEvents() throws Exception {
		init();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		openPopup(host);
		// The type 700 event goes out with an empty ad token, while type 200 carries the shown
		// ad's token.
		assertEquals("", event(700).get("ad_token").getAsString());
		assertTrue(event(200).get("ad_token").getAsString().startsWith("popup-token-"));
	}

	@Test
	public void timeTheScreenStaysHiddenBeforeItsDestroyIsNoDisplayTime() throws Exception {
		init();
		ActivityController<RenlaraPopupActivity> popup = openPopup(Robolectric.buildActivity(Activity.class).setup().get());
		// the user leaves; the popup is destroyed ten minutes later (its clock is the system's)
		View decor = popup.get().getWindow().getDecorView();
		decor.dispatchWindowVisibilityChanged(View.GONE);
		((PopupAdView) decor.findViewById(100).getParent().getParent()).lastShownTime -= 10 * 60 * 1000;
		// lastShownTime was moved back 10 × 60 × 1000 = 600000 ms while the window was GONE; a
		// duration counted from it would be at least 600000, so a result under 60000 shows hidden
		// time is left out.
		popup.pause().stop().destroy();
		// The message field is itself a JSON string, so it is parsed again to read duration.
		long shown = JsonParser.parseString(event(201).get("message").getAsString()).getAsJsonObject().get("duration")
				.getAsLong();
		assertTrue("display time " + shown, shown < 60000);
	}

	@Test(expected = RuntimeException.class)
	public void openBeforeInitThrows() {
		// No init() has run in this test, and open throws a RuntimeException even with a null
		// listener.
		RenlaraPopupAd.open(context, null);
	}

	// P2 and P4 with the ad switch off
	@Test
	public void adSwitchOffRefusesToOpenAndGivesNoView() throws Exception {
		server.settings.put("ad_switch", 0);
		init();
		// The setting reaches the SDK through its config, so the test waits until adSwitch reads 0
		// before calling open.
		pump(5000, () -> ConfigHolder.getInstance().getConfig().adSwitch == 0);
		String[] outcome = new String[1];
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RenlaraPopupAd.open(host, listener(outcome));
		assertEquals("onError " + AdStatus.AD_SWITCH_CLOSE.code, outcome[0]);
		// Refused opens start no activity and getPopupView returns null.
		assertNull(shadowOf(host).getNextStartedActivity());
		assertNull(RenlaraPopupAd.getPopupView(host));
	}

	// P3
	@Test
	public void closeBroadcastBackPressAndCloseListener() throws Exception {
		init();
		String[] closed = new String[1];
		RenlaraPopupAd.setOnCloseListener(listener(closed));
		ActivityController<RenlaraPopupActivity> popup = openPopup(Robolectric.buildActivity(Activity.class).setup().get());
		// With back press disabled the activity must not finish; only the close call may end it.
		RenlaraPopupAd.setCloseableOnBackPressd(false);
		popup.get().onBackPressed();
		assertFalse(popup.get().isFinishing());
		RenlaraPopupAd.close(context);
		pump(1000, () -> popup.get().isFinishing());
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		// The close listener had reported onSucceed once the popup was destroyed.
		assertEquals("onSucceed", closed[0]);
		// The back-press setting is static SDK state, so it is restored for later tests.
		RenlaraPopupAd.setCloseableOnBackPressd(true);
	}

	// P4
	@Test
	public void popupViewIsEmbeddableWithoutCloseButton() throws Exception {
		init();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View view = RenlaraPopupAd.getPopupView(host);
		assertTrue(view instanceof PopupAdView);
		host.setContentView(view);
		pump(10000, () -> view.findViewWithTag("tag_server_ad") != null);
		assertNotNull(view.findViewWithTag("tag_server_ad"));
		// The embedded view holds no view with id 113.
		assertNull(view.findViewById(113));
	}

	// P5
	@Test
	public void clickOnADownloadAdDownloadsTheApkAndOffersTheInstall() throws Exception {
		// on external storage, where the shared download folder holds the user's own old files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage gets the same block counts as the data directory so the download can
		// use it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File shared = new File(Environment.getExternalStorageDirectory(), "download/user-photo.jpg");
		shared.getParentFile().mkdirs();
		shared.createNewFile();
		// The file is dated 30 days back: 30L × 24 × 3600 × 1000 = 2592000000 ms, which needs a
		// long because it is above Integer.MAX_VALUE.
		shared.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		init();
		ActivityController<RenlaraPopupActivity> popup = openPopup(Robolectric.buildActivity(Activity.class).setup().get());
		// PopupAdView is found as the grandparent of view 100, letting the test swap in its own ad
		// at currentIndex.
		PopupAdView view = (PopupAdView) popup.get().getWindow().getDecorView().findViewById(100).getParent().getParent();
		view.ads.set(view.currentIndex, downloadAd());
		view.findViewById(110).performClick();
		// Waits for the install intent, which the popup activity starts after the APK is saved.
		pump(10000, () -> shadowOf(popup.get()).peekNextStartedActivity() != null);
		Intent install = shadowOf(popup.get()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).exists());
		// Each of these event types must carry the clicked ad's token.
		for (int type : new int[] { 300, 400, 401, 501 }) {
			assertEquals("popup-token-1", event(type).get("ad_token").getAsString());
		}
		assertNotNull(AdRegistry.getInstance().findApp(APK));
		// The user's old file in the shared download folder survives the download.
		assertTrue(shared.exists());
	}

	@Test
	public void clickOnALandingPageAdOpensItsUrl() throws Exception {
		init();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PopupAdView view = (PopupAdView) RenlaraPopupAd.getPopupView(host);
		AdItem ad = downloadAd();
		ad.actionType = 1;
		ad.targetUrl = "http://ads-server.example/files/landing.html";
		view.ads.set(view.currentIndex, ad);
		// View 107 is clicked here, view 110 in the download test; this click must start
		// ACTION_VIEW on targetUrl.
		view.findViewById(107).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(ad.targetUrl, opened.getDataString());
		assertEquals(300, event(300).get("event_type").getAsInt());
	}

	/** Starts the ad's download and waits until its file is saved and its task has ended. */
	private void download(AdItem ad, File done) throws Exception {
		DownloadManager.getInstance().startDownload(context, ad);
		// The finished file can exist before the download task is over, so both conditions are
		// awaited before the next phase.
		pump(10000, () -> done.exists() && !AdDownloadManager.getInstance().isDownloading(ad.appDownloadUrl));
	}

	@Test
	public void downloadResumesFromThePartialFile() throws Exception {
		init();
		byte[] apk;
		try (InputStream in = new URL("http://ads-server.example/files/" + APK + ".apk").openStream()) {
			apk = in.readAllBytes();
		}
		AdItem ad = downloadAd();
		// autoInstall is 0 for this ad.
		ad.autoInstall = 0;
		File done = new File(AdDownloadManager.getInstance().getSavePath(context), ad.buildFileName());
		// the partial file's first byte differs from the server's: it stays only if the download resumes
		apk[0] ^= 1;
		try (FileOutputStream part = new FileOutputStream(done.getPath() + ".temp")) {
			part.write(apk, 0, 1000);
		}
		download(ad, done);
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));

		// the partial file already holds all of it: the 416's error page is not added to it
		AdRegistry.getInstance().removeApp(context, APK);
		// The whole file becomes the .temp file, so the resumed request starts at the end of the
		// file.
		Files.move(done.toPath(), new File(done.getPath() + ".temp").toPath());
		download(ad, done);
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));

		// a server that ignores Range sends the whole file, which replaces the partial one
		AdRegistry.getInstance().removeApp(context, APK);
		done.delete();
		try (FileOutputStream part = new FileOutputStream(done.getPath() + ".temp")) {
			part.write(apk, 0, 1000);
		}
		// Flipped back to the server's bytes: when the server ignores Range, the full body
		// replaces the partial file.
		apk[0] ^= 1;
		server.settings.put("ignore_range", 1);
		try {
			download(ad, done);
		} finally {
			// Removed in finally so a failed download cannot leave ignore_range set for later
			// tests.
			server.settings.remove("ignore_range");
		}
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
	}

	@Test
	public void downloadBesideAKeptFileIsReportedUnderItsOwnName() throws Exception {
		init();
		AdItem ad = downloadAd();
		File kept = new File(AdDownloadManager.getInstance().getSavePath(context), ad.buildFileName());
		kept.createNewFile();
		String[] reported = new String[1];
		// A DownloadManager subclass whose onCompleteNotification records the content string,
		// which here is the saved file's path.
		AdDownloadManager.getInstance().addListener(new DownloadManager() {
			@Override
			public void onCompleteNotification(Context context, String id, String content, Notification cache) {
				reported[0] = content;
			}
		});
		AdDownloadManager.getInstance().startDownload(context, ad.appDownloadUrl, ad.buildFileName(), true, true, true);
		pump(10000, () -> reported[0] != null);
		// An existing empty file with the target name makes the download save beside it with "(0)"
		// added, and that name is reported; the kept file stays empty.
		assertEquals(kept.getPath() + "(0)", reported[0]);
		assertTrue(new File(reported[0]).length() > 0);
		assertEquals(0, kept.length());
	}

	@Test
	public void downloadCutOffBeforeItsFirstByteEndsAfterItsRetries() throws Exception {
		init();
		// A 10 ms retry delay lets every retry finish within the pump's 10 s.
		AdDownloadManager.getInstance().retryDelayMillis = 10;
		String failed = DownloadErrorCode.fromCode(7).message;
		server.settings.put("drop_files", 1);
		try {
			DownloadManager.getInstance().startDownload(context, downloadAd());
			// The test ends when the message for download error code 7 becomes the latest toast.
			pump(10000, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.settings.remove("drop_files");
		}
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installedAppWithAStyledLabelAndOnlyTheSdkReceiverIsListedWithIt() throws Exception {
		// Both app caches are cleared so the new package is looked up afresh.
		reset(AppInfoCache.class, AppInfoManager.class);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.styled";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// The label is a SpannedString, and both caches report it as the plain string "Styled".
		info.applicationInfo.nonLocalizedLabel = new SpannedString("Styled");
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = info.packageName;
		receiver.name = RenlaraStateReceiver.class.getName();
		receiver.applicationInfo = info.applicationInfo;
		info.receivers = new ActivityInfo[] { receiver };
		shadowOf(context.getPackageManager()).installPackage(info);

		InstalledApp app = AppInfoCache.getInstance().findApp(context, info.packageName);
		assertEquals("Styled", app.appName);
		// hasSdk is 1 because the package declares RenlaraStateReceiver as its only receiver.
		assertEquals(Integer.valueOf(1), app.hasSdk);
		assertEquals("Styled", AppInfoManager.getInstance().findAppByPackage(context, info.packageName).appName);
	}

	// P6
	@Test
	public void installedPackageIsReportedActivatedAndForgotten() throws Exception {
		init();
		File file = File.createTempFile("demo", ".apk");
		AdItem ad = downloadAd();
		ad.filePath = file.getPath();
		AdRegistry.getInstance().saveApp(context, ad);
		// Without the launcher entry the added package would have no main activity to start.
		addLauncher();

		receive(Intent.ACTION_PACKAGE_ADDED, APK, null, null);
		// Type 500's message is JSON holding the ad's app_id.
		assertEquals("{\"app_id\":\"app-popup-1\"}", event(500).get("message").getAsString());
		assertEquals("popup-token-1", event(600).get("ad_token").getAsString());
		assertEquals(APK + ".Main", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());
		// After the install is handled the app leaves the registry and its APK file is deleted.
		assertNull(AdRegistry.getInstance().findApp(APK));
		assertFalse(file.exists());
	}

	/**
	 * Registers a launcher resolve entry so the package manager resolves the package's main intent
	 * to APK + ".Main".
	 */
	private void addLauncher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(APK);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = APK;
		launcher.activityInfo.name = APK + ".Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, launcher);
	}

	@Test
	public void installThatStartsTheProcessColdIsReportedWithTheKeptEvents() throws Exception {
		// an earlier session registered, saved the downloaded ad and kept an unsent event
		init();
		// Waits for type 102 before the registry and report storage are written.
		pump(5000, () -> receivedEvent(102));
		AdItem ad = downloadAd();
		ad.filePath = File.createTempFile("demo", ".apk").getPath();
		AdRegistry.getInstance().saveApp(context, ad);
		// A click event is stored under com.renlara.report as if an earlier session had not sent
		// it.
		new SharedPreferencesStorage().save(context, "com.renlara.report",
				java.util.Collections.singletonList(new AdEvent(EventType.AD_CLICK.code, "kept")));
		// Clearing the popup singletons and ConfigHolder leaves the receiver only what was saved
		// in storage, as in a freshly started process.
		reset(SINGLETONS);
		reset(ConfigHolder.class);
		addLauncher();

		receive(Intent.ACTION_PACKAGE_ADDED, APK, null, null);
		assertEquals("popup-token-1", event(500).get("ad_token").getAsString());
		assertEquals("popup-token-1", event(600).get("ad_token").getAsString());
		// The event saved in storage is sent along with the install reports.
		assertEquals("kept", event(300).get("ad_token").getAsString());
		assertEquals(APK + ".Main", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void installHistoryKeptByAnEarlierSessionIsReadBack() throws Exception {
		init();
		pump(5000, () -> receivedEvent(100) && receivedEvent(102));
		String history = "com.renlara.popup.key.ads.history";
		SharedPreferencesStorage store = new SharedPreferencesStorage();
		store.save(context, history, java.util.Collections.singletonList(downloadAd()));
		// The manager is cleared so the history is read back from storage, not from memory.
		reset(AppInstallManager.class);
		receive(Intent.ACTION_PACKAGE_ADDED, APK, null, null);
		// Handling the install leaves the stored history entry with state 5.
		assertEquals(5, store.load(context, history, AdItem.class).get(0).state);
		// 001's twin: the app made current leaves the history
		AppInstallManager.getInstance().setCurrent(context, APK);
		assertTrue(store.load(context, history, AdItem.class).isEmpty());
	}

	@Test
	public void stateChangeInstallsRemovesAndClearNoticeRemindsOfAnApp() throws Exception {
		init();
		File file = File.createTempFile("demo", ".apk");
		AdItem ad = downloadAd();
		ad.filePath = file.getPath();
		AdRegistry.getInstance().saveApp(context, ad);
		// install.app counts only from this app, remove.app only from another app with the SDK
		receive("com.renlara.sdk.action.STATE_CHANGE", APK, "com.renlara.extra.install.app", "other.app");
		// An install request from another sender starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		receive("com.renlara.sdk.action.STATE_CHANGE", APK, "com.renlara.extra.install.app", context.getPackageName());
		// From this app's own package the request opens the saved APK file.
		assertEquals(Uri.fromFile(file), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		assertEquals(501, event(501).get("event_type").getAsInt());
		receive("com.renlara.sdk.action.CLEAR_NOTICE", APK, null, null);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the package name's hashCode as its id.
		assertNotNull(shadowOf(nm).getNotification(APK.hashCode()));
		receive("com.renlara.sdk.action.STATE_CHANGE", APK, "com.renlara.extra.remove.app", context.getPackageName());
		// A remove request from this app's own package leaves the registry entry in place.
		assertNotNull(AdRegistry.getInstance().findApp(APK));
		receive("com.renlara.sdk.action.STATE_CHANGE", APK, "com.renlara.extra.remove.app", "other.app");
		assertNull(AdRegistry.getInstance().findApp(APK));
	}

	@Test
	public void intentsForAPackageTheSdkNeverDownloadedChangeNothing() throws Exception {
		init();
		receive(Intent.ACTION_PACKAGE_ADDED, "com.example.unknown", null, null);
		// CLEAR_NOTICE without data must not throw.
		new RenlaraStateReceiver().onReceive(context, new Intent("com.renlara.sdk.action.CLEAR_NOTICE"));
		receive("com.renlara.sdk.action.STATE_CHANGE", "com.example.unknown", "com.renlara.extra.install.app",
				context.getPackageName());
		// The toast comes from the install request, as no saved app matches the unknown package.
		assertEquals("找不到已安装的应用程序。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Waits up to 2 s so a late type 500 event would still be caught.
		pump(2000, () -> receivedEvent(500));
		assertFalse(receivedEvent(500));
	}

	// P7
	@Test
	public void unbilledEventsWaitForABilledOneOrDestroy() throws Exception {
		init();
		// Both startup events must arrive before the clear, or they would be counted with this
		// test's events.
		pump(5000, () -> receivedEvent(100) && receivedEvent(102));
		received.clear();
		// The last argument is 0 here and 1 for the click; the event sent with 0 stays queued
		// until the one sent with 1 goes out, which carries both.
		AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_SCREEN_OPEN.code), 0);
		pump(1000, () -> !received.isEmpty());
		assertTrue("an unbilled event was sent alone", received.isEmpty());
		AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_CLICK.code, "t"), 1);
		pump(5000, () -> received.size() == 2);
		assertEquals(2, received.size());
		AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_SCREEN_CLOSED.code), 0);
		// destroy sends what is still queued; event(800) then waits for type 800 and fails if it
		// never arrives.
		RenlaraPopupAd.destroy(context);
		event(800);
	}

	@Test
	public void failedBatchIsRetriedThenKeptAndResentOnTheNextInit() throws Exception {
		init();
		pump(5000, () -> receivedEvent(100) && receivedEvent(102));
		int[] tries = new int[1];
		// Every batch now fails with result 8, counting each attempt.
		server.on(103, (client, body) -> {
			tries[0]++;
			throw new AdServer.Fail(8);
		});
		AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_CLICK.code, "kept"), 1);
		pump(20000, () -> tries[0] == 3);
		// Another 500 ms with no fourth attempt shows retries stop at three.
		pump(500, () -> false);
		assertEquals(3, tries[0]);
		// The failed event is saved under com.renlara.report for a later session.
		assertEquals("kept", new SharedPreferencesStorage().loadList(context, "com.renlara.report", AdEvent.class)
				.get(0).adToken);

		// This handler records and accepts batches without calling the server's own handler.
		server.on(103, (client, body) -> {
			for (JsonElement e : body.getAsJsonArray("list")) {
				received.add(e.getAsJsonObject());
			}
			return "";
		});
		// Clears the ReportQueue singleton as reset does, so loadReports runs on a new queue that
		// reads the saved batch back.
		Field instance = ReportQueue.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ReportQueue.getInstance().loadReports(context);
		pump(5000, () -> receivedEvent(300));
		assertEquals("kept", event(300).get("ad_token").getAsString());
		// a batch the server took is not sent again
		pump(6000, () -> false);
		assertEquals(1, received.stream().filter(e -> e.get("event_type").getAsInt() == 300).count());
	}

	@Test
	public void batchKeptWithoutNetworkIsSentWhenItComesBack() throws Exception {
		init();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is kept so it can be restored later.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// A disconnected mobile network makes the SDK keep the batch instead of sending it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		received.clear();
		AdEventReporter.reportEvent(context, new AdEvent(EventType.AD_CLICK.code, "offline"), 1);
		pump(1000, () -> false);
		assertFalse(receivedEvent(300));
		shadowOf(cm).setActiveNetworkInfo(connected);
		// The connectivity broadcast, with the network back, sends the kept batch.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("offline", event(300).get("ad_token").getAsString());
	}
}
