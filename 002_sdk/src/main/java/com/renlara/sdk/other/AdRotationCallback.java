/*
 * Background task that refreshes one ad slot of a PopupAdView. doInBackground turns its first
 * parameter into a slot index. onResult reports the end of display for the ad that slot held, then
 * refills the slot from AdManager's cache or, failing that, starts an asynchronous fetch whose
 * AdFetchCallback fills it later.
 */
package com.renlara.sdk.other;

class AdRotationCallback extends TaskRunner {

    final PopupAdView owner;

    AdRotationCallback(PopupAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepare() {
        owner.closedByUser = false;
    }

    @Override
    public Object doInBackground(Object... params) {
        int index = 0;
        try {
            // A null or non-numeric first parameter falls back to slot 0; an empty params array
            // throws inside the try and falls back the same way.
            if (params != null && params[0] != null) {
                index = Integer.parseInt(params[0].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return index;
    }

    @Override
    public void onResult(Object result, String callbackId) {
        int index = Integer.parseInt(result.toString());

        // Report the end of the previous ad's display in this slot.
        AdItem prevAd = owner.ads.get(index);
        if (prevAd != null) {
            // Shown time is the span since lastShownTime plus elapsedTime, clamped at zero: 4000
            // since last shown plus 3000 elapsed gives 7000.
            int duration = (int) (System.currentTimeMillis()
                    - owner.lastShownTime + owner.elapsedTime);
            owner.elapsedTime = 0;
            AdEvent endEvent = new AdEvent(
                    EventType.AD_DISPLAY_END.code, prevAd.adToken);
            endEvent.putParam("duration", duration < 0 ? 0 : duration);
            AdEventReporter.reportEvent(owner.getContext(), endEvent,
                    prevAd.adBillingMode);
            ConfigHolder.getInstance().updateTask(prevAd.taskId, true);
        }

        // Refill the slot from the cache, or fetch a new ad.
        AdItem nextAd = AdManager.getInstance().pollCachedAd(owner.getContext());
        if (nextAd != null && nextAd.adBitmap != null) {
            owner.ads.set(index, nextAd);
            // The countdown is reset only for the slot on screen; a slot in the background just
            // gets its new ad.
            if (index == owner.currentIndex) {
                owner.setDisplayDuration(nextAd.effectiveAdDuration * 1000);
                owner.restartCountdown();
            }
            owner.startDisplay(index);
        } else {
            fetchAdForSlot(index);
        }
    }

    private synchronized void fetchAdForSlot(final int slotIndex) {
        AdPrefetcher.getInstance().fetchAd(owner.getContext(),
                new AdFetchCallback(this, slotIndex));
    }
}
