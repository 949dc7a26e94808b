/*
 * Response handler for one batch of ad events. onPrepare wraps the batch in an EventReportRequest
 * and sets it as the packet body. The outcome is passed to the owning EventManager's listeners,
 * and on failure the batch is first merged back into the owner.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.RequestPacket;
import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.EventReportRequest;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResultCode;
import com.renlara.sdk.other.ResponseHandler;

import java.util.List;

class EventUploadCallback extends ResponseHandler<EventReportRequest> {

        final EventManager owner;
        List<AdEvent> events;
        public EventUploadCallback(EventManager owner, List<AdEvent> reportedEvents) {
            this.owner = owner;
            events = reportedEvents;
        }

        @Override
        public void onPrepare(RequestPacket requestPacket) {

            // Runs super first, then replaces the body with the batch. The list held here is the
            // one sent.
            super.onPrepare(requestPacket);
            EventReportRequest batch = new EventReportRequest();
            batch.events = events;
            requestPacket.setBody(batch);
            
        }
        
        @Override
        public void onSuccess(EventReportRequest batch, Response response, Object action) {
            // Success leaves the owner's pending events untouched; only failure hands the events
            // back to it.
            for (ManagerEventListener listener : owner.listeners) {
                listener.onEventsUploaded(events);
            }
        }

        @Override
        public void onFailure(EventReportRequest batch, Response response, ResultCode reason) {
            // Runs super, then merges the failed events back into the owner before telling
            // listeners. A listener reacting to the failure therefore already finds them in the
            // owner.
            super.onFailure(batch, response, reason);
            // Keep the events so they can be sent again later
            owner.mergeFailedEvents(events);
            for (ManagerEventListener listener : owner.listeners) {
                listener.onEventsUploadFailed(events);
            }
        }

        
    }
