/*
 * Applies the registration answer to ConfigHolder and keeps the ad configuration in preferences
 * under "_config", so load can restore it in a later process. updateConfig stores the device id,
 * the optional server time and config, and may start the installed-app report. The two key
 * handlers rebuild keys through ConfigHolder.refreshKeys, and the last two handlers only log.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import android.text.TextUtils;

import com.renlara.sdk.other.AdConfig;
import com.renlara.sdk.other.InitResponse;
import com.renlara.sdk.other.JsonUtil;
import com.renlara.sdk.other.Logger;
import com.renlara.sdk.other.PrefsUtil;
import com.renlara.sdk.other.Response;
import com.renlara.sdk.other.ConfigHolder;

/**
 * 处理获取 ClientID 的结果：保存 ClientID、广告配置和服务器时间，更换公钥或会话密钥。
 */
public class ConfigManager {
	private static ConfigManager instance;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private ConfigManager() {
	}

	/** 读出上次保存的广告配置 */
	public void load() {
		ConfigHolder sdkConfig = ConfigHolder.getInstance();
		// Missing or empty stored JSON leaves the holder's current config as it is.
		String json = PrefsUtil.getString(sdkConfig.getContext(), "com.renlara.default", "_config");
		if (!TextUtils.isEmpty(json)) {
			sdkConfig.setConfig(JsonUtil.fromJson(json, AdConfig.class));
		}
	}

	public void updateConfig(InitResponse response) {
		ConfigHolder sdkConfig = ConfigHolder.getInstance();
		// The client id is always written, even when it is null. Server time and config are
		// written only when present, so a null keeps the old value.
		sdkConfig.setDeviceId(response.clientId);
		if (response.serverTime != null) {
			sdkConfig.setTimestamp(response.serverTime);
		}
		if (response.config != null) {
			sdkConfig.setConfig(response.config);
			// The same config is written to preferences, so the next load sees the latest one.
			PrefsUtil.putString(sdkConfig.getContext(), "com.renlara.default", "_config",
					JsonUtil.toJson(response.config));
		}
		// 服务器要求时上报已安装应用列表
		if (Integer.valueOf(1).equals(response.sendAppList)) {
			InstalledAppsReporter.getInstance().start();
		}
	}

	/** 服务器不认识客户端所用的公钥时，用它给出的公钥重新加密会话密钥 */
	public void updatePublicKey(InitResponse response) {
		ConfigHolder.getInstance().refreshKeys(ConfigHolder.getInstance().getContext(), response.publicKey);
	}

	/** 会话密钥无效或太弱：丢掉它，重新生成 */
	public void handleSecretKeyError(Response response) {
		ConfigHolder sdkConfig = ConfigHolder.getInstance();
		// The stored "_ck" entry is blanked before refreshKeys runs, and the public key passed is
		// the current one. refreshKeys therefore works from an empty stored value while the key
		// stays the same.
		PrefsUtil.putString(sdkConfig.getContext(), "com.renlara.default", "_ck", "");
		sdkConfig.refreshKeys(sdkConfig.getContext(), sdkConfig.getPublicKey());
	}

	public void handleRejected(Response response) {
		Logger.error(this, "ClientID被拒绝：", response.getResultCode().message);
	}

	public void handleError(Response response) {
		Logger.error(this, "ClientID获取错误：", response.getResultCode().message);
	}
}
