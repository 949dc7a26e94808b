/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, using a key derived
 * by SHA-256 from text or bytes. setKey must run before encrypt or decrypt. Both directions share
 * one IV made when the instance is created. Each call builds a fresh Cipher, so calls share no
 * cipher state.
 */
package com.renlara.sdk.other;

import android.util.Log;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher{
    private SecretKeySpec secretKey;
    private AlgorithmParameterSpec iv= createZeroIv();
    private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    private Cipher createCipher() {
        Cipher ci=null;
    	try{
    		ci = Cipher.getInstance(TRANSFORMATION);
    	}catch(Exception ex){
    		Log.e(AesCipher.this.getClass().getSimpleName(),"getCipher():",ex);
    	}
        return ci;
    }

    /**
     * 
     * Set a plain text key to encrypt or decrypt
     * 
     * @param key
     * @throws Exception
     */
    public void setKey(String key) throws Exception {
        setKey(key.getBytes("UTF-8"));
    }

    /**
     * A SHA-256 digest is always 32 bytes, so any input length, such as a 3-byte "abc", yields a
     * 256-bit AES key.
     */
    public void setKey(byte[] key) throws Exception {
        MessageDigest sha= java.security.MessageDigest.getInstance("SHA-256");
    	sha.update(key);
        byte[] okey=new byte[32];
        System.arraycopy(sha.digest(), 0, okey, 0, okey.length);
        secretKey= new SecretKeySpec(okey, "AES");
    }

    public byte[] encrypt(final byte[] plain) throws Exception {
        Cipher ci= createCipher();
        ci.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        return ci.doFinal(plain);
    }
    public byte[] decrypt(final byte[] encrypted) throws Exception {
        Cipher ci= createCipher();
        ci.init(Cipher.DECRYPT_MODE, secretKey, iv);
        return ci.doFinal(encrypted);
    }
    
    /**
     * 16 bytes matches the AES block size that CBC requires for its IV.
     */
    private AlgorithmParameterSpec createZeroIv() {
        return new IvParameterSpec(new byte[16]);
    }
}
