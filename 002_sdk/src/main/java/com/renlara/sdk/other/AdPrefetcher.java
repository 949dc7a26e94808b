/*
 * Builds a request for a single ad at offset 0. It carries the list of tasks already requested and
 * the current network state. The request is wrapped in an action-102 packet with encrypt mode 1
 * and submitted to the server with the caller's handler.
 */
package com.renlara.sdk.other;

import android.content.Context;

/** 向服务器请求广告（动作 102，会话密钥加密），带上已请求过的广告任务 */
public class AdPrefetcher {
	static final short ACTION_FETCH_AD = 102;

	private static AdPrefetcher instance;

	public static synchronized AdPrefetcher getInstance() {
		if (instance == null) {
			instance = new AdPrefetcher();
		}
		return instance;
	}

	public void fetchAd(Context context, ResultCallback<AdRequest> callback) {
		// The short form always asks for type 1.
		fetchAd(context, 1, callback);
	}

	/** 广告类型：1 弹窗，2 智能条 */
	public void fetchAd(Context context, int adType, ResponseHandler<AdRequest> callback) {
		AdRequest request = new AdRequest();
		request.adType = adType;
		request.offset = 0;
		request.count = 1;
		request.adRequestedList = ConfigHolder.getInstance().getRequestedTasks();
		request.updateNetworkState(context);
		RequestPacket packet = new RequestPacket(ACTION_FETCH_AD, (byte) 1);
		packet.setBody(request);
		ServerRequest.submit(packet, callback);
	}
}
