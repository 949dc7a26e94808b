/*
 * Sends the list of installed apps through a ReportRequest. start sends the request, and
 * onPrepare, called back by it, fills the body with the apps AppInfoCache reports for the
 * ConfigHolder context. Success does nothing, and failure only goes to the base handler.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.RequestPacket;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResultCode;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ReportRequest;
import com.renlara.sdk.other.ConfigHolder;
import com.renlara.sdk.other.AppListRequest;
import com.renlara.sdk.other.AppInfoCache;

public class InstalledAppsReporter extends ResponseHandler<AppListRequest> {

    private static InstalledAppsReporter instance;
    public static InstalledAppsReporter getInstance() {
        if (instance == null) {
            instance = new InstalledAppsReporter();
        }
        return instance;
    }
    
    /**
     * Built once with this reporter as its callback, so each start sends the same request object.
     */
    private ReportRequest tracker; 
    
    private InstalledAppsReporter() {
        tracker = new ReportRequest(); 
        tracker.setCallback(this);
    }
    
    public void start() { 
        tracker.send();
    }
    
    @Override
    public void onPrepare(RequestPacket request) { 
        super.onPrepare(request); 
        AppListRequest packet = new AppListRequest(); 
        packet.apps = AppInfoCache.getInstance().getInstalledApps(
                ConfigHolder.getInstance().getContext()); 
        request.setBody(packet);
    }
    
    @Override
    public void onSuccess(AppListRequest object, Response response, Object obj) {
        
    }
    
    @Override
    public void onFailure(AppListRequest object, Response response, ResultCode reason) { 
        super.onFailure(object, response, reason); 
    }
}
