/*
 * Callbacks for EventManager: each added event, and each batch whose upload failed or succeeded.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.AdEvent;

import java.util.List;

public interface ManagerEventListener {

    void onEventAdded(AdEvent event);
    
    void onEventsUploadFailed(List<AdEvent> events);
    
    void onEventsUploaded(List<AdEvent> events);
}
