package com.renlara.sdk.other;

import android.content.Context;

class ReportCallback extends RequestCallback<Void> {
    /*package*/ final ReportQueue owner;
    private final Context context;
    private final ReportBatch batch;

    ReportCallback(ReportQueue owner, Context context, ReportBatch batch) {
        this.owner = owner;
        this.context = context;
        this.batch = batch;
    }

    @Override
    public void onProgress(Void data, RequestInfo info, Object progress) {
    }

    @Override
    public void onSuccess(Void data, RequestInfo info, ResponseInfo extra) {
        owner.retryReport(context, batch);
    }

    @Override
    public void onError(Exception e) {
        if (e instanceof RetryableException) {
            owner.restoreBatch(context, batch);
        } else if (e instanceof NetworkException) {
            owner.restoreBatch(context, batch);
        } else {
            owner.retryReport(context, batch);
        }
    }

}
