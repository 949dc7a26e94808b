/*
 * Runs dispatched tasks on one reusable thread. dispatch stores a handler and arguments and wakes
 * the loop, which calls execute, passes the result to onResult, stamps lastRunTime and reports
 * state 10. With no handler, the loop waits on the thread's own monitor. shutdown sets state 2 and
 * wakes the loop, which then reports 11 and ends.
 */
package com.renlara.sdk.other;

public class WorkerThread extends Thread
{
	private Object[] args;
	private WorkerTaskHandler handler;
	/**
	 * 0 idle, 1 dispatched, 2 shutting down; volatile, so the loop sees a shutdown from another
	 * thread.
	 */
	private volatile int state;
	private long lastRunTime;
	private ThreadStateListener listener;
	private Object result;

	protected WorkerThread(ThreadStateListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		while (state != 2)
		{
			if (handler == null)
			{
				synchronized (this)
				{
					try
					{
						// a dispatch or shutdown that came before this lock was taken is not missed
						if (handler != null || state == 2)
							continue;
						state = 0;
						this.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				Object result = null;
				try
				{
					// An Exception is logged and onResult still runs, with a null result.
					result = handler.execute(args);
				}
				catch (Exception e)
				{
					Logger.error(this, "Thread error:" + e.getClass() + "=" + e.getMessage());
				}
				finally
				{
					// The handler is kept, so the next pass runs it again with the same args
					// unless the handler is replaced or shutdown is called before then.
					handler.onResult(result, this);
					lastRunTime = System.currentTimeMillis();
					listener.onStateChanged(this, 10);
				}

			}
		}

		listener.onStateChanged(this, 11);
	}

	public void notifyEnd()
	{
		if (handler != null)
		{
			handler.onThreadEnd(this.getName());
		}

	}

	public void shutdown()
	{
		state = 2;
		synchronized (this)
		{
			this.notify();
		}
	}

	public void setResult(Object result)
	{
		this.result = result;
	}

	protected int getWorkState()
	{
		return state;
	}

	protected long getLastRunTime()
	{
		return lastRunTime;
	}

	public WorkerTaskHandler getHandler()
	{
		return handler;
	}

	protected void clearArgs()
	{
		args = null;
	}

	/**
	 * A null handler only clears the fields; it neither changes state nor wakes the thread.
	 */
	protected void dispatch(WorkerTaskHandler handler, Object... args)
	{
		this.handler = handler;
		this.args = args;
		if (handler != null)
		{
			state = 1;
			synchronized (this)
			{
				this.notify();
			}
		}
	}
}
