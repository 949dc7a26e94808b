/*
 * A thin singleton that passes key setting, encryption and decryption to the smart banner
 * library's CryptoManager, so both libraries share one key; setSecret changes the key that every
 * later encrypt and decrypt uses.
 */
package com.renlara.sdk.offerwalllibrary.manager;

/**
 * 积分墙的密钥管理：与智能条共用同一会话密钥和本地存储加密，交给智能条的 CryptoManager 处理。
 */
public class CryptoManager {
	private static CryptoManager instance;

	public static synchronized CryptoManager getInstance() {
		if (instance == null) {
			instance = new CryptoManager();
		}
		return instance;
	}

	private CryptoManager() {
	}

	public void setSecret(String key, String iv) {
		com.renlara.sdk.smartbannerlibrary.manager.CryptoManager.getInstance().setSignature(key, iv);
	}

	public byte[] secondaryEncrypt(byte[] data) {
		return com.renlara.sdk.smartbannerlibrary.manager.CryptoManager.getInstance().encrypt(data);
	}

	public byte[] secondaryDecrypt(byte[] data) {
		return com.renlara.sdk.smartbannerlibrary.manager.CryptoManager.getInstance().decrypt(data);
	}
}
