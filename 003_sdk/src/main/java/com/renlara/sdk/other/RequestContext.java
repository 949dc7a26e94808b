/*
 * Carries one request through ApiClient: packet and handler go in, and performRequest fills in
 * retry count, response, parsed data and result.
 */
package com.renlara.sdk.other;

class RequestContext<T> {
	String key ;
	int retryCount ;
	Object result ;
	
	RequestPacket request;
	Response response;
    T data;
	ResponseHandler<T> handler;
	RequestContext(RequestPacket request, ResponseHandler<T> handler) {
		this.key = String.valueOf(request.hashCode()) ;
		this.retryCount = 0 ;
		this.request = request;
		this.handler = handler;
	}
	
	
	
}
