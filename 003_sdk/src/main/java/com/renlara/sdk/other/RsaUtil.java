/*
 * RSA-encrypts data of any length with a public key given as hex modulus and exponent, using
 * PKCS#1 padding one chunk at a time and concatenating the ciphertext blocks.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	/**
	 * RSA 加密所有数据
	 */
	public static byte[] rsaEncrypt(byte[] data, String modulus, String exponent) throws Exception {
		int size = data.length;
		
		final PublicKey key = createPublicKey(modulus, exponent);
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Data is cut into 53-byte chunks, the last possibly shorter. For example, 120 bytes give
        // chunks of 53, 53 and 14, so three ciphertext blocks, each as long as the modulus. Empty
        // data yields an empty array.
        for (int i = 0; (size - i * 53) > 0; i++) {
            byte[] doFinal;
            
            if (size - i * 53 > 53) {
                doFinal = cipher.doFinal(data, i * 53, 53);
            } else {
                doFinal = cipher.doFinal(data, i * 53, size - i * 53);
            }
            
            baos.write(doFinal, 0, doFinal.length);
        }
        
        byte[] encrypted = baos.toByteArray();
		baos.close();
        
        return encrypted;
	}
	
    private static PublicKey createPublicKey(String modulus, String exponent) throws Exception {

    	// Both strings are parsed as hex, so exponent 10001 means 65537.
    	final BigInteger keyMod = new BigInteger(modulus, 16);
		final BigInteger keyPub = new BigInteger(exponent, 16);
        
        final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(keyMod, keyPub);
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        
		return factory.generatePublic(keySpec);
	}
}
