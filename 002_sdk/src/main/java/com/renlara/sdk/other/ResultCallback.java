/*
 * Adapter over ResponseHandler that renames its hooks: onPrepare, onSuccess, onFailure and
 * parseResponse forward to onAttach, onReceive, onError and onProcess. Subclasses must implement
 * only onReceive.
 */
package com.renlara.sdk.other;

import android.content.Context;

/** 请求结果回调处理类 */
public abstract class ResultCallback<T> extends ResponseHandler<T> {

	public ResultCallback() {
		super();
	}

	public void onAttach(Context context, RequestPacket request) {
	}

	public abstract void onReceive(T data, Response packetResponse,
			Object result);

	public Object onProcess(T data, Response packetResponse) {
		return null;
	}

	public void onError(T data, Response packetResponse,
			ResultCode result) {
	}

	public void onException(Exception obj) {
	}

	@Override
	public void onPrepare(RequestPacket request) {
		// onAttach receives the context held by the ConfigHolder singleton at the moment the
		// request is prepared.
		onAttach(ConfigHolder.getInstance().getContext(), request);
	}

	@Override
	public void onSuccess(T data, Response response, Object result) {
		onReceive(data, response, result);
	}

	@Override
	public void onFailure(T data, Response response, ResultCode resultCode) {
		onError(data, response, resultCode);
	}

	@Override
	public Object parseResponse(T data, Response response) {
		return onProcess(data, response);
	}
}
