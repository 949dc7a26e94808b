package com.renlara.sdk.offerwalllibrary.manager;

import android.content.Context;

import com.renlara.sdk.offerwalllibrary.RenlaraOfferWallListener;
import com.renlara.sdk.offerwalllibrary.entity.InitResponse;
import com.renlara.sdk.other.AppLogger;
import com.renlara.sdk.other.ClientIdTask;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.PrefsUtil;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ResponseHandler;
import com.renlara.sdk.other.ResultCode;

/**
 * Handles the offer wall's registration (101): keeps the client id and config, takes the server's
 * public key or a new session key and asks again (at most 3 times), or logs the refusal.
 */
public class PlatformInitCallback extends ResponseHandler<InitResponse> {

	private static PlatformInitCallback instance;

	private int retryCount;

	public static synchronized PlatformInitCallback getInstance() {
		if (instance == null) {
			instance = new PlatformInitCallback();
		}
		return instance;
	}

	private PlatformInitCallback() {
	}

	public void requestConfig() {
		ClientIdTask task = new ClientIdTask();
		task.setHandler(this);
		task.execute();
	}

	@Override
	public void onSuccess(InitResponse data, Response response, Object result) {
		retryCount = 0;
		applyConfig(data);
	}

	@Override
	public void onFailure(InitResponse data, Response response, ResultCode code) {
		super.onFailure(data, response, code);
		if (code == ResultCode.INVALID_PUBLIC_KEY && data != null) {
			updatePublicKey(data);
			retry();
		} else if (code == ResultCode.INVALID_SECRET_KEY || code == ResultCode.WEAK_SECRET_KEY) {
			handleSecretKeyError(response);
			retry();
		} else if (code == ResultCode.INVALID_PLATFORM_ID || code == ResultCode.INVALID_PACKAGE_NAME) {
			logPlatformIdError(response);
		} else {
			logClientIdError(response);
		}
	}

	private void retry() {
		if (retryCount++ < 3) {
			requestConfig();
		}
	}

	/**
	 * Keeps the client id, server time and config; a showOfferWall that waited for the client id
	 * runs now with its listener.
	 */
	public void applyConfig(InitResponse data) {
		ConfigManager config = ConfigManager.getInstance();
		config.setDeviceId(data.clientId);
		if (data.serverTime != null) {
			config.setTimestamp(data.serverTime);
		}
		if (data.config != null) {
			config.setAdConfig(data.config);
		}
		if (data.sendAppList != null && data.sendAppList == 1) {
			OfferWallInfoReporter.getInstance().flush();
		}
		if (config.isAutoConnect()) {
			RenlaraOfferWallListener<Void> listener = config.getListener();
			config.setAutoConnectAndListener(false, null);
			OfferWallManager.getInstance().showOfferWall(config.getContext(), listener);
		}
	}

	/** The server does not know our public key (10101): wrap the session key with the one it sent. */
	public void updatePublicKey(InitResponse data) {
		ConfigManager config = ConfigManager.getInstance();
		config.initWithKey(config.getContext(), data.publicKey);
	}

	/** The session key is invalid or too weak (10102, 10103): drop it and make a new one. */
	public void handleSecretKeyError(Response response) {
		ConfigManager config = ConfigManager.getInstance();
		Context context = config.getContext();
		PrefsUtil.putString(context, "com.renlara.default", "_ck", "");
		config.initWithKey(context, config.getKey());
	}

	public void logPlatformIdError(Response response) {
		AppLogger.logError(this, "ClientID被拒绝：", response.getResultCode().message);
	}

	public void logClientIdError(Response response) {
		AppLogger.logError(this, "ClientID获取错误：", response.getResultCode().message);
	}
}
