/*
 * Runs keyed background work on threads obtained from ThreadManager, capped at maxWorkers, and
 * hands results back through a main-Looper Handler. Subclasses implement doInBackground and
 * override the on* hooks. enqueue either starts a TaskRecord at once or, when the cap is reached,
 * parks it in waitingTasks. Each finished record calls onTaskFinished, which pulls the oldest
 * waiting record. Delayed tasks are posted to the handler and tracked in delayedTasks until they
 * are cancelled or removed.
 */
package com.renlara.sdk.other;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs tasks on worker threads and delivers results back to the main thread through a Handler.
 */
public abstract class TaskRunner implements ThreadEventListener {
	/**
	 * These must stay equal to the literals 1 and 2 that TaskHandler and TaskRecord use.
	 */
	private final int MSG_POST_TASK = 1;
	private final int MSG_TASK_DONE = 2;

	private int maxWorkers;
	Handler handler;
	private LinkedList<TaskRecord> waitingTasks;
	ConcurrentLinkedQueue<WorkerThread> workers;
	private ConcurrentLinkedQueue<DelayedTask> delayedTasks;

	private String waitingLock = "";
	private String delayedLock = "";
	String runningLock = "";

	private boolean queueEnabled = true;

	public TaskRunner() {
		// With Integer.MAX_VALUE as the cap, workers.size() stays below it, so enqueue in practice
		// never queues.
		this(Integer.MAX_VALUE);
	}

	public TaskRunner(int maxWorkers) {
		this.maxWorkers = maxWorkers;

		this.waitingLock = (String.valueOf(this.hashCode()) + "WAITING");
		this.delayedLock = (String.valueOf(this.hashCode()) + "_POST");
		this.runningLock = (String.valueOf(hashCode()) + "_RUNNING");

		this.handler = new TaskHandler(this);
		this.workers = new ConcurrentLinkedQueue<WorkerThread>();
		this.waitingTasks = new LinkedList<TaskRecord>();
		this.delayedTasks = new ConcurrentLinkedQueue<DelayedTask>();
	}

	/**
	 * A key counts as present if a worker here or in ThreadManager, a pending delayed task or a
	 * waiting record carries it.
	 */
	public synchronized boolean hasTask(String key) {
		if (findWorker(key) != null || ThreadManager.getInstance().findThread(key) != null)
			return true;
		DelayedTask task = findDelayed(key);
		if (task != null)
			return true;
		return isWaiting(key);
	}

	/**
	 * Only running workers are searched, so a key that is still waiting or delayed returns false.
	 */
	public synchronized boolean deliverResult(String key, Object result) {
		WorkerThread worker = this.findWorker(key);
		if (worker != null) {
			worker.setResult(result);
			return true;
		}
		return false;
	}

	public boolean isWaiting(String key) {
		synchronized (waitingLock) {
			if (key != null) {
				for (TaskRecord r : waitingTasks) {
					if (r.getKey() != null && r.getKey().equals(key))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * queue becomes forceRun in enqueue. When true, a thread starts even if the key is already
	 * running. When false, a duplicate key is skipped.
	 */
	public String execute(String key, boolean queue, Object... args) {
		return enqueue(key, queue, null, args);
	}

	public String execute(String key, Object... args) {
		return execute(key, true, args);
	}

	private void addDelayed(DelayedTask task) {
		synchronized (delayedLock) {
			delayedTasks.add(task);
		}
	}

	void removeDelayed(DelayedTask task) {
		synchronized (delayedLock) {
			// Removing the posted callback as well as the list entry stops a pending delay from
			// firing after cancel.
			this.handler.removeCallbacks(task);
			this.delayedTasks.remove(task);
		}
	}

	private DelayedTask findDelayed(String key) {
		synchronized (delayedLock) {
			for (DelayedTask t : delayedTasks) {
				if (t.key.equals(key)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * When the delay expires, DelayedTask.run enqueues with forceRun true. The task then starts
	 * even if a worker with the same key is running.
	 */
	public void executeDelayed(int delay, String key, Object... args) {
		DelayedTask task = new DelayedTask(this, key, args);
		task.setDelay(delay);
		handler.postDelayed(task, delay);

		addDelayed(task);
	}

	public final void postMessage(Object... args) {
		Message msg = this.handler.obtainMessage();
		msg.what = MSG_POST_TASK;
		// The varargs array travels as msg.obj and reaches onPostRun on the main thread.
		msg.obj = args;
		msg.sendToTarget();
	}

	/**
	 * Only running workers and delayed tasks are stopped. Records already in waitingTasks stay
	 * there and can still start later.
	 */
	public void cancel(String... key) {
		synchronized (runningLock) {
			for (String k : key) {
				WorkerThread w = findWorker(k);
				if (w != null) {
					w.notifyEnd();
				}
				DelayedTask t = findDelayed(k);
				if (t != null) {
					t.cancel();
				}
			}
		}
	}

	public void onPrepare() {
	}

	/**
	 * Runs on a worker thread through TaskRecord.execute. The return value is stored in the record
	 * and passed to onResult on the main thread if the record is still active.
	 */
	public abstract Object doInBackground(Object... args);

	public void onCancelled(String key) {
	}

	/**
	 * Called on the enqueuing thread when no thread could be started or the record was parked in
	 * the queue.
	 */
	public void onPostExecute(String key, Object... args) {
	}

	public void onProgress(String key, Object... args) {
	}

	public synchronized void onProgressUpdate(Object... params) {
	}

	public void onPostRun(Object... args) {
	}

	public void onResult(Object result, String key) {
	}

	@Override
	public synchronized void onThreadEvent(WorkerThread thread) {
		// Adding the thread here makes it visible to findWorker, and so to hasTask, deliverResult
		// and cancel.
		workers.add(thread);
	}

	String startTask(String key, DelayedTask task, Object... args) {
		return enqueue(key, true, task, args);
	}

	private synchronized String enqueue(String key, boolean forceRun,
			DelayedTask delayedTask, Object... args) {
		// onPrepare runs on every enqueue, including delayed starts and records taken from the
		// queue.
		onPrepare();
		TaskRecord record = new TaskRecord(this);

		// A null key becomes the record's hash code as a string. That key is returned so the
		// caller can cancel or query the task later.
		key = (key == null) ? String.valueOf(record.hashCode()) : key;
		record.delayedTask = delayedTask;
		record.forceRun = forceRun;
		record.key = key;

		try {
			if (workers.size() < maxWorkers) {
				if (!forceRun) {
					// Without forceRun, a key that is already running is skipped. No thread starts
					// and onPostExecute is not called, yet the key is still returned.
					if (findWorker(key) == null
							&& ThreadManager.getInstance().findThread(key) == null) {
						WorkerThread thread = ThreadManager.getInstance().startThread(key, record,
								this, args);
						if (thread != null) {
							thread.setName(key);

							workers.add(thread);
						} else {
							onPostExecute(key, args);
						}
					}
				} else {
					WorkerThread thread = ThreadManager.getInstance().startThread(key, record,
							this, args);
					if (thread != null) {
						thread.setName(key);

						workers.add(thread);
					} else {
						onPostExecute(key, args);
					}
				}
			} else {
				// With the queue enabled the record is parked with its args. onPostExecute is
				// called in both cases.
				if (queueEnabled) {
					record.args = args;
					synchronized (waitingLock) {
						waitingTasks.add(record);
					}
				}
				onPostExecute(key, args);
			}
		} catch (Exception e) {
			// An exception while starting a thread is logged, and the key is still returned.
			Logger.error(this, e);
		}
		return key;
	}

	private WorkerThread findWorker(String key) {
		synchronized (workers) {
			for (WorkerThread worker : workers) {
				// Workers are matched by thread name, which enqueue sets to the key.
				if (worker.getName() != null
						&& worker.getName().equals(key))
					return worker;
			}
		}
		return null;
	}

	private String postDelayedTask(DelayedTask task) {
		this.handler.postDelayed(task, task.delay);
		return task.key;
	}

	/**
	 * Frees one slot by taking the oldest waiting record; a waiting delayed task is reposted with
	 * its own delay instead of started directly. Takes this runner's lock before the waiting lock,
	 * as hasTask does.
	 */
	synchronized void onTaskFinished(TaskRecord record) {
		synchronized (waitingLock) {
			if (waitingTasks.size() > 0 && queueEnabled) {
				TaskRecord rc = waitingTasks.remove(0);

				if (rc.delayedTask == null) {
					// This re-enters enqueue while holding this runner's monitor and waitingLock.
					// The record keeps its original forceRun and args.
					enqueue(rc.key, rc.forceRun, rc.delayedTask, rc.args);
				} else {
					postDelayedTask(rc.delayedTask);
				}

				// Progress is reported for the dequeued record, not for the record that just
				// finished.
				onProgress(rc.key, rc.args);
			}

			if (!queueEnabled) {
				onProgressUpdate(record.getArgs());
			}
		}
	}

}
