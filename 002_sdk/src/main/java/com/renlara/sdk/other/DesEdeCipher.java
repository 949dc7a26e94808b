package com.renlara.sdk.other;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEdeCipher {

    private Key key;
    private IvParameterSpec iv;

    public byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(data);
    }

    public void setKey(byte[] keyData, byte[] keyIv) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(keyData);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        key = skf.generateSecret(keySpec);
        iv = new IvParameterSpec(keyIv);
    }
}
