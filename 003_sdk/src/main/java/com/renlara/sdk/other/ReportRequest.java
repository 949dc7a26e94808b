package com.renlara.sdk.other;

/**
 * Sends the installed-app list (action 104, encrypted body) through ServerRequest; the callback
 * fills the body in onPrepare.
 */
public class ReportRequest {
	private ResponseHandler<AppListRequest> callback;

	public void setCallback(ResponseHandler<AppListRequest> callback) {
		this.callback = callback;
	}

	public void send() {
		ServerRequest.submit(new RequestPacket((short) 104, (byte) 1), callback);
	}
}
