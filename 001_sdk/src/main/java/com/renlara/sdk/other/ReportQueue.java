package com.renlara.sdk.other;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class ReportQueue extends BaseTask {
    private static ReportQueue instance;
    private JsonStore store;
    private List<ReportItem> pendingReports;
    List<ReportItem> reports;

    private ReportQueue() {
        store = new JsonStore();
        pendingReports = new ArrayList<ReportItem>();
        reports = new ArrayList<ReportItem>();
    }

    public synchronized static ReportQueue getInstance() {
        if (instance == null) {
            instance = new ReportQueue();
        }
        return instance;
    }

    synchronized void loadReports(Context ctx) {
        reports = store.load(ctx, "com.renlara.report", ReportItem.class);
        if (reports.size() > 0) {
            resumeReporting(ctx);
        }
    }

    public void addReport(ReportItem report) {
        if (!pendingReports.contains(report)) {
            pendingReports.add(report);
        }
    }

    public void flushReports(Context ctx) {
        if (pendingReports.size() > 0) {
            ReportBatch batch = new ReportBatch();
            synchronized (pendingReports) {
                batch.reports = new ArrayList<ReportItem>(pendingReports);
                pendingReports.clear();
            }
            sendReport(0, ctx, batch);
        }
    }

    void dispatchPending() {
        synchronized (pendingReports) {
            for (ReportItem report : pendingReports) {
                report.dispatch();
            }
        }
    }

    void sendReport(int delay, Context ctx, ReportBatch batch) {
        RequestTask task = new RequestTask((short) 103, (byte) 1);
        task.attachBatch(ctx, batch);
        send(ctx, task, delay, new ReportCallback(this, ctx, batch));
    }

    @Override
    protected void handleEvent(Object... params) {
        resumeReporting((Context) params[0]);
    }

    void restoreBatch(Context ctx, ReportBatch batch) {
        synchronized (reports) {
            for (int i = batch.reports.size() - 1; i >= 0; i--) {
                ReportItem item = batch.reports.get(i);
                if (!reports.contains(item)) {
                    reports.add(item);
                }
            }
            saveReports(ctx);
            notifyEvent(ctx);
        }
    }

    private synchronized void resumeReporting(Context ctx) {
        BackgroundQueue.getInstance().enqueue("resumeReport", new ResumeReportTask(this, ctx));
    }

    final synchronized void saveReports(Context ctx) {
        store.save(ctx, "com.renlara.report", reports);
    }

    void retryReport(Context ctx, ReportBatch batch) {
        batch.retryCount++;
        if (batch.retryCount < 3) {
            sendReport(5000, ctx, batch);
        } else {
            restoreBatch(ctx, batch);
        }
    }

}
