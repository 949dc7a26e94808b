/*
 * Sends request packets to one fixed endpoint on a TaskRunner worker and reports the outcome to
 * each request's ResponseHandler. send wraps packet and handler in a RequestContext and executes
 * it on the shared instance. doInBackground runs performRequest, which posts, retries and parses,
 * and onResult hands the same context to handleResult. When the server rejects the client id,
 * refreshClientId fetches a new one before the retry; the context's retryCount is shared by both
 * and bounds them.
 */
package com.renlara.sdk.other;

import android.text.TextUtils;

import com.renlara.sdk.offerwalllibrary.entity.InitResponse;
import com.renlara.sdk.offerwalllibrary.manager.PlatformInitCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Single shared instance; every send runs through it as a TaskRunner task keyed by the request hash.
 */
class ApiClient extends TaskRunner{

	private static ApiClient instance = new ApiClient();
	
	private ApiClient() {
	}
	
	@Override
	public Object doInBackground(Object... args) {
		// The context given to execute arrives as the sole argument; returning it makes it the
		// result onResult receives.
		RequestContext<?> context = (RequestContext<?>) args[0] ;
		return performRequest(context) ;
	}
	

	@Override
	public void onResult(Object result, String taskId) {
		RequestContext<?> context = (RequestContext<?>) result ;
		
		handleResult(context, taskId) ;
		
		super.onResult(result, taskId) ;
	}
	

	/**
	 * onPrepare runs first and parseResponse last, whatever happens. retryCount 0, 1 and 2 each
	 * allow another post, so there are at most four posts; e.g. UNKNOWN every time ends after the
	 * fourth with UNKNOWN kept.
	 */
	public <T> RequestContext<T> performRequest(RequestContext<T> context) {
		context.handler.onPrepare(context.request);
		try {
			boolean needRetry = true ;
			while (needRetry) {
				needRetry = false ;
				URL url = new URL("https://api.example/phone/index.php");
				// The packet's header carries the offer wall's own client id.
				context.request.clientId = ConfigManager.getInstance().getDeviceId();
				context.response = HttpUtil.post(url, context.request);
				// INVALID_CLIENT_ID raises retryCount after refreshClientId. If a device id
				// other than the refused one exists, refresh just updates the header.
				if (context.retryCount < 3
						&& (context.response.getResultCode() == ResultCode.INVALID_CLIENT_ID 
						|| context.response.getResultCode() == ResultCode.UNKNOWN)) {
					//当出错误时，尝试重新请求ClientId，然后重新请求并进行失败重试，最大重试3次
					if (context.response.getResultCode() == ResultCode.INVALID_CLIENT_ID) {						
						//尝试重新请求ClientId
						refreshClientId(context);
						context.retryCount++;
					}else {
						context.retryCount++;
					}
					needRetry = true ;
				}else if (!TextUtils.isEmpty(context.response.getData()) ) {
					context.data = JsonUtil.fromJson(context.response.getData(), context.handler.type);
				}
			}
		 
		} catch (MalformedURLException e) {
			e.printStackTrace();
			context.response = Response.fromResultCode(ResultCode.NET_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			context.response = Response.fromResultCode(ResultCode.DATA_ERROR);
		}
		
		context.result = context.handler.parseResponse(context.data, context.response);
		
		return context;
	}

	
	public <T> void handleResult(RequestContext<T> context, String taskId) {
		// Only SUCCESS reaches onSuccess, and only onSuccess receives the parseResponse result.
		if (context.response.getResultCode() == ResultCode.SUCCESS) {
			context.handler.onSuccess(context.data, context.response, context.result);
		} else {
			context.handler.onFailure(context.data, context.response, context.response.getResultCode());
		}
	
	}
	

	/**
	 * The key comes from the packet's hashCode, so sending the same packet object twice gives the
	 * same key.
	 */
	protected static <T> String send(RequestPacket request, ResponseHandler<T> handler) {
		RequestContext<T> context = new RequestContext<T>(request, handler) ;
		instance.execute(context.key, context);
		return context.key;
	}
	

	/**
	 * Synchronized on the single instance, so concurrent requests refresh the id one at a time.
	 * Each recursive branch raises retryCount first, and the check below stops once it passes 3.
	 * E.g. at 1, a public-key failure makes it 2; back in performRequest it becomes 3, so one more
	 * post follows but no further retry.
	 */
	private synchronized void refreshClientId(RequestContext<?> context) {
		// The server refused the very id this packet carried: forget it and fetch a new one
		if (ConfigManager.getInstance().getDeviceId().equals(context.request.clientId)) {
			ConfigManager.getInstance().setDeviceId(null);
		}
		if (ConfigManager.getInstance().hasDeviceId()) {
			context.request.updateHeader();
			return;
		}
		
		//获取ClientID
		if (context.retryCount>3) {
			AppLogger.logError(this, "："+"请求ClientId错误次数超限制~") ;
			return ;
		}
		
		RequestPacket request = ClientIdTask.buildClientIdRequest() ;
		try {
			URL url = new URL("https://api.example/phone/index.php");
			Response response = HttpUtil.post(url, request) ;
			if (response.getResultCode() == ResultCode.SUCCESS) {
				InitResponse initResponseData = JsonUtil.fromJson(response.getData(), InitResponse.class);
				PlatformInitCallback.getInstance().applyConfig(initResponseData);
				context.request.updateHeader();
			}else if (response.getResultCode() == ResultCode.INVALID_PUBLIC_KEY) {
				context.retryCount++;
				InitResponse initResponseData = JsonUtil.fromJson(response.getData(), InitResponse.class);
				PlatformInitCallback.getInstance().updatePublicKey(initResponseData);//自动尝试重新请求ClientId
				refreshClientId(context);
			}else if (response.getResultCode() == ResultCode.INVALID_SECRET_KEY 
					|| response.getResultCode() == ResultCode.WEAK_SECRET_KEY) {
				context.retryCount++;
				PlatformInitCallback.getInstance().handleSecretKeyError(response);
				refreshClientId(context);
			}else if (response.getResultCode() == ResultCode.INVALID_PLATFORM_ID) {
				PlatformInitCallback.getInstance().logPlatformIdError(response);
			}else if (response.getResultCode() == ResultCode.INVALID_PACKAGE_NAME) {
				PlatformInitCallback.getInstance().logPlatformIdError(response);
			} else {
				PlatformInitCallback.getInstance().logClientIdError(response);
			}
		} catch (Exception e) {
			context.retryCount++;
			refreshClientId(context); //尝试重新请求ClientId
		} 
	}
	
}
