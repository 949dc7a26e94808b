package com.renlara.sdk.other;

import android.content.Context;

import java.lang.reflect.Type;

/** 请求结果回调处理类 */
public abstract class ResultCallback<T> {

	/**
	 * Captures the type argument of the concrete subclass, so callbacks must be subclassed with a
	 * concrete T, not created as a raw type.
	 */
	public ResultCallback() {
		type = ReflectUtil.getGenericType(getClass());
	}

	public void onAttach(Context context, PacketRequest request) {
	}

	public abstract void onReceive(T data, PacketResponse packetResponse,
			Object result);

	/**
	 * The value returned here is passed to onReceive as its result argument.
	 */
	public Object onProcess(T data, PacketResponse packetResponse) {
		return null;
	}

	public void onError(T data, PacketResponse packetResponse,
			ResultCode result) {
	}

	public void onException(Exception obj) {
	}

	public final Type type;
}
