package com.renlara.sdk.other;

/**
 * Forwards worker state callbacks to the owning ThreadManager so that it sees every worker
 * reported through this callback.
 */
class CallbackBridge implements ThreadStateListener {
    final ThreadManager owner;
     
    CallbackBridge(ThreadManager owner) {
        this.owner = owner;
    }
     
    @Override
    public void onStateChanged(WorkerThread worker, int state) {
    	this.owner.onStateChanged(worker, state);
    }
     
}
