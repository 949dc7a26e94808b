/*
 * Builds the unencrypted registration packet for action 101. An activation record of device info,
 * app id and package name is serialised to JSON and wrapped in an InitResponse body, which also
 * carries the key cache and the current network state.
 */
package com.renlara.sdk.other;

/** 生成获取 ClientID 的注册请求（接口 101，包体不加密，会话密钥经 RSA 加密后随包发送） */
public class RequestFactory {

	public static RequestPacket createPacket() {
		ConfigHolder config = ConfigHolder.getInstance();
		ActivationRequest activation = new ActivationRequest();
		activation.deviceInfo = config.getDeviceInfo();
		activation.platformId = config.getAppId();
		activation.packageName = config.getPackageName();

		InitResponse body = new InitResponse();
		body.keyList = config.getKeyCache();
		body.setBody(JsonUtil.toJson(activation));
		body.updateNetworkState(config.getContext());

		RequestPacket packet = new RequestPacket((short) 101, (byte) 0);
		packet.setBody(body);
		return packet;
	}
}
