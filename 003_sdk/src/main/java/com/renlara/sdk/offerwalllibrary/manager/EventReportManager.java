/*
 * Queues tracking events, sends them in batches through EventReportTask, and keeps failed batches
 * in a persisted list so they can be sent again. addEvent queues an event and may flush.
 * flushEvents hands a snapshot of the queue to ReportEventCallback, whose failure path calls
 * appendEvents. loadEvents reads the persisted list and, when it is non-empty, starts
 * ResumeReportTask to resend it. Registered listeners are told of every added, reported and failed
 * event.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.NetworkUtils;
import com.renlara.sdk.other.EventReportTask;
import com.renlara.sdk.other.SharedPreferencesStorage;
import com.renlara.sdk.other.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class EventReportManager {

	private static EventReportManager instance;

	private Vector<AdEvent> pendingEvents = new Vector<AdEvent>();
	/**
	 * Holds events from failed reports and mirrors them in shared preferences under the same key
	 * that loadEvents and saveEvents use. It is read and changed while holding this manager's
	 * monitor.
	 */
	List<AdEvent> savedEvents = new ArrayList<AdEvent>();

	List<EventReportListener> listeners = Collections.synchronizedList(new ArrayList<EventReportListener>());

	public static EventReportManager getInstance() {
		if (null == instance) {
			instance = new EventReportManager();
		}
		return instance;
	}

	private SharedPreferencesStorage store = new SharedPreferencesStorage();

	private EventReportManager() {
	}

	public void addListener(EventReportListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(EventReportListener l) {
		listeners.remove(l);
	}

	public void addEvent(AdEvent adEvent) {
		this.pendingEvents.add(adEvent);
		// A reportable event, or any event while Wi-Fi is connected, flushes the whole queue at
		// once. Otherwise the event waits for a later flush, such as the one in
		// OfferWallManager.onStop.
		if (adEvent.isReportable()
				|| NetworkUtils.isWifiConnected(ConfigManager
						.getInstance().getContext())) {
			flushEvents();
		}

		for (EventReportListener listener : listeners) {
			listener.onEventAdded(adEvent);
		}
	}

	public synchronized void flushEvents() {
		if (pendingEvents.size() > 0) {

			EventReportTask eventReportTask = new EventReportTask();
			// A copy is handed to the task before the queue is cleared, so events added later are
			// not in this batch; the queue's lock keeps addEvent out between the copy and the clear.
			synchronized (pendingEvents) {
				eventReportTask
						.setHandler(new ReportEventCallback(this,
								new ArrayList<AdEvent>(
										this.pendingEvents)));
				pendingEvents.clear();
			}
			eventReportTask.execute();
		}
	}

	synchronized void loadEvents() {
		savedEvents = this.store.loadList(ConfigManager
				.getInstance().getContext(),
				"com.renlara.offerwall.r",
				AdEvent.class);

		if (savedEvents.size() > 0) {
			scheduleResume();
		}
	}

	void refreshPendingEventTimes() {
		for (AdEvent event : pendingEvents) {
			event.refreshEventTime();
		}
	}

	void appendEvents(List<AdEvent> events) {
		synchronized (this) {
			// Walks the batch from its end and skips events already saved (by equals). For
			// example, for a batch a, b, c with b already saved, it appends c and then a.
			for (int i = events.size() - 1; i >= 0; i--) {
				AdEvent event = events.get(i);
				if (this.savedEvents.contains(event))
					continue;
				this.savedEvents.add(event);
			}
			saveEvents();
		}
	}

	private synchronized void scheduleResume() {
		ThreadManager.getInstance().startThread("resumeReportEvents", new ResumeReportTask(this), null);
	}

	final synchronized void saveEvents() {
		this.store.saveList(ConfigManager.getInstance()
				.getContext(),
				"com.renlara.offerwall.r",
				savedEvents);
	}
}
