package com.renlara.sdk.other;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static byte[] encrypt(byte[] data, String modulus, String exponent) throws Exception {
        PublicKey publicKey = buildPublicKey(modulus, exponent);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] resultData = null;
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;

        int maxBlockSize = 53;
        byte[] cache;
        int i = 0;
        while (inputLen - offset > 0) {
            if (inputLen - offset > maxBlockSize) {
                cache = cipher.doFinal(data, offset, maxBlockSize);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * maxBlockSize;
        }
        resultData = out.toByteArray();
        out.close();
        return resultData;
    }

    private static PublicKey buildPublicKey(String modulus, String exponent) throws Exception {
        BigInteger modulusBigInteger = new BigInteger(modulus, 16);
        BigInteger exponentBigInteger = new BigInteger(exponent, 16);
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulusBigInteger, exponentBigInteger);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(rsaPublicKeySpec);
    }

}
