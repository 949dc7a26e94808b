package com.renlara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.sdk.RenlaraPopupActivity;
import com.renlara.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the example host app under Robolectric against the stand-in ad server (README: "Run the
 * example"): init, open the popup, wait for its ads, save a screenshot, click the ad's download
 * button, embed the popup view, close it and destroy the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostAppRun {

	@Test
	public void run() throws Exception {
		AdServer.start();
		// free space on the device's storage, for the APK download
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		HostActivity app = host.get();
		pump(3000, () -> false);

		// the smart banner that HostActivity.onStart asked for: shown at the bottom, a click downloads
		ViewGroup frame = app.findViewById(android.R.id.content);
		View banner = frame.getChildAt(frame.getChildCount() - 1);
		HostActivity.print("smart banner shows",
				banner instanceof TextView ? ((TextView) banner).getText().toString() : "nothing");
		screenshot(app.getWindow().getDecorView(), "target/banner-screenshot.png");
		banner.performClick();
		pump(15000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent bannerInstall = shadowOf(app).getNextStartedActivity();
		HostActivity.print("click on the smart banner",
				bannerInstall == null ? "no install offered" : "install offered: " + bannerInstall.getData());

		app.openPopup();
		Intent started = shadowOf(app).getNextStartedActivity();
		HostActivity.print("started activity", started == null ? "none" : started.getComponent().getClassName());
		ActivityController<RenlaraPopupActivity> popup = Robolectric
				.buildActivity(RenlaraPopupActivity.class, started).setup();
		View content = popup.get().getWindow().getDecorView();
		pump(10000, () -> content.findViewWithTag("tag_server_ad") != null);
		HostActivity.print("popup shows an ad", String.valueOf(content.findViewWithTag("tag_server_ad") != null));
		screenshot(content, "target/popup-screenshot.png");

		content.findViewById(110).performClick();
		pump(15000, () -> shadowOf(popup.get()).peekNextStartedActivity() != null);
		Intent install = shadowOf(popup.get()).getNextStartedActivity();
		HostActivity.print("last toast", ShadowToast.getTextOfLatestToast());
		HostActivity.print("click on the ad's download button",
				install == null ? "no install offered" : "install offered: " + install.getData());

		app.embedPopup();
		app.closePopup();
		pump(2000, () -> popup.get().isFinishing());
		HostActivity.print("popup activity finishing", String.valueOf(popup.get().isFinishing()));
		popup.pause().stop().destroy();
		host.pause().stop().destroy();
		pump(3000, () -> false);
	}

	/** Runs the main looper (and its clock) until the condition holds or the time is up. */
	static void pump(long millis, BooleanSupplier done) throws Exception {
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static void screenshot(View view, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HostActivity.print("screenshot", path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
