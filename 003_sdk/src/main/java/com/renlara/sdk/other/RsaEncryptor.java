/*
 * Encrypts bytes with an RSA public key given as hex modulus and exponent, using PKCS1 padding.
 * Input is split into chunks of at most 53 bytes, each chunk is encrypted on its own, and the
 * resulting blocks are joined.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
	public static byte[] encrypt(byte[] srcBytes, String modulus,
			String exponent) throws Exception {
		PublicKey publicKey = buildPublicKey(modulus, exponent);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		int len = srcBytes.length;
		int offset = 0;
		byte[] cache;
		// 当数据太长的时候，就需要分段加密了，因为每一次能加密的数据有限
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (len - offset > 0) {
			// Example: 120 bytes become chunks of 53, 53 and 14 at offsets 0, 53 and 106; each
			// chunk yields one block the size of the modulus, so the output is three blocks long.
			if (len - offset > 53) {
				cache = cipher.doFinal(srcBytes, offset, 53);
			} else {
				cache = cipher.doFinal(srcBytes, offset, len - offset);
			}
			out.write(cache, 0, cache.length);

			i++;
			offset = i * 53;
		}

		byte[] output = out.toByteArray();
		out.close();
		return output;
	}

	/**
	 * 从16进制构建出公钥
	 */
	private static PublicKey buildPublicKey(String modulus, String exponent)
			throws Exception {
		// Both strings are read as base 16, so "10001" gives the exponent 65537; characters that
		// are not hex throw NumberFormatException.
		BigInteger m = new BigInteger(modulus, 16);
		BigInteger e = new BigInteger(exponent, 16);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}
}
