package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.RequestPacket;
import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.EventBatch;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResultCode2;
import com.renlara.sdk.other.ResponseCallback;

import java.util.List;

class EventUploadTask extends ResponseCallback<EventBatch> {

        final EventManager owner;
        List<AdEvent> events;
        public EventUploadTask(EventManager owner, List<AdEvent> reportedEvents) {
            this.owner = owner;
            events = reportedEvents;
        }

        @Override
        public void onPrepare(RequestPacket requestPacket) {

            super.onPrepare(requestPacket);
            EventBatch batch = new EventBatch();
            batch.events = events;
            requestPacket.setBody(batch);
            
        }
        
        @Override
        public void onSuccess(EventBatch batch, Response response, Object action) {
            for (ManagerEventListener listener : owner.listeners) {
                listener.onEventsUploading(events);
            }
        }

        @Override
        public void onFailure(EventBatch batch, Response response, ResultCode2 reason) {
            super.onFailure(batch, response, reason);
            // Keep the events so they can be sent again later
            owner.mergeFailedEvents(events);
            for (ManagerEventListener listener : owner.listeners) {
                listener.onEventsUploaded(events);
            }
        }

        
    }
