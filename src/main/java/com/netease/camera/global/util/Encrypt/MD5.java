/*
 * Computes MD5 digests of a string's UTF-8 bytes, as hex for callers and as raw bytes for the AES
 * key.
 */
package com.netease.camera.global.util.Encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5：UTF-8 字节的摘要，输出小写十六进制
 */
public class MD5 {
    public static String getMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            bytes = str.getBytes();
        }
        return Hex.encode(md.digest(bytes));
    }

    /**
     * Package-private; returns the 16 raw digest bytes.
     */
    static byte[] getMD5Bytes(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return md.digest(str.getBytes("UTF-8"));
    }
}
