/*
 * Gives WorkerTaskHandler empty result and thread-end callbacks, so subclasses need only implement
 * execute.
 */
package com.renlara.sdk.other;

public abstract class AbstractTaskHandler implements WorkerTaskHandler
{
	@Override
	public void onResult(Object result, WorkerThread worker)
	{
	}

	@Override
	public void onThreadEnd(String threadName)
	{

	}

}
