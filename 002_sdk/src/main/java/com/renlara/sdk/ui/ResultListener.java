package com.renlara.sdk.ui;

public interface ResultListener {
	/**
	 * Receives a result code.
	 * @param closeReason
	 */
	public void onResult(int closeReason);

}
