package com.renlara.sdk.other;

/**
 * Sends one batch of events (action 103, encrypted body) through ServerRequest; the callback fills
 * the body in onPrepare.
 */
public class ApiRequest {
	private ResponseHandler<EventReportRequest> callback;

	public void setCallback(ResponseHandler<EventReportRequest> callback) {
		this.callback = callback;
	}

	public void send() {
		ServerRequest.submit(new RequestPacket((short) 103, (byte) 1), callback);
	}
}
