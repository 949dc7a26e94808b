package com.renlara.sdk.other;

/**
 * Fills one slot from a network fetch. Every path ends in scheduleNext, so rotation keeps going.
 * On any failure the next try comes after 15000 ms.
 */
class AdFetchCallback extends AsyncCallback<AdBatch> {

    private final int slot;
    final RefreshTask task;

    AdFetchCallback(RefreshTask task, int slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public void onResult(AdBatch result, RequestContext3 context, Object extra) {
        AdRecord adRecord = (AdRecord) extra;
        // No ad, or no picture: the slot keeps its old content.
        if (adRecord == null || adRecord.adBitmap == null) {
            this.task.popup.setDisplayInterval(15000);
        } else {
            this.task.popup.ads.set(this.slot, adRecord);
            this.task.popup.setDisplayInterval(adRecord.effectiveAdDuration.intValue() * 1000);
            this.task.popup.startDisplay(this.slot);
        }
        // scheduleTask targets the owner's currentIndex, which may not be this slot.
        this.task.popup.scheduleNext();
    }

    // Takes the first fetched ad, reports it and downloads its images
    @Override
    public Object fetchInBackground(AdBatch result, RequestContext3 context) {
        AdRecord adRecord = null;
        if (result == null || result.items.isEmpty()) {
            this.task.popup.setDisplayInterval(15000);
        } else {
            // Only the first item of the batch is used, and it is removed from the batch.
            adRecord = result.items.remove(0);
            AdEventRequest request = new AdEventRequest(Integer.valueOf(AdEventType.AD_FETCHED.code), adRecord.adToken);
            EventReporter.report(this.task.popup.getContext(), request, adRecord.adBillingMode.intValue());
            RenlaraCore.getInstance().addPopupEntry(adRecord.taskId, false);
            // An ad whose picture failed to load is still reported as fetched. It gets no download
            // event and onResult does not display it.
            adRecord.iconBitmap = ImageLoader.getInstance().load(adRecord.appIconUrl, true);
            adRecord.adBitmap = ImageLoader.getInstance().load(adRecord.pictureUrl, true);
            if (adRecord.adBitmap != null) {
                AdEventRequest request2 = new AdEventRequest(Integer.valueOf(AdEventType.AD_RES_DOWNLOADED.code), adRecord.adToken);
                EventReporter.report(this.task.popup.getContext(), request2, adRecord.adBillingMode.intValue());
            }
        }
        return adRecord;
    }

    @Override
    public void onFailure(AdBatch result, RequestContext3 context, ErrorInfo error) {
        this.task.popup.setDisplayInterval(15000);
        this.task.popup.scheduleNext();
    }

    @Override
    public void onError(Exception e) {
        this.task.popup.setDisplayInterval(15000);
        this.task.popup.scheduleNext();
    }
}
