/*
 * Runs server requests through one shared TaskRunner. submit wraps a packet and callback in a
 * context and queues it under its request id. doRequest posts the packet, retries after client-id
 * or unknown-result replies, parses the body and lets the callback build a result. deliverResult
 * then routes the outcome to onSuccess or onFailure. refreshClientId may post an extra
 * authorization packet and changes shared configuration.
 */
package com.renlara.sdk.other;

import android.text.TextUtils;

import com.renlara.sdk.smartbannerlibrary.manager.ConfigManager;

import java.net.MalformedURLException;
import java.net.URL;

class ServerRequest extends TaskRunner {
	private static ServerRequest instance = new ServerRequest();
	 

	protected static <T> String submit(RequestPacket requestPacket, ResponseHandler<T> callback) {
		ServerRequestContext<T> context = new ServerRequestContext<T>(
				requestPacket, callback);
		instance.execute(context.requestId, context);
		return context.requestId;
	}

	private ServerRequest() {
		super();
	}

	@Override
	public Object doInBackground(Object... params) {
		return doRequest(((ServerRequestContext) params[0]));
	}

	@Override
	public void onResult(Object object, String taskId) {
		deliverResult(((ServerRequestContext) object), taskId);
		super.onResult(object, taskId);
	}

	@SuppressWarnings("unchecked")
	public <T> ServerRequestContext<T> doRequest(ServerRequestContext<T> context) {
		// Called once before the first post, not again for each retry.
		context.callback.onPrepare(context.requestBody);
		// Repeats the request after an invalid client id or an unknown result while under the retry limit
		try {
			while (true) {
				context.response = HttpClient.post(new URL(
						"https://ads-server.example/phone/index.php"),
						context.requestBody);
				// Retries happen only while retryCount is 0, 1 or 2; from 3 on, the latest
				// response is kept whatever its code, so this loop makes at most four posts.
				if (context.retryCount < 3) {
					if (context.response.getResultCode() == ResultCode.INVALID_CLIENT_ID) {
						refreshClientId(context);
						context.retryCount++;
						continue;
					} else if (context.response.getResultCode() == ResultCode.UNKNOWN) {
						context.retryCount++;
						continue;
					}
				}
				if (!TextUtils.isEmpty(context.response.getBody())) {
					context.data = JsonUtil.fromJson(
							context.response.getBody(), context.callback.type);
				}
				break;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();	
			context.response = Response.fromResultCode(ResultCode.NET_ERROR);
		} catch (Exception e) {
			e.printStackTrace();	
			// Any other failure, including a JSON parse error, is reported as DATA_ERROR.
			context.response = Response.fromResultCode(ResultCode.DATA_ERROR);
		} 
		
		// Runs on every path, even after an exception, so parseResponse may get data that was
		// never set.
		context.result = context.callback.parseResponse(
								context.data, context.response);
		return context;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> void deliverResult(ServerRequestContext<T> context,
			String requestId) {
		// Only SUCCESS reaches onSuccess; every other code, including NET_ERROR and DATA_ERROR
		// from doRequest, goes to onFailure.
		if (context.response.getResultCode() == ResultCode.SUCCESS) {
			context.callback.onSuccess(context.data, context.response,
					context.result);
		} else {
			context.callback.onFailure(context.data, context.response,
					context.response.getResultCode());
		}
	}

	/**
	 * Synchronized on the single shared instance, so concurrent requests refresh one at a time;
	 * the recursive calls below re-enter the same monitor.
	 */
	private synchronized void refreshClientId(ServerRequestContext<?> context) {
		// The server refused the very id this packet carried: forget it and fetch a new one
		if (ConfigHolder.getInstance().getDeviceId().equals(context.requestBody.clientId)) {
			ConfigHolder.getInstance().setDeviceId(null);
		}
		// If an id is still present, such as one another request stored while this one waited, the
		// packet takes it without a new authorization post.
		if (ConfigHolder.getInstance().hasDeviceId()) {
			context.requestBody.refreshDeviceId();
			return;
		}
		// Bounds the recursion, because each retrying branch below raises retryCount first.
		// Example: starting at 0, four failed posts raise it to 4, the next call stops here, and
		// doRequest then raises it to 5, which ends its loop.
		if (context.retryCount > 3) {
			AppLogger.logError(
					this, "：请求ClientId错误次数超限制~");
			return;
		}
		RequestPacket auth = RequestFactory.createPacket();
		try {
			Response response = HttpClient.post(new URL(
					"https://ads-server.example/phone/index.php"), auth);
			if (response.getResultCode() == ResultCode.SUCCESS) {
				InitResponse loginResponseModel = JsonUtil.fromJson(
						response.getBody(), InitResponse.class);
				ConfigManager.getInstance().updateConfig(
						loginResponseModel);
				context.requestBody.refreshDeviceId();
			} else if (response.getResultCode() == ResultCode.INVALID_PUBLIC_KEY) {
				context.retryCount++;
				InitResponse loginResponseModel = JsonUtil.fromJson(
						response.getBody(), InitResponse.class);
				ConfigManager.getInstance().updatePublicKey(
						loginResponseModel);
				refreshClientId(context);
			} else if (response.getResultCode() == ResultCode.INVALID_SECRET_KEY
					|| response.getResultCode() == ResultCode.WEAK_SECRET_KEY) {
				context.retryCount++;
				ConfigManager.getInstance().handleSecretKeyError(response);
				refreshClientId(context);
			} else if (response.getResultCode() == ResultCode.INVALID_PLATFORM_ID) {
				// Platform and package rejections go to ConfigManager and are not retried.
				ConfigManager.getInstance().handleRejected(response);
			} else if (response.getResultCode() == ResultCode.INVALID_PACKAGE_NAME) {
				ConfigManager.getInstance().handleRejected(response);
			} else {
				ConfigManager.getInstance().handleError(response);
			}
		} catch (Exception e) {
			context.retryCount++;
			refreshClientId(context);
		}

	}
	
	
}
