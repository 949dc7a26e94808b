package com.renlara.sdk.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages are handled on the main Looper, so owner callbacks run there and not on worker threads,
 * whichever thread created the runner.
 */
class TaskHandler extends Handler {
	final TaskRunner owner;

	TaskHandler(TaskRunner owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 1: posted arguments, 2: task finished
		if (msg.what == 1) {
			owner.onPostRun((Object[]) msg.obj);
		} else if (msg.what == 2) {
			TaskRecord record = (TaskRecord) msg.obj;

			if (record.isActive()) {
				owner.onResult(record.getResult(), record.getKey());
			}

			// After a delayed task finishes it is rescheduled or dropped by retry.
			if (record.delayedTask != null) {
				record.delayedTask.retry();
			}
		}
	}

}
