/*
 * Keeps one banner controller per activity in a static map; getInstance creates it and onStop
 * removes it. The constructor posts load to the decor view. load first shows the first ad of the
 * locally saved banner data, then asks AdPrefetcher for fresh data, which it saves and shows. show
 * fills one bottom TextView and logs a display-start event. endDisplay logs the matching
 * display-end event with the elapsed milliseconds, so every start is closed when the ad changes or
 * the activity stops. A click logs a click event and starts the download of the ad on screen.
 */
package com.renlara.sdk.smartbannerlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlara.sdk.other.AdItem;
import com.renlara.sdk.other.AdRequest;
import com.renlara.sdk.other.AdPrefetcher;
import com.renlara.sdk.other.BitmapCacheManager;
import com.renlara.sdk.other.JsonUtil;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ConfigHolder;
import com.renlara.sdk.smartbannerlibrary.manager.AppDownloadManager;
import com.renlara.sdk.smartbannerlibrary.manager.EventFactory;
import com.renlara.sdk.smartbannerlibrary.manager.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The smart banner of one activity: a strip at the bottom of its content with the first ad of the
 * banner data (the saved data at once, then the server's), its icon and name. A click downloads
 * the ad's app.
 */
public class SmartBannerController implements View.OnClickListener {

    /** Each started activity's own controller, until its onStop. */
    private static final Map<Activity, SmartBannerController> instances = new HashMap<Activity, SmartBannerController>();

    /**
     * Synchronized on the class, like the removal in onStop, so two callers for the same activity
     * get the same controller. A call made after onStop creates a fresh controller.
     */
    public static synchronized SmartBannerController getInstance(Activity activity) {
        SmartBannerController controller = instances.get(activity);
        if (controller == null) {
            controller = new SmartBannerController(activity);
            instances.put(activity, controller);
        }
        return controller;
    }

    private final Activity activity;
    private String channel;
    private boolean stopped;
    private TextView bannerView;
    private AdItem shownAd;
    private long shownAt;

    private SmartBannerController(Activity activity) {
        this.activity = activity;
        // Posted: AdSessionManager initialises the SDK right after creating the controller
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Sets stopped before anything else, so a pending load or a late server answer reaching show
     * does nothing afterwards. It then ends the current display so its end event is logged, and
     * detaches the banner view.
     */
    public void onStop() {
        stopped = true;
        endDisplay();
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        synchronized (SmartBannerController.class) {
            // Removes the entry only while it still maps to this controller, so a stale controller
            // stopping late cannot drop a newer one registered for the same activity.
            if (instances.get(activity) == this) {
                instances.remove(activity);
            }
        }
    }

    /**
     * The posted run can arrive after onStop, so it checks stopped before doing any work.
     */
    private void load() {
        if (stopped) {
            return;
        }
        // Saved data is parsed with download false, so no icon is fetched on this path. Empty data
        // or no ads gives null, and show returns at once.
        show(firstAd(ConfigHolder.getInstance().loadSmartBannerData(), false));
        AdPrefetcher.getInstance().fetchAd(activity, 2, new ResponseHandler<AdRequest>() {
            @Override
            public Object parseResponse(AdRequest data, Response response) {
                // Parses with download true, so the icon is fetched here and the ad that onSuccess
                // receives already carries its bitmap.
                return firstAd(response.getBody(), true);
            }

            @Override
            public void onSuccess(AdRequest data, Response response, Object ad) {
                // The raw body is stored so the next load can show this ad straight away, before
                // the server answers.
                ConfigHolder.getInstance().saveSmartBannerData(response.getBody());
                show((AdItem) ad);
            }
        });
    }

    /** The first ad of the banner data, with its icon (downloaded when download is true). */
    private static AdItem firstAd(String data, boolean download) {
        // Returns null for empty data, a null parse result, or a missing or empty ad list. show
        // ignores null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        AdRequest ads = JsonUtil.fromJson(data, AdRequest.class);
        if (ads == null || ads.ads == null || ads.ads.isEmpty()) {
            return null;
        }
        AdItem ad = ads.ads.get(0);
        // Stores the bitmap on the parsed ad object itself, so show can build the drawable from
        // it.
        ad.iconBitmap = BitmapCacheManager.getInstance().loadBitmap(ad.appIconUrl, download);
        return ad;
    }

    private void show(AdItem ad) {
        // When AdItem.equals reports the new ad equal to the one shown, for example the server's
        // first ad matching the saved one, the banner is left alone and no second start event is
        // logged.
        if (stopped || ad == null || ad.equals(shownAd)) {
            return;
        }
        // Closes the previous display first, so its end event carries only the time that ad was
        // actually on screen.
        endDisplay();
        // The view is created and added only once, full width at the bottom of
        // android.R.id.content; later ads reuse it.
        if (bannerView == null) {
            bannerView = new TextView(activity);
            bannerView.setBackgroundColor(0xff263238);
            bannerView.setTextColor(Color.WHITE);
            bannerView.setGravity(Gravity.CENTER_VERTICAL);
            bannerView.setPadding(16, 16, 16, 16);
            bannerView.setCompoundDrawablePadding(16);
            bannerView.setOnClickListener(this);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bannerView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Shows the name alone, or the name and the ad words on a second line. For example, name
        // "Game" with words "Free" gives "Game", a line break, then "Free".
        bannerView.setText(TextUtils.isEmpty(ad.adWords) ? ad.appName : ad.appName + "\n" + ad.adWords);
        // A null bitmap clears the left drawable, so the previous ad's icon does not remain on
        // screen.
        bannerView.setCompoundDrawablesWithIntrinsicBounds(ad.iconBitmap == null ? null
                : new BitmapDrawable(activity.getResources(), ad.iconBitmap), null, null, null);
        // shownAd and shownAt are set together for endDisplay. For example, an ad shown at 10000
        // ms and ended at 13500 ms logs a duration of 3500.
        shownAd = ad;
        shownAt = System.currentTimeMillis();
        EventManager.getInstance().addEvent(EventFactory.adDisplayStartEvent(ad));
    }

    /**
     * Clears shownAd after logging, so a second call, such as onStop after a show, logs no
     * duplicate end event.
     */
    private void endDisplay() {
        if (shownAd != null) {
            EventManager.getInstance().addEvent(
                    EventFactory.adDisplayEndEvent(shownAd, System.currentTimeMillis() - shownAt));
            shownAd = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Does nothing when no ad is shown, for example after onStop's endDisplay has run.
        if (shownAd != null) {
            EventManager.getInstance().addEvent(EventFactory.adClickEvent(shownAd));
            AppDownloadManager.getInstance().startDownload(activity, shownAd);
        }
    }
}
