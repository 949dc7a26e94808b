package com.renlara.sdk.other;

/**
 * Forwards worker state callbacks to the owning ThreadManager so that it sees every worker
 * reported through this callback.
 */
class CallbackBridge implements ThreadStateListener {
    final ThreadManager owner;
     
    CallbackBridge(ThreadManager dispatcher) {
        this.owner = dispatcher;
    }
     
    @Override
    public void onStateChanged(WorkerThread packet, int connectId) {
    	this.owner.onStateChanged(packet, connectId);
    }
     
}
