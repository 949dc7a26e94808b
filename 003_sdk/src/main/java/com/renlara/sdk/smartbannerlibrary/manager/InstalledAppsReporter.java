package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.RequestPacket;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResultCode2;
import com.renlara.sdk.other.ResponseCallback;
import com.renlara.sdk.other.ReportRequest;
import com.renlara.sdk.other.SdkConfig2;
import com.renlara.sdk.other.InstalledAppsPacket;

public class InstalledAppsReporter extends ResponseCallback<InstalledAppsPacket> {

    private static InstalledAppsReporter instance;
    public static InstalledAppsReporter getInstance() {
        if (instance == null) {
            instance = new InstalledAppsReporter();
        }
        return instance;
    }
    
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
        InstalledAppsPacket packet = new InstalledAppsPacket(); 
        packet.appList = InstallManager.getInstance().getInstalledApps(
                SdkConfig2.getInstance().getContext()); 
        request.setBody(packet);
    }
    
    @Override
    public void onSuccess(InstalledAppsPacket object, Response response, Object obj) {
        
    }
    
    @Override
    public void onFailure(InstalledAppsPacket object, Response response, ResultCode2 reason) { 
        super.onFailure(object, response, reason); 
    }
}
