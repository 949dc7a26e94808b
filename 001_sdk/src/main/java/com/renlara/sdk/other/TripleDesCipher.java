/*
 * Encrypts and decrypts byte arrays with Triple DES in CBC mode with PKCS7 padding, using a key
 * and IV kept in static fields shared by all callers. setKey and setIv must run before encrypt or
 * decrypt. The key needs at least 24 bytes and the IV exactly 8, or the calls throw.
 */
package com.renlara.sdk.other;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCipher {
    /**
     * Whichever arrays setKey and setIv stored last apply to every later call on any thread, and
     * the caller's arrays are kept rather than copied.
     */
    private static byte[] key, iv;

    /**
     * 用指定的密钥加密数据
     *
     * @return 返回加密后的数据
     */
    public static byte[] encrypt(byte[] src) throws Exception {
        // Key and cipher are rebuilt on each call from the current static values, so a new key or
        // IV takes effect on the next call.
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
        IvParameterSpec ivps = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ivps);
        return cipher.doFinal(src);
    }

    /**
     * 用指定的密钥解密数据
     *
     * @return 返回解密后的数据
     */
    public static byte[] decrypt(byte[] src) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
        IvParameterSpec ivps = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, deskey, ivps);
        return cipher.doFinal(src);
    }

    public static void setKey(byte[] k) {
        key = k;
    }

    public static void setIv(byte[] iv) {
        TripleDesCipher.iv = iv;
    }

}
