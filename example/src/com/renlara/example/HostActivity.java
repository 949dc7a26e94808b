/*
 * An example launcher activity. onCreate sets the platform id, initialises the popup SDK and
 * offers buttons to open, close or embed the popup. onStart and onStop are forwarded to
 * AdSessionManager, and onDestroy destroys the SDK. Every call and callback is printed through
 * print, which the Robolectric runs also use.
 */
package com.renlara.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlara.sdk.RenlaraPopupAd;
import com.renlara.sdk.RenlaraPopupAdListener;
import com.renlara.sdk.smartbannerlibrary.manager.AdSessionManager;

/**
 * Example host app: a launcher Activity that uses the popup ads the way an app does. Every SDK
 * call and what it returned is printed.
 */
public class HostActivity extends Activity {
	private LinearLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform id is set before init, so init sees it.
		RenlaraPopupAd.setPlatformId("demo-platform");
		RenlaraPopupAd.init(this);
		print("init(this)", "done");
		RenlaraPopupAd.setCloseableOnBackPressd(true);
		RenlaraPopupAd.setOnCloseListener(listener("popup closed"));

		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(button("打开弹屏", v -> openPopup()));
		root.addView(button("关闭弹屏", v -> closePopup()));
		root.addView(button("嵌入弹屏", v -> embedPopup()));
		setContentView(root);
	}

	public void openPopup() {
		RenlaraPopupAd.open(this, listener("open"));
	}

	public void closePopup() {
		RenlaraPopupAd.close(this);
		print("close(this)", "broadcast sent");
	}

	public View embedPopup() {
		View view = RenlaraPopupAd.getPopupView(this);
		// A null view means the ad switch is off; in that case nothing is added to the layout.
		print("getPopupView(this)", view == null ? "null (ad switch off)" : view.getClass().getName());
		if (view != null) {
			root.addView(view);
		}
		return view;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdSessionManager.getInstance().onActivityStart(this);
		print("AdSessionManager.onActivityStart(this)", "done");
	}

	@Override
	protected void onStop() {
		// Forwarded before super.onStop, while onStart forwards after super.onStart.
		AdSessionManager.getInstance().onActivityStop(this);
		print("AdSessionManager.onActivityStop(this)", "done");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		RenlaraPopupAd.destroy(this);
		print("destroy(this)", "done");
		super.onDestroy();
	}

	private Button button(String text, View.OnClickListener onClick) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(onClick);
		return button;
	}

	/**
	 * Builds a listener that labels each callback with the call's name. For example, label "open"
	 * with error 3 prints "[host] open -> onError(3, msg)".
	 */
	private static RenlaraPopupAdListener listener(final String call) {
		return new RenlaraPopupAdListener() {
			@Override
			public void onSucceed() {
				print(call, "onSucceed()");
			}

			@Override
			public void onError(int errorCode, String message) {
				print(call, "onError(" + errorCode + ", " + message + ")");
			}
		};
	}

	/**
	 * Prints to standard output with a "[host]" prefix. For example, print("init(this)", "done")
	 * prints "[host] init(this) -> done".
	 */
	static void print(String call, String result) {
		System.out.println("[host] " + call + " -> " + result);
	}
}
