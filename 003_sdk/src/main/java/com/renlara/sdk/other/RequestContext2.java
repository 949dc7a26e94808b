package com.renlara.sdk.other;

class RequestContext2<T> {
	String requestId;
	RequestPacket requestBody;
	int retryCount;
	ResponseHandler<T> callback;
	Response response;  
	Object result;  
	T data; 

	RequestContext2(RequestPacket requestBody, ResponseHandler<T> callback) {
		this.requestId = String.valueOf(requestBody.hashCode()); 
		this.retryCount = 0;
		this.requestBody = requestBody;
		this.callback = callback;
	}
}
