/*
 * Base for API calls: a subclass builds the packet, and execute hands it with the set handler to
 * ApiClient.send.
 */
package com.renlara.sdk.other;

public abstract class ApiTask<T> {
	protected ResponseHandler<T> handler;
	
	abstract RequestPacket createRequest() ;
	
	public void setHandler(ResponseHandler<T> handler){
		this.handler = handler;
	}
	
	public void execute() {
		ApiClient.send(createRequest(), handler);
	}
	
}
