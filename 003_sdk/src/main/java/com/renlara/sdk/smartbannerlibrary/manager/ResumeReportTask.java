/*
 * Resends the events EventManager saved after failed uploads, on the thread that scheduleResume
 * starts.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.AbstractTaskHandler;
import com.renlara.sdk.other.ApiRequest;

import java.util.ArrayList;
import java.util.List;

class ResumeReportTask extends AbstractTaskHandler {

        final EventManager owner;
        ResumeReportTask(EventManager owner) {
            this.owner = owner;
        }

        @Override
        public Object execute(Object... params) {
            // Under the manager's lock, the saved list is copied, cleared and stored empty before
            // the upload. The copy is then the only holder of these events while they are being
            // sent.
            synchronized (owner) {
                List<AdEvent> saved = new ArrayList<AdEvent>(owner.savedEvents);
                owner.savedEvents.clear();
                owner.saveEvents();
                if (saved.size() > 0) {
                    ApiRequest task = new ApiRequest();
                    task.setCallback(new EventUploadCallback(owner, saved));
                    task.send();
                }
            }
            return null;
        }
        
    }
