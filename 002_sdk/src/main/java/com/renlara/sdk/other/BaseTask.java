/*
 * send fails fast with a NetworkException when there is no connection. Otherwise it posts the
 * packet submission on the main looper after delay milliseconds. waitForNetwork keeps at most one
 * connectivity receiver registered. On the first broadcast showing a working connection, the
 * receiver unregisters itself and passes the original params to onNetworkRestored, which
 * subclasses override.
 */
package com.renlara.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 发送请求的基类：send 延时把请求交给服务器；没有网络时回调 NetworkException。
 * waitForNetwork 等到网络重新连上时，把参数交给 onNetworkRestored。
 */
abstract class BaseTask {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BroadcastReceiver networkReceiver;

	protected void send(Context context, final RequestPacket packet, int delay, final ResultCallback<?> callback) {
		if (!NetworkUtils.isAvailable(context)) {
			callback.onException(new NetworkException("网络不可用"));
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ServerRequest.submit(packet, callback);
			}
		}, delay);
	}

	/** params[0] 为 Context */
	protected synchronized void waitForNetwork(final Object... params) {
		// A call made while already waiting is ignored, along with its params.
		if (networkReceiver != null) {
			return;
		}
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 注册时收到的是当前状态，不是变化
				if (isInitialStickyBroadcast() || !NetworkUtils.isAvailable(context)) {
					return;
				}
				// Unregistering and clearing the field happen under the same lock as
				// waitForNetwork, so a later call can register a fresh receiver.
				synchronized (BaseTask.this) {
					context.unregisterReceiver(this);
					networkReceiver = null;
				}
				onNetworkRestored(params);
			}
		};
		((Context) params[0]).getApplicationContext().registerReceiver(networkReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	protected void onNetworkRestored(Object... params) {
	}
}
