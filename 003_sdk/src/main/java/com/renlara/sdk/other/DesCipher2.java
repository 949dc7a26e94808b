/*
 * Encrypts and decrypts with Triple-DES (DESede) in CBC mode with PKCS7 padding. setKeyAndIv must
 * run first, because each call builds a new Cipher from the stored key and IV.
 */
package com.renlara.sdk.other;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher2 {
	private Key key;
	private IvParameterSpec iv;
	 
	 
	// 加密字节数据
	public byte[] encrypt(byte[] plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
		return cipher.doFinal(plain);
	}
	
	// 解密字节数据
	public byte[] decrypt(byte[] raw) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
		return cipher.doFinal(raw);
	}

	public void setKeyAndIv(byte[] key, byte[] iv) throws Exception {
		// DESedeKeySpec uses the first 24 bytes of the key and throws InvalidKeyException if fewer
		// are given.
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		this.key = keyFactory.generateSecret(desKeySpec);
		// Cipher init later rejects an IV that is not 8 bytes, the DESede block size.
		this.iv = new IvParameterSpec(iv);
	}
}
