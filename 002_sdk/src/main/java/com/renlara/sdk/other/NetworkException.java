/*
 * Checked exception that BaseTask.send hands to the callback's onException when there is no
 * connection, before anything is posted.
 */
package com.renlara.sdk.other;

/** 没有网络连接，请求没有发出 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
