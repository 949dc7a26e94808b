/*
 * Holds a name, header, body and argument array, tied to the ThreadManager given at construction.
 */
package com.renlara.sdk.other;

public class Message {

	public String name ;
	public PacketHeader header;
	public PacketBody body;
	public Object[] args;

	final ThreadManager owner;
	 
    public Message(ThreadManager owner) {
        this.owner = owner;
    }  
     
}
