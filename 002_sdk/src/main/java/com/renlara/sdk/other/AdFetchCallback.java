/*
 * Handles one ad fetch for a single slot of the owner PopupAdView, reached as owner.owner.
 * onProcess takes the first ad from the request, reports it as fetched, marks its task and loads
 * its icon and picture. onReceive puts the ad in its slot and starts showing it, but only when the
 * picture loaded. Failures, errors and empty results set a 15000 duration and restart the
 * countdown, so rotation keeps going.
 */
package com.renlara.sdk.other;

class AdFetchCallback extends ResultCallback<AdRequest> {

    final AdRotationCallback owner;
    /**
     * Position in owner.owner.ads that a usable result replaces.
     */
    private final int        slotIndex;

    AdFetchCallback(AdRotationCallback owner, int slotIndex) {
        this.owner = owner;
        this.slotIndex = slotIndex;
    }

    @Override
    public void onReceive(AdRequest req, Response resp, Object result) {
        AdItem adItem = (AdItem) result;
        if (adItem != null && adItem.adBitmap != null) {
            owner.owner.ads.set(slotIndex, adItem);
            // effectiveAdDuration is multiplied by 1000 into the unit of the 15000 fallback, so an
            // ad with 8 gives 8000.
            owner.owner.setDisplayDuration(adItem.effectiveAdDuration * 1000);
            owner.owner.startDisplay(slotIndex);
        } else {
            owner.owner.setDisplayDuration(15000);
        }
        owner.owner.restartCountdown();
    }

    // Takes the first fetched ad, reports it and downloads its images
    @Override
    public Object onProcess(AdRequest req, Response resp) {
        AdItem adItem = null;
        if (req != null && !req.ads.isEmpty()) {
            // Removes the ad from req.ads, so the request's list shrinks by one on each call.
            adItem = req.ads.remove(0);
            AdEvent fetchEvent = new AdEvent(
                    EventType.AD_FETCHED.code, adItem.adToken);
            AdEventReporter.reportEvent(owner.owner.getContext(), fetchEvent,
                    adItem.adBillingMode);
            ConfigHolder.getInstance().updateTask(adItem.taskId, false);

            adItem.iconBitmap = BitmapCacheManager.getInstance().loadBitmap(
                    adItem.appIconUrl, true);
            adItem.adBitmap = BitmapCacheManager.getInstance().loadBitmap(
                    adItem.pictureUrl, true);
            // Only a loaded picture is reported as downloaded; without it onReceive leaves the
            // slot as it was.
            if (adItem.adBitmap != null) {
                AdEvent resEvent = new AdEvent(
                        EventType.AD_RES_DOWNLOADED.code, adItem.adToken);
                AdEventReporter.reportEvent(owner.owner.getContext(), resEvent,
                        adItem.adBillingMode);
            }

        } else {
            owner.owner.setDisplayDuration(15000);
        }

        return adItem;
    }

    @Override
    public void onError(AdRequest req, Response resp, ResultCode code) {
        owner.owner.setDisplayDuration(15000);
        owner.owner.restartCountdown();
    }

    @Override
    public void onException(Exception ex) {
        owner.owner.setDisplayDuration(15000);
        owner.owner.restartCountdown();
    }
}
