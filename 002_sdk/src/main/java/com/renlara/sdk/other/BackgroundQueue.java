/*
 * Lazily created singleton that hands each named task to ThreadManager.startThread, passing no
 * listener and no arguments.
 */
package com.renlara.sdk.other;

/** 把一个后台任务交给 ThreadManager 的空闲工作线程执行 */
class BackgroundQueue {
	private static BackgroundQueue instance;

	static synchronized BackgroundQueue getInstance() {
		if (instance == null) {
			instance = new BackgroundQueue();
		}
		return instance;
	}

	void enqueue(String name, AbstractTaskHandler task) {
		ThreadManager.getInstance().startThread(name, task, null);
	}
}
