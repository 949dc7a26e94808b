/*
 * Holds the state for one server request: the packet, its callback and a retry count starting at
 * 0, plus fields for the response, the parsed result and the typed data.
 */
package com.renlara.sdk.other;

class ServerRequestContext<T> {
	String requestId;
	RequestPacket requestBody;
	int retryCount;
	ResponseHandler<T> callback;
	Response response;  
	Object result;  
	T data; 

	ServerRequestContext(RequestPacket requestBody, ResponseHandler<T> callback) {
		this.requestId = String.valueOf(requestBody.hashCode()); 
		this.retryCount = 0;
		this.requestBody = requestBody;
		this.callback = callback;
	}
}
