/*
 * WorkerThread reports state 10 after each task run and 11 when its loop ends.
 */
package com.renlara.sdk.other;

public interface ThreadStateListener
{
	public void onStateChanged(WorkerThread worker, int state);
}
