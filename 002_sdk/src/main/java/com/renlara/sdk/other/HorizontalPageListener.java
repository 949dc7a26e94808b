/*
 * Reacts to a page change in HorizontalAdView's pager. It closes out the old slot's timing, then
 * either shows the new slot's ad or has owner.timer fill that slot first.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.ui.ResultListener;

class HorizontalPageListener implements ResultListener {

    final HorizontalAdView host;

    HorizontalPageListener(HorizontalAdView host) {
        this.host = host;
    }

    @Override
    public void onResult(int index) {
        // Landing on the same page again is ignored. The leaving ad's displayDuration is now minus
        // lastShownTime plus elapsedTime: 6000 since shown plus 2000 elapsed gives 8000.
        if (host.owner.currentIndex != index) {

            AdItem item = host.owner.ads.get(host.owner.currentIndex);
            if (item != null) {
                item.displayDuration = System.currentTimeMillis()
                        - host.owner.lastShownTime + host.owner.elapsedTime;
            }
            host.owner.elapsedTime = 0;
            host.owner.currentIndex = index;
            AdItem adItem = host.owner.ads.get(index);

            // Cancels any queued slot task before starting a new one or restarting the countdown.
            host.owner.timer.cancel(new String[] { "com.renlara.popup.task" });
            // An empty slot is filled by the background task first.
            if (adItem == null) {
                host.owner.timer.execute("com.renlara.popup.task",
                        new Object[] { index });
            } else {
                host.owner.lastShownTime = System.currentTimeMillis();
                host.owner.elapsedTime = 0;
                host.bindPage(index);
                host.owner.setDisplayDuration(adItem.effectiveAdDuration * 1000);
                host.owner.restartCountdown();
            }
            host.selectIndicator(index);
        }
    }
}
