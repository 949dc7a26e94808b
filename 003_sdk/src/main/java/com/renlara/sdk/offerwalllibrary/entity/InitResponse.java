/*
 * Fills the registration request from ConfigManager: device info, platform id and package name go
 * into the JSON body, and the stored secrets become the key list.
 */
package com.renlara.sdk.offerwalllibrary.entity;

import com.renlara.sdk.other.ActivationRequest;
import com.renlara.sdk.other.ConfigManager;
import com.renlara.sdk.other.JsonUtil;
import com.renlara.sdk.other.SignKey;

import java.util.ArrayList;

/**
 * The offer wall's registration packet (101) and its answer; populate fills the request from the
 * offer wall's ConfigManager.
 */
public class InitResponse extends com.renlara.sdk.other.InitResponse {

	public void populate() {
		ConfigManager config = ConfigManager.getInstance();
		ActivationRequest activation = new ActivationRequest();
		activation.deviceInfo = config.getDeviceInfo();
		activation.platformId = config.getRenlaraId();
		activation.packageName = config.getPackageName();

		keyList = new ArrayList<SignKey>();
		// Each stored secret becomes one SignKey, in the same order; keyList is rebuilt, not
		// appended to.
		for (CipherSecret secret : config.getSecretList()) {
			keyList.add(new SignKey(secret.key, secret.iv));
		}
		setBody(JsonUtil.toJson(activation));
		updateNetworkState(config.getContext());
	}
}
