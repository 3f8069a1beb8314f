/*
 * Decrypts Base64 text with an RSA public key embedded as a Base64 X.509 encoding, recovering data
 * encrypted with the matching private key. Any parsing, key or padding failure propagates to the
 * caller as a Throwable.
 */
package com.ss.android.eyeu.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * rsa解密
 */
public class RsaUtils
{

    public static String decryptWithPublicKey(String bizData) throws Throwable{
        byte[] publicKeyString = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQwuhlG2hSvAH1pxaCawFQTHQPEa+MLm0muwhkPd6hCTxmodQOCTbwWzaZazk8GDtV4AwBAM8jIeHP7z9bYxmZeT/lKjgvbplEWURevOQ4O6rYahjL8i4vyf431ocW+POx+kQbJ8Tr4EAuqjEUmP2nw6WUQ6/hMjQv/CS6SfqpEQIDAQAB", 0);
        X509EncodedKeySpec X509content = new X509EncodedKeySpec(publicKeyString);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = factory.generatePublic(X509content);
        Cipher cipher = null;
        // This cipher processes one RSA block per call, so input longer than the key size fails in
        // doFinal.
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] realContent = cipher.doFinal(Base64.decode(bizData, Base64.DEFAULT));

        // The plaintext bytes are decoded with the platform default charset.
        return new String(realContent);
    }

}
