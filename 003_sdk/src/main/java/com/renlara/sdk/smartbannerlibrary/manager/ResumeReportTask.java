package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.AsyncJob;
import com.renlara.sdk.other.ApiRequest;

import java.util.ArrayList;
import java.util.List;

class ResumeReportTask extends AsyncJob {

        final EventManager owner;
        ResumeReportTask(EventManager owner) {
            this.owner = owner;
        }

        @Override
        public Object doWork(Object... params) {
            synchronized (owner.savedEvents) {
                List<AdEvent> saved = new ArrayList<AdEvent>(owner.savedEvents);
                owner.savedEvents.clear();
                owner.saveEvents();
                if (saved.size() > 0) {
                    ApiRequest task = new ApiRequest();
                    task.setCallback(new EventUploadTask(owner, saved));
                    task.send();
                }
            }
            return null;
        }
        
    }
