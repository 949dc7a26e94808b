/*
 * Per-task handle given to a worker thread. It runs the work through the runner's doInBackground.
 * On completion it stores the result, removes its worker, posts a finished message to the
 * main-thread handler and lets the runner start a waiting task.
 */
package com.renlara.sdk.other;

import android.os.Message;

class TaskRecord extends AbstractTaskHandler {
	private boolean active = true;
	private Object result;

	final TaskRunner owner;
	DelayedTask delayedTask;
	Object[] args;

	String key;
	boolean forceRun;

	TaskRecord(TaskRunner owner) {
		this.owner = owner;
	}

	public boolean isActive() {
		return active;
	}

	public Object getResult() {
		return result;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public Object execute(Object... args) {
		return owner.doInBackground(args);
	}

	@Override
	public void onThreadEnd(String key) {
		super.onThreadEnd(key);
		owner.onCancelled(key);
	}

	@Override
	public void onResult(Object result, WorkerThread thread) {
		this.result = result;
		synchronized (owner.runningLock) {
			owner.workers.remove(thread);
		}

		Message msg = owner.handler.obtainMessage();
		// task finished
		msg.what = 2;
		// TaskHandler reads result and key from this record, so result must be assigned before the
		// message is sent.
		msg.obj = this;
		msg.sendToTarget();

		owner.onTaskFinished(this);
	}

}
