/*
 * Shows a scrolling list of offers, one row per ad, each with a button that starts its download
 * through DownloadController. onCreate first draws the list saved in ConfigManager, then runs an
 * OfferTask. On success that task saves the raw response body and draws the list again, so the
 * saved copy follows the last good fetch. A broadcast receiver finishes the activity on the close
 * action, and onDestroy reports the close event with how long the screen was open.
 */
package com.renlara.sdk.offerwalllibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlara.sdk.offerwalllibrary.manager.DownloadController;
import com.renlara.sdk.offerwalllibrary.manager.EventReportManager;
import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.AdRequest;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.JsonUtil;
import com.renlara.sdk.other.OfferTask;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.TrackEvent;

/**
 * The offer wall: lists the offers of the offer wall's data source (the cached list first, then
 * the server's), each with a button that downloads it; reports 700 on open and 800 on close and
 * closes on com.renlara.offerwall.action.close.
 */
public class OfferWallActivity extends Activity {

	private LinearLayout list;
	/**
	 * Wall-clock milliseconds at onCreate; onDestroy subtracts it to get the reported duration.
	 */
	private long openTime;

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		// Unregistered in onDestroy; the two calls must stay paired or the receiver leaks with the
		// activity.
		registerReceiver(closeReceiver, new IntentFilter("com.renlara.offerwall.action.close"));

		openTime = System.currentTimeMillis();
		EventReportManager.getInstance().addEvent(new AdEvent(TrackEvent.AD_SCREEN_OPEN.code));

		String cached = ConfigManager.getInstance().readOfferwallDataSource();
		// On a first run nothing is cached, so the list stays empty until the fetch succeeds.
		if (!TextUtils.isEmpty(cached)) {
			showOffers(JsonUtil.fromJson(cached, AdRequest.class));
		}
		OfferTask task = new OfferTask();
		task.setHandler(new ResponseHandler<AdRequest>() {
			@Override
			public void onSuccess(AdRequest data, Response response, Object result) {
				// Saves the undecoded body rather than data, so the next open parses it back into
				// an AdRequest with JsonUtil.
				ConfigManager.getInstance().saveOfferwallDataSource(response.getBody());
				showOffers(data);
			}
		});
		task.execute();
	}

	private void showOffers(AdRequest data) {
		// Clearing first lets the fresh list replace the cached one instead of being appended to
		// it.
		list.removeAllViews();
		if (data == null || data.ads == null)
			return;
		for (final AdItem item : data.ads) {
			LinearLayout row = new LinearLayout(this);
			TextView name = new TextView(this);
			name.setText(item.appName + (item.adWords == null ? "" : "  " + item.adWords));
			// Zero width with weight 1 makes the label take all the space the button leaves.
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button download = new Button(this);
			download.setText("下载");
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadController.getInstance().startDownload(OfferWallActivity.this, item);
				}
			});
			row.addView(download);
			list.addView(row);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		AdEvent event = new AdEvent(TrackEvent.AD_SCREEN_CLOSED.code);
		// Duration in milliseconds; a screen opened at 10000 and closed at 25000 reports 15000.
		event.putParam("duration", System.currentTimeMillis() - openTime);
		EventReportManager.getInstance().addEvent(event);
		super.onDestroy();
	}
}
