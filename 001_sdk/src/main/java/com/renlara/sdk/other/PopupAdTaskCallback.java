package com.renlara.sdk.other;

class PopupAdTaskCallback extends TaskHandler {

    final PopupAdView popup;

    PopupAdTaskCallback(PopupAdView parent) {
        popup = parent;
    }

    @Override
    public void clearPending() {
        popup.actionPending = false;
    }

    @Override
    public Object runTask(Object... params) {
        return null;
    }

    @Override
    public void onTaskFinished(Object result,String type) {
        if (popup.adDetail != null) {
            int actual = (int) (System.currentTimeMillis() - popup.shownAt + popup.elapsedDuration);
            popup.elapsedDuration = 0;
            ReportItem item = new ReportItem(ReportEvent.AD_DISPLAY_END.value, popup.adDetail.adToken);
            item.addParam("duration", actual >= 0 ? actual : 0);
            ReportSender.send(popup.getContext(), item,popup.adDetail.adBillingMode.intValue());
            SettingsManager.getInstance().setTaskStatus(popup.adDetail.taskId, true);
        }
        fetchAd(); // 刷新广告
    }

    private synchronized void fetchAd() {
        AdFetcher.getInstance().loadAds(popup.getContext(), new AdLoadCallback(this));
    }
}
