/*
 * Background job that takes every stored event out of ReportQueue, clears and saves the emptied
 * list, and sends the events as one new batch. Holding the queue's monitor keeps restoreBatch from
 * adding events between the copy and the clear.
 */
package com.renlara.sdk.other;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class ResumeReportTask extends AbstractTaskHandler {
    /*package*/ final ReportQueue owner;
    private final Context context;

    ResumeReportTask(ReportQueue owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public Object execute(Object... params) {
        synchronized (owner) {
            List<AdEvent> list = new ArrayList<AdEvent>(owner.reports);
            owner.reports.clear();
            owner.saveReports(context);
            if (list.size() > 0) {
                EventReportRequest batch = new EventReportRequest();
                batch.events = list;
                owner.sendReport(0, context, batch);
            }
        }
        return null;
    }
}
