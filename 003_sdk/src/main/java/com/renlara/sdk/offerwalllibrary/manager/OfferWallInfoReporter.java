package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.offerwalllibrary.entity.DeviceAppsRequest;
import com.renlara.sdk.other.ApiRequest;
import com.renlara.sdk.other.ApiResponse;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.ProfileTask;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

/**
 * Sends the list of installed apps through one ProfileTask that is shared by every flush.
 */
public class OfferWallInfoReporter extends ResponseHandler<DeviceAppsRequest> {

    private static OfferWallInfoReporter instance;

    private ProfileTask reporter;

    public static OfferWallInfoReporter getInstance() {
        if (instance == null) {
            instance = new OfferWallInfoReporter();
        }
        return instance;
    }

    private OfferWallInfoReporter() {
        // One task and handler live as long as the singleton; every flush runs this same task
        // again.
        reporter = new ProfileTask();
        reporter.setHandler(this);
    }

    public void flush() {
        reporter.execute();
    }

    @Override
    public void onPrepare(ApiRequest request) {
        super.onPrepare(request);

        // The body is built when the request is prepared, so each flush sends the app list as it
        // is at that moment.
        DeviceAppsRequest appsRequest = new DeviceAppsRequest();
        // Uses the ConfigManager context, so ConfigManager must be initialised before flush.
        appsRequest.installedApps = InstalledAppManager.getInstance().getInstalledApps(ConfigManager.getInstance().getContext());
        request.setBody(appsRequest);
    }

    @Override
    public void onSuccess(DeviceAppsRequest content, ApiResponse response, Object extra) {

    }

    @Override
    public void onFailure(DeviceAppsRequest content, ApiResponse response, ResultCode code) {
        super.onFailure(content, response, code);
    }

}
