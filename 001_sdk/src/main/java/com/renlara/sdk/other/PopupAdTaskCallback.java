/*
 * Runs at the end of each popup display cycle. onPrepare clears closedByUser, and onResult reports
 * how long the ad was shown, marks its task, then fetches the next ad through AdLoadCallback.
 */
package com.renlara.sdk.other;

class PopupAdTaskCallback extends TaskRunner {

    final PopupAdView popup;

    PopupAdTaskCallback(PopupAdView parent) {
        popup = parent;
    }

    @Override
    public void onPrepare() {
        popup.closedByUser = false;
    }

    @Override
    public Object doInBackground(Object... params) {
        return null;
    }

    @Override
    public void onResult(Object result,String key) {
        if (popup.adDetail != null) {
            // An ad shown 4000 ms ago with 1000 ms carried in elapsedTime gives 5000; a negative
            // result is reported as 0.
            int actual = (int) (System.currentTimeMillis() - popup.lastShownTime + popup.elapsedTime);
            popup.elapsedTime = 0;
            AdEvent item = new AdEvent(EventType.AD_DISPLAY_END.code, popup.adDetail.adToken);
            item.addParam("duration", actual >= 0 ? actual : 0);
            AdEventReporter.reportEvent(popup.getContext(), item, popup.adDetail.adBillingMode);
            ConfigHolder.getInstance().setTaskStatus(popup.adDetail.taskId, true);
        }
        fetchAd(); // 刷新广告
    }

    private synchronized void fetchAd() {
        AdPrefetcher.getInstance().fetchAd(popup.getContext(), new AdLoadCallback(this));
    }
}
