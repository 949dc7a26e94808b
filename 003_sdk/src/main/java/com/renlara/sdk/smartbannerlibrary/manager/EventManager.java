/*
 * Queues events, uploads them in batches and keeps failed uploads in storage. addEvent appends to
 * pendingEvents and uploads at once for valid events or on Wi-Fi; otherwise the queue waits for
 * the next flushEvents, such as the one in onActivityStop. Each flush hands a copy of the queue to
 * an EventUploadCallback. savedEvents is loaded at startup and, when non-empty, resent by a
 * ResumeReportTask on its own thread.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.NetworkUtils;
import com.renlara.sdk.other.SharedPreferencesStorage;
import com.renlara.sdk.other.ThreadManager;
import com.renlara.sdk.other.ApiRequest;
import com.renlara.sdk.other.ConfigHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class EventManager {
    
    private static EventManager instance;
    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    private SharedPreferencesStorage storage = new SharedPreferencesStorage(); 
    private Vector<AdEvent> pendingEvents = new Vector<AdEvent>(); 
    // Events whose upload failed, persisted until they can be sent again
    List<AdEvent> savedEvents = new ArrayList<AdEvent>(); 
    
    List<ManagerEventListener> listeners = Collections.synchronizedList(
                        new ArrayList<ManagerEventListener>());
    
    
    private EventManager() {
        
    }
    
    /**
     * Listeners hear of every event, whether it was sent at once or is still queued.
     */
    public void addEvent(AdEvent event) {
        
        pendingEvents.add(event);
        if (event.isValidEvent() || NetworkUtils.isWifiConnected(ConfigHolder.getInstance().getContext())) { 
            flushEvents();
        }
        for (ManagerEventListener listener : listeners) {
            listener.onEventAdded(event);
        }
    }
    
    public synchronized void flushEvents() {
        if (pendingEvents.size() > 0) {
            ApiRequest task = new ApiRequest();
            // the queue's lock keeps addEvent out between the copy and the clear
            synchronized (pendingEvents) {
                task.setCallback(new EventUploadCallback(this, new ArrayList<AdEvent>(pendingEvents)));
                pendingEvents.clear();
            }
            task.send();
        }
    }
    
    /**
     * Replaces savedEvents with what storage holds under the key saveEvents writes, and starts the
     * resend thread only when something was stored.
     */
    synchronized void loadSavedEvents() {
        savedEvents = storage.load(ConfigHolder.getInstance().getContext(), 
                    "com.renlara.smartbanner.r", AdEvent.class);
        if (savedEvents.size() > 0) {
            scheduleResume();
        }
    }

    
    void refreshPendingEventTimes() {
        
        for (AdEvent event : pendingEvents) {
            event.refreshEventTime();
        }
    }

    /**
     * Walks the failed batch from its end, adds each event not already saved (by equals), then
     * persists the whole list. For example, a batch [a, b] where b is saved adds only a.
     */
    void mergeFailedEvents(List<AdEvent> failedEvents) {
        synchronized (this) {
            for (int i = failedEvents.size() - 1; i >= 0; --i) {
                AdEvent event = failedEvents.get(i);
                if (!savedEvents.contains(event)) {
                    savedEvents.add(event);
                }
            }
            saveEvents();
        }
        
    }
    
    private synchronized void scheduleResume() {
        ThreadManager.getInstance().startThread("resumeReportEvents", new ResumeReportTask(this), null);
    }
    
    final synchronized void saveEvents() {
        storage.save(ConfigHolder.getInstance().getContext(), 
                "com.renlara.smartbanner.r", savedEvents);
    }
}
