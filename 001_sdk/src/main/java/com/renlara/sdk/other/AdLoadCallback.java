/*
 * Receives the result of an ad fetch for a popup and sets up its next display cycle. onProcess
 * takes the first ad off the fetched list, reports it, loads its icon and picture, and sets the
 * display duration. onReceive then shows the ad if its picture loaded and restarts the popup
 * countdown. Empty lists, errors and exceptions all fall back to a 15000 ms duration and restart
 * the countdown, so the cycle keeps running.
 */
package com.renlara.sdk.other;

class AdLoadCallback extends ResultCallback<AdRequest> {

    final PopupAdTaskCallback owner;

    AdLoadCallback(PopupAdTaskCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(AdRequest ads, Response info, Object result) {
        if (owner.popup.adDetail != null && owner.popup.adDetail.adBitmap != null) {
            owner.popup.onAdDisplayed();
        } else {
            owner.popup.setDisplayDuration(15000);
        }
        owner.popup.restartCountdown();
    }

    @Override
    public Object onProcess(AdRequest ads, Response info) {
        if (ads != null && !ads.ads.isEmpty()) {
            // remove(0) takes the ad out of the fetched list, so the same entry is not handed out
            // again from that list.
            owner.popup.adDetail = ads.ads.remove(0);
            AdEvent item = new AdEvent(EventType.AD_FETCHED.code, owner.popup.adDetail.adToken);
            AdEventReporter.reportEvent(owner.popup.getContext(), item, owner.popup.adDetail.adBillingMode);
            ConfigHolder.getInstance().setTaskStatus(owner.popup.adDetail.taskId, false);

            owner.popup.adDetail.iconBitmap = BitmapCacheManager.getInstance().load(owner.popup.adDetail.appIconUrl, true);
            owner.popup.adDetail.adBitmap = BitmapCacheManager.getInstance().load(owner.popup.adDetail.pictureUrl, true);
            Logger.verbose(this, "startLoadAd() mDisplayDuration=" + owner.popup.displayDuration);
            // effectiveAdDuration is in seconds, so 8 becomes 8000 ms; the log line above prints
            // the value before it is replaced here.
            owner.popup.setDisplayDuration(owner.popup.adDetail.effectiveAdDuration.intValue() * 1000);
            // set report
            if (owner.popup.adDetail.adBitmap != null) {
                AdEvent re = new AdEvent(EventType.AD_RES_DOWNLOADED.code, owner.popup.adDetail.adToken);
                AdEventReporter.reportEvent(owner.popup.getContext(), re, owner.popup.adDetail.adBillingMode);
            }

        } else {
            owner.popup.setDisplayDuration(15000);
        }
        return null;
    }

    @Override
    public void onError(AdRequest data, Response info, ResultCode code) {
        owner.popup.setDisplayDuration(15000);
        owner.popup.restartCountdown();
    }

    @Override
    public void onException(Exception cause) {
        owner.popup.setDisplayDuration(15000);
        owner.popup.restartCountdown();
    }
}
