package com.renlara.sdk.other;

/**
 * Delayed job that ends the slot's current ad and loads a replacement. Every cancel and schedule
 * uses AdPopupView.TASK_TAG.
 */
class RefreshTask extends DelayedTask {

    final AdPopupView popup;

    RefreshTask(AdPopupView view) {
        this.popup = view;
    }

    @Override
    public void onStop() {
        // Clearing the flag lets resumeDisplay go back to scheduling the remaining display time.
        this.popup.refreshPending = false;
    }

    // Extracts the ad slot index from the task arguments
    @Override
    public Object parseIndex(Object... args) {
        // A missing or unparsable argument falls back to slot 0.
        int index = 0;
        try {
            if (args != null && args[0] != null) {
                index = Integer.parseInt(args[0].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.valueOf(index);
    }

    // Reports the end of the current ad in the slot and loads the next one into it
    @Override
    public void executeTask(Object index, String action) {
        int adIndex = Integer.parseInt(index.toString());
        AdRecord adRecord = this.popup.ads.get(adIndex);
        if (adRecord != null) {
            int duration = (int) (System.currentTimeMillis() - this.popup.lastTickTime + this.popup.elapsedMillis);
            this.popup.elapsedMillis = 0;
            AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_DISPLAY_END.code), adRecord.adToken);
            request.put("duration", duration < 0 ? 0 : duration);
            EventReporter.report(this.popup.getContext(), request, adRecord.adBillingMode.intValue());
            RenlaraCore.getInstance().addPopupEntry(adRecord.taskId, true);
        }
        // A cached ad is used first. The network is used only when the cache is empty or the
        // cached ad has no picture.
        AdRecord adRecord2 = AdCache.getInstance().poll(this.popup.getContext());
        if (adRecord2 == null || adRecord2.adBitmap == null) {
            fetchAd(adIndex);
            return;
        }
        this.popup.ads.set(adIndex, adRecord2);
        // Only the slot on screen changes the interval and reschedules. A background slot is just
        // refilled.
        if (adIndex == this.popup.currentIndex) {
            this.popup.setDisplayInterval(adRecord2.effectiveAdDuration.intValue() * 1000);
            this.popup.scheduleNext();
        }
        this.popup.startDisplay(adIndex);
    }

    private synchronized void fetchAd(int adIndex) {
        AdFetcher.getInstance().fetch(this.popup.getContext(), new AdFetchCallback(this, adIndex));
    }
}
