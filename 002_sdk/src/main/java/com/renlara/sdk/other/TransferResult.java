package com.renlara.sdk.other;

/**
 * What transferData reached: the byte count, whether a stop request ended it, and the owning download manager.
 */
class TransferResult
{

	long count;

	boolean stopped;

	final AdDownloadManager owner;

	public TransferResult(AdDownloadManager owner, long count, boolean stopped)
	{
		this.owner = owner;
		this.count = count;
		this.stopped = stopped;
	}
}
