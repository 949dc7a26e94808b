/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, using a 256-bit key
 * derived by hashing caller bytes with SHA-256. setKey must run before encrypt or decrypt; each
 * call builds a new Cipher but reuses the instance's key and IV.
 */
package com.renlara.sdk.other;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher3 {
	private static String transformation = "AES/CBC/PKCS7Padding";

	private SecretKeySpec key;
	/**
	 * A single 16-byte IV (the AES block size) is built at construction and shared by every call
	 * on this instance.
	 */
	private AlgorithmParameterSpec iv = createIv();

	private Cipher createCipher() {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(AesCipher3.transformation);
		} catch (Exception e) {
			// A lookup failure is logged and null is returned instead of the exception.
			AppLogger.logException(getClass().getSimpleName(), e,
					new Object[] { "getCipher():" });
		}
		return cipher;
	}

	private AlgorithmParameterSpec createIv() {
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}

	public byte[] encrypt(byte[] plain) throws Exception {
		Cipher cipher = createCipher();
		cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
		return cipher.doFinal(plain);
	}

	public byte[] decrypt(byte[] raw) throws Exception {
		Cipher cipher = createCipher();
		cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
		return cipher.doFinal(raw);
	}

	public void setKey(byte[] key) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		messageDigest.update(key);
		// Keys of any length work: a 5-byte or a 100-byte input both hash to 32 bytes, all of
		// which are copied, giving an AES-256 key.
		byte[] aesKey = new byte[32];
		System.arraycopy(messageDigest.digest(), 0, aesKey, 0, aesKey.length);
		this.key = new SecretKeySpec(aesKey, "AES");
	}

	 
}
