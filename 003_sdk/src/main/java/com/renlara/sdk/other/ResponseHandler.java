/*
 * Callbacks for one request. The constructor records the subclass's generic type, which ApiClient
 * uses to parse data; onPrepare, parseResponse, then onSuccess or onFailure run in turn.
 */
package com.renlara.sdk.other;

import java.lang.reflect.Type;

public abstract class ResponseHandler<T> {
	public final Type type ;
	
	public ResponseHandler() {
		this.type = ReflectUtil.getGenericType(getClass());
	}
	public void onPrepare(RequestPacket request) {
    }
    
    public abstract void onSuccess(T responseData, Response response, Object result) ;
    
    public void onFailure(T responseData, Response response, ResultCode resultCode) {
    }
    
    public Object parseResponse(T data, Response response){
    	return null;
    }
}
