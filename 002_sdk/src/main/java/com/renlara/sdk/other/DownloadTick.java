package com.renlara.sdk.other;

/**
 * Timestamp record paired with an active flag and the owning download manager.
 */
class DownloadTick
{

	long timeMillis;

	boolean active;

	final AdDownloadManager owner;

	public DownloadTick(AdDownloadManager owner, long timeMillis, boolean active)
	{
		this.owner = owner;
		this.timeMillis = timeMillis;
		this.active = active;
	}
}
