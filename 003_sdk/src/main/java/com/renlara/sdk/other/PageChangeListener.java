package com.renlara.sdk.other;

import com.renlara.sdk.ui.OnPageChangeListener;

class PageChangeListener implements OnPageChangeListener {

    final HorizontalAdView horizontal;

    PageChangeListener(HorizontalAdView view) {
        this.horizontal = view;
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Saves the left ad's shown time for the detach report. An empty new slot is loaded at
        // once. A filled one is shown with its own duration, given in seconds and turned into ms,
        // so 10 becomes 10000.
        if (this.horizontal.owner.currentIndex != pageIndex) {
            // Remember how long the previous ad was shown before switching pages
            AdRecord previousAd = this.horizontal.owner.ads.get(this.horizontal.owner.currentIndex);
            if (previousAd != null) {
                previousAd.displayDuration = System.currentTimeMillis() - this.horizontal.owner.lastTickTime + this.horizontal.owner.elapsedMillis;
            }
            this.horizontal.owner.elapsedMillis = 0;
            this.horizontal.owner.currentIndex = pageIndex;
            AdRecord ad = this.horizontal.owner.ads.get(pageIndex);
            this.horizontal.owner.refreshTask.cancel(AdPopupView.TASK_TAG);
            if (ad == null) {
                this.horizontal.owner.refreshTask.execute(AdPopupView.TASK_TAG, pageIndex);
            } else {
                this.horizontal.owner.lastTickTime = System.currentTimeMillis();
                this.horizontal.owner.elapsedMillis = 0;
                this.horizontal.bindAd(pageIndex);
                this.horizontal.owner.setDisplayInterval(ad.effectiveAdDuration.intValue() * 1000);
                this.horizontal.owner.scheduleNext();
            }
            this.horizontal.selectIndicator(pageIndex);
        }
    }
}
