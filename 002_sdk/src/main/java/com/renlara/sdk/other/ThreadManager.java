/*
 * Keeps a pool of daemon worker threads. startThread reuses an idle worker (state 0 with no
 * handler) or creates, names and starts a new one. Workers report state changes back: state 10
 * clears the handler so the thread can be reused, and state 11 removes it from the pool.
 */
package com.renlara.sdk.other;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 工作线程池：空闲线程复用，没有空闲线程时新建。线程跑完一个任务后清掉它的处理器，回到空闲状态。
 */
public class ThreadManager implements ThreadStateListener {
	private static ThreadManager instance;
	/**
	 * A copy-on-write list allows iterating it while workers remove themselves.
	 */
	private final CopyOnWriteArrayList<WorkerThread> threads = new CopyOnWriteArrayList<WorkerThread>();

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	/** 正在执行该 key 任务的线程 */
	public WorkerThread findThread(String key) {
		for (WorkerThread thread : threads) {
			// Matches only a worker in state 1 whose thread name equals the key; a null key finds
			// nothing.
			if (thread.getWorkState() == 1 && key != null && key.equals(thread.getName())) {
				return thread;
			}
		}
		return null;
	}

	/**
	 * Synchronized so two callers can't claim the same idle worker; each worker is also locked
	 * while being checked and dispatched.
	 */
	public synchronized WorkerThread startThread(String key, WorkerTaskHandler handler,
			ThreadEventListener listener, Object... args) {
		for (WorkerThread thread : threads) {
			synchronized (thread) {
				if (thread.getWorkState() == 0 && thread.getHandler() == null) {
					thread.setName(key);
					thread.dispatch(handler, args);
					return thread;
				}
			}
		}
		WorkerThread thread = new WorkerThread(this);
		thread.setName(key);
		thread.setDaemon(true);
		// The handler is dispatched before start, so the new thread has work as soon as it runs.
		thread.dispatch(handler, args);
		threads.add(thread);
		thread.start();
		return thread;
	}

	@Override
	public void onStateChanged(WorkerThread worker, int state) {
		if (state == 10) {
			worker.dispatch(null);
		} else if (state == 11) {
			threads.remove(worker);
		}
	}
}
