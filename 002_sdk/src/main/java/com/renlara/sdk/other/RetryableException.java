/*
 * Checked exception that only carries a message; nothing here retries.
 */
package com.renlara.sdk.other;

/** 请求失败，但之后可以原样重发 */
public class RetryableException extends Exception {

	public RetryableException(String message) {
		super(message);
	}
}
