package com.renlara.sdk.other;

class AdLoadCallback extends RequestCallback<AdList> {

    final PopupAdTaskCallback owner;

    AdLoadCallback(PopupAdTaskCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(AdList ads, RequestInfo info, Object params) {
        if (owner.popup.adDetail != null && owner.popup.adDetail.adBitmap != null) {
            owner.popup.onAdDisplayed();
        } else {
            owner.popup.setDisplayDuration(15000);
        }
        owner.popup.scheduleClose();
    }

    @Override
    public Object loadInBackground(AdList ads, RequestInfo info) {
        if (ads != null && !ads.ads.isEmpty()) {
            owner.popup.adDetail = ads.ads.remove(0);
            ReportItem item = new ReportItem(ReportEvent.AD_FETCHED.value, owner.popup.adDetail.adToken);
            ReportSender.send(owner.popup.getContext(), item, owner.popup.adDetail.adBillingMode.intValue());
            SettingsManager.getInstance().setTaskStatus(owner.popup.adDetail.taskId, false);

            owner.popup.adDetail.iconBitmap = IconLoader.getInstance().load(owner.popup.adDetail.appIconUrl, true);
            owner.popup.adDetail.adBitmap = IconLoader.getInstance().load(owner.popup.adDetail.pictureUrl, true);
            AdLogger.debug(this, "startLoadAd() mDisplayDuration=" + owner.popup.displayDuration);
            owner.popup.setDisplayDuration(owner.popup.adDetail.effectiveAdDuration.intValue() * 1000);
            // set report
            if (owner.popup.adDetail.adBitmap != null) {
                ReportItem re = new ReportItem(ReportEvent.AD_RES_DOWNLOADED.value, owner.popup.adDetail.adToken);
                ReportSender.send(owner.popup.getContext(), re, owner.popup.adDetail.adBillingMode.intValue());
            }

        } else {
            owner.popup.setDisplayDuration(15000);
        }
        return null;
    }

    @Override
    public void onLoadError(AdList data, RequestInfo info, ResponseInfo httpInfo) {
        owner.popup.setDisplayDuration(15000);
        owner.popup.scheduleClose();
    }

    @Override
    public void onFailure(Exception cause) {
        owner.popup.setDisplayDuration(15000);
        owner.popup.scheduleClose();
    }
}
