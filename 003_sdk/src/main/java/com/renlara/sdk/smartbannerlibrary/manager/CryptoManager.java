/*
 * A lazily created singleton. It sets the session key and IV on TripleDesCipher's static state and
 * wraps an AES cipher for local storage. The AES key is set once in the constructor, and a failure
 * there is only printed. encrypt and decrypt rethrow any cipher exception as
 * IllegalStateException.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.AesCipher;
import com.renlara.sdk.other.TripleDesCipher;

/**
 * 密钥管理：会话密钥（3DES，加解密与服务器往来的数据包）与本地存储加密（AES，不依赖会话密钥）。
 */
public class CryptoManager {
	private static CryptoManager instance;
	private final AesCipher storageCipher = new AesCipher();

	public static synchronized CryptoManager getInstance() {
		if (instance == null) {
			instance = new CryptoManager();
		}
		return instance;
	}

	private CryptoManager() {
		try {
			storageCipher.setKey(CryptoManager.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置会话密钥（24 位）和向量（8 位） */
	public void setSignature(String key, String iv) {
		// These setters change static state, so the new key and IV apply to every TripleDesCipher
		// use in the process.
		TripleDesCipher.setKey(key.getBytes());
		TripleDesCipher.setIv(iv.getBytes());
	}

	public byte[] encrypt(byte[] data) {
		try {
			return storageCipher.encrypt(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] decrypt(byte[] data) {
		try {
			return storageCipher.decrypt(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
