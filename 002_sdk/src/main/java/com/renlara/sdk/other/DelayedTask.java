/*
 * Handler-posted runnable that starts its keyed task through the owning runner when it fires.
 * After that task finishes, the main-thread handler calls retry, which either reposts it with the
 * same delay or drops it from the runner.
 */
package com.renlara.sdk.other;

class DelayedTask implements Runnable {
	final TaskRunner owner;
	String key;
	private Object[] args;
	int delay;

	private int maxRetries;
	private int retryCount;

	private boolean cancelled;
	private boolean finished;

	public DelayedTask(TaskRunner owner, String key, Object... args) {
		this.owner = owner;
		this.key = key;
		this.args = args;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void cancel() {
		finished = true;
		owner.removeDelayed(this);
	}

	@Override
	public void run() {
		owner.startTask(key, this, args);
	}

	public void retry() {
		// cancel sets finished, so a cancelled task is never reposted here.
		if (cancelled || finished)
			return;

		retryCount++;
		if (retryCount < maxRetries) {
			owner.handler.postDelayed(this, delay);
		} else {
			owner.removeDelayed(this);
		}
	}

}
