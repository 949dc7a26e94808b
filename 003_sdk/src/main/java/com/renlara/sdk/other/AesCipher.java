package com.renlara.sdk.other;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 一类的加解密处理过程。
 */
public class AesCipher {
	private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";
	
	private SecretKeySpec secretKey;
	
	private AlgorithmParameterSpec iv;
	
	public AesCipher() {
		iv = createIv();
	}
	
	private Cipher createCipher() {

		Cipher cipher = null;
		
		try {
			cipher = Cipher.getInstance(TRANSFORMATION);
			
		} catch (Exception e) {
			
			AppLogger.logException(getClass().getSimpleName(), e, "getCipher():");
		}

		return cipher;
	}
	
	private AlgorithmParameterSpec createIv() {
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}
	
	/**
	 * 使用 AES 加密算法加密数据
	 */
	public byte[] encrypt(byte[] data) throws Exception {
		byte[] enc;
		
		Cipher cipher = createCipher();
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		enc = cipher.doFinal(data);
		return enc;
	}
	
	/**
	 * 使用 AES 解密算法解密数据
	 */
	public byte[] decrypt(byte[] data) throws Exception {
		byte[] dec;
		
		Cipher cipher = createCipher();
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		
		dec = cipher.doFinal(data);
		return dec;
	}
	
	public void setKey(byte[] key) throws Exception {
		
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(key);
		
		byte[] keyBytes = new byte[32];
		System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

		secretKey = new SecretKeySpec(keyBytes, "AES");
	}
}
