package com.renlara.sdk.other;

/**
 * Forwards result callbacks to the owning Dispatcher so that it sees every packet delivered
 * through this callback.
 */
class CallbackBridge implements ResultCallback {
    final Dispatcher owner;
     
    CallbackBridge(Dispatcher dispatcher) {
        this.owner = dispatcher;
    }
     
    @Override
    public void dispatch(Packet packet, int connectId) {
    	this.owner.dispatch(packet, connectId);
    }
     
}
