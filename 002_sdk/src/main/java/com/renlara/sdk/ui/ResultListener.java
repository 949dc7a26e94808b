package com.renlara.sdk.ui;

public interface ResultListener {
	/**
	 * Receives the index of the page now shown.
	 * @param index
	 */
	public void onResult(int index);

}
