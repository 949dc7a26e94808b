/*
 * Handles the outcome of one report batch for ReportQueue. Success does nothing, and a server
 * error goes through retryReport. A retryable or network exception puts the batch back into stored
 * reports to wait for the network, while any other exception also retries.
 */
package com.renlara.sdk.other;

import android.content.Context;

class ReportCallback extends ResultCallback<Void> {
    /*package*/ final ReportQueue owner;
    private final Context context;
    private final EventReportRequest batch;

    ReportCallback(ReportQueue owner, Context context, EventReportRequest batch) {
        this.owner = owner;
        this.context = context;
        this.batch = batch;
    }

    @Override
    public void onReceive(Void data, Response info, Object result) {
    }

    @Override
    public void onError(Void data, Response info, ResultCode code) {
        owner.retryReport(context, batch);
    }

    @Override
    public void onException(Exception e) {
        if (e instanceof RetryableException) {
            owner.restoreBatch(context, batch);
        } else if (e instanceof NetworkException) {
            owner.restoreBatch(context, batch);
        } else {
            owner.retryReport(context, batch);
        }
    }

}
