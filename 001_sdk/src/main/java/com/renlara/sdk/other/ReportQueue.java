/*
 * Batches ad events and sends them as packets of type 103, keeping failed events in a stored list
 * so they can be sent again. addReport collects events in memory, and flushReports moves them all
 * into one batch for sendReport. sendReport passes the batch to BaseTask.send with a
 * ReportCallback. Stored events are resent by ResumeReportTask when they are loaded or when the
 * network comes back.
 */
package com.renlara.sdk.other;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class ReportQueue extends BaseTask {
    private static ReportQueue instance;
    private SharedPreferencesStorage store;
    /**
     * In-memory events not yet sent, guarded by locking on the list itself.
     */
    private List<AdEvent> pendingReports;
    /**
     * Stored events that failed to send, guarded by this queue's monitor and drained by
     * ResumeReportTask.
     */
    List<AdEvent> reports;

    private ReportQueue() {
        store = new SharedPreferencesStorage();
        pendingReports = new ArrayList<AdEvent>();
        reports = new ArrayList<AdEvent>();
    }

    public synchronized static ReportQueue getInstance() {
        if (instance == null) {
            instance = new ReportQueue();
        }
        return instance;
    }

    synchronized void loadReports(Context ctx) {
        reports = store.load(ctx, "com.renlara.report", AdEvent.class);
        if (reports.size() > 0) {
            resumeReporting(ctx);
        }
    }

    public void addReport(AdEvent report) {
        synchronized (pendingReports) {
            // Events equal to one already waiting are dropped.
            if (!pendingReports.contains(report)) {
                pendingReports.add(report);
            }
        }
    }

    public void flushReports(Context ctx) {
        if (pendingReports.size() > 0) {
            EventReportRequest batch = new EventReportRequest();
            synchronized (pendingReports) {
                // Copying and clearing under one lock sends every waiting event exactly once;
                // events added afterwards go into the next batch.
                batch.events = new ArrayList<AdEvent>(pendingReports);
                pendingReports.clear();
            }
            sendReport(0, ctx, batch);
        }
    }

    void refreshPendingEventTimes() {
        synchronized (pendingReports) {
            for (AdEvent report : pendingReports) {
                report.refreshEventTime();
            }
        }
    }

    void sendReport(int delay, Context ctx, EventReportRequest batch) {
        RequestPacket packet = new RequestPacket((short) 103, (byte) 1);
        // Network state is refreshed on every send, including retries.
        batch.updateNetworkState(ctx);
        packet.setBody(batch);
        send(ctx, packet, delay, new ReportCallback(this, ctx, batch));
    }

    @Override
    protected void onNetworkRestored(Object... params) {
        resumeReporting((Context) params[0]);
    }

    void restoreBatch(Context ctx, EventReportRequest batch) {
        synchronized (this) {
            // Events already stored are skipped, then the list is saved so it survives a restart
            // before the network returns.
            for (int i = batch.events.size() - 1; i >= 0; i--) {
                AdEvent item = batch.events.get(i);
                if (!reports.contains(item)) {
                    reports.add(item);
                }
            }
            saveReports(ctx);
            waitForNetwork(ctx);
        }
    }

    private synchronized void resumeReporting(Context ctx) {
        BackgroundQueue.getInstance().enqueue("resumeReport", new ResumeReportTask(this, ctx));
    }

    final synchronized void saveReports(Context ctx) {
        store.save(ctx, "com.renlara.report", reports);
    }

    /**
     * The count starts at 0. After the first failure it is 1, and after the second it is 2, and
     * both resend with delay 5000. After the third failure it reaches 3 and the batch is stored
     * instead.
     */
    void retryReport(Context ctx, EventReportRequest batch) {
        batch.count++;
        if (batch.count < 3) {
            sendReport(5000, ctx, batch);
        } else {
            restoreBatch(ctx, batch);
        }
    }

}
