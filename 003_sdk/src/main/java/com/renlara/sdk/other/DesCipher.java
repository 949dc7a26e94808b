/*
 * Wraps a DESede key and IV for CBC encryption and decryption with PKCS7 padding; init must be
 * called before encrypt or decrypt, and each call builds a fresh Cipher.
 */
package com.renlara.sdk.other;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DESede 一类的加解密处理过程。
 */
public class DesCipher {
	
	private Key key;
	
	private IvParameterSpec iv;
	
	/**
	 * 使用 DESede 加密算法加密数据
	 */
	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		
		return cipher.doFinal(data);
	}
	
	/**
	 * 使用 DESede 解密算法解密数据
	 */
	public byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		
		return cipher.doFinal(data);
	}
	
	public void init(byte[] key, byte[] iv) throws Exception {
		
		// DESedeKeySpec needs at least 24 key bytes and uses the first 24; the IV must be 8 bytes,
		// or cipher.init in encrypt or decrypt fails.
		final DESedeKeySpec keySpec = new DESedeKeySpec(key);
		
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		this.key = factory.generateSecret(keySpec);
		
		this.iv = new IvParameterSpec(iv);
	}
}
