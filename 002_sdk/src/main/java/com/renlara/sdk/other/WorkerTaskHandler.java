/*
 * Task run by WorkerThread: execute does the work and onResult receives its output.
 */
package com.renlara.sdk.other;

public interface WorkerTaskHandler
{
	public Object execute(Object... params);

	public void onResult(Object result, WorkerThread worker);

	public void onThreadEnd(String threadName);
}
