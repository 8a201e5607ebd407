/*
 * Builds an RSA public key from hex modulus and exponent strings, then encrypts a string with it;
 * Hex encodes the ciphertext.
 */
package com.netease.camera.global.util.Encrypt;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密：公钥由服务器给出的十六进制模数和指数构成；RSA/ECB/PKCS1Padding，明文 UTF-8，密文小写十六进制。
 */
public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static RSAPublicKey getRSAPublicKey(String modulus, String pubExponent) throws Exception {
        // Parsing in radix 16 throws NumberFormatException on non-hex input.
        BigInteger m = new BigInteger(modulus, 16);
        BigInteger e = new BigInteger(pubExponent, 16);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(m, e));
    }

    public static String encrypt(RSAPublicKey publicKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes, e.g. 117
        // bytes for a 1024-bit key. The output has two hex characters per modulus byte.
        return Hex.encode(cipher.doFinal(data.getBytes("UTF-8")));
    }
}
