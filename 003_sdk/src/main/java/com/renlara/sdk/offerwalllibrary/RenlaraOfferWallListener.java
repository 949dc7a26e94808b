package com.renlara.sdk.offerwalllibrary;

/**
 * Result of an offer wall call: the value on success, or the result code and its text.
 */
public interface RenlaraOfferWallListener<T> {

	void onSucceed(T result);

	void onError(int code, String message);
}
