/*
 * Reports the apps installed on the device. flush runs the shared task, and onPrepare fills the
 * request body just before it is sent, so each flush carries the list AppInfoCache returns at that
 * moment. Success is ignored and failure is left to the base handler.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.other.AppInfoCache;
import com.renlara.sdk.other.AppListRequest;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.AppListTask;
import com.renlara.sdk.other.RequestPacket;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

/**
 * Sends the list of installed apps through one AppListTask that is shared by every flush.
 */
public class OfferWallInfoReporter extends ResponseHandler<AppListRequest> {

    private static OfferWallInfoReporter instance;

    private AppListTask reporter;

    public static OfferWallInfoReporter getInstance() {
        if (instance == null) {
            instance = new OfferWallInfoReporter();
        }
        return instance;
    }

    private OfferWallInfoReporter() {
        reporter = new AppListTask();
        // The reporter is itself the task's handler, so its onPrepare, onSuccess and onFailure run
        // on every flush.
        reporter.setHandler(this);
    }

    public void flush() {
        reporter.execute();
    }

    @Override
    public void onPrepare(RequestPacket request) {
        super.onPrepare(request);

        // A new request object is built on each prepare instead of being reused between flushes.
        AppListRequest appsRequest = new AppListRequest();
        appsRequest.apps = AppInfoCache.getInstance().getInstalledApps(ConfigManager.getInstance().getContext());
        request.setBody(appsRequest);
    }

    @Override
    public void onSuccess(AppListRequest content, Response response, Object extra) {

    }

    @Override
    public void onFailure(AppListRequest content, Response response, ResultCode code) {
        super.onFailure(content, response, code);
    }

}
