/*
 * Serializes a request: the action, the encrypt mode, the client id, then the length-prefixed JSON
 * body, optionally encrypted.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 请求数据包。包头：接口编号(short)、加密方式(byte)、ClientID(32 字符)；包体：长度(int) + JSON，
 * 加密方式为 1 时包体用会话密钥 3DES 加密。
 */
public class RequestPacket {
	private final short action;
	final byte encryptMode;
	String clientId;
	private Object body;

	public RequestPacket(short action, byte encryptMode) {
		this.action = action;
		this.encryptMode = encryptMode;
		// The client id is read once here; refreshDeviceId and updateHeader re-read it.
		refreshDeviceId();
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public void setData(Object body) {
		setBody(body);
	}

	public void updateHeader() {
		refreshDeviceId();
	}

	/** 取得（或重新取得）ClientID 后更新包头 */
	public void refreshDeviceId() {
		clientId = ConfigHolder.getInstance().getDeviceId();
	}

	public byte[] build() throws Exception {
		// A null body becomes zero bytes, so its length field is 0.
		byte[] data = body == null ? new byte[0] : JsonUtil.toJson(body).getBytes("UTF-8");
		// Encryption happens before the length is written, so the length is that of the
		// ciphertext.
		if (encryptMode == 1) {
			data = TripleDesCipher.encrypt(data);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(action);
		out.writeByte(encryptMode);
		// The id has no length prefix, so readers rely on its fixed width. The total size is 2 + 1
		// + 32 + 4 + n bytes for an n-byte body.
		out.write(clientId.getBytes("US-ASCII"));
		out.writeInt(data.length);
		out.write(data);
		out.flush();
		return bytes.toByteArray();
	}
}
