/*
 * Symmetric encryption of strings to hex and back. The key comes from a string through
 * MD5.getMD5Bytes, and Hex does the hex conversion.
 */
package com.netease.camera.global.util.Encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding。密钥为 key 字符串 UTF-8 字节的 16 字节 MD5（任意长度的 key 都可用），
 * 明文按 UTF-8 编码，密文为小写十六进制。同样的 key 和明文总得到同样的密文。
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The 16-byte digest makes this AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
        return Hex.encode(cipher.doFinal(data.getBytes("UTF-8")));
    }

    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
        // Odd-length or non-hex input throws IllegalArgumentException from Hex.decode before any
        // decryption is done.
        return new String(cipher.doFinal(Hex.decode(data)), "UTF-8");
    }

    private static SecretKeySpec buildKey(String key) throws Exception {
        return new SecretKeySpec(MD5.getMD5Bytes(key), "AES");
    }
}
