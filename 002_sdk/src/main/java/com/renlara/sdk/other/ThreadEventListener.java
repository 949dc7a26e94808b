/*
 * Callback that receives a WorkerThread when an event concerns it.
 */
package com.renlara.sdk.other;

public interface ThreadEventListener
{
	public void onThreadEvent(WorkerThread worker);
}
