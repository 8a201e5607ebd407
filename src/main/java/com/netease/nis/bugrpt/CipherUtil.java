package com.netease.nis.bugrpt;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts report data: AES (ECB, PKCS5 padding) under a 128-bit key made from the MD5 of the SDK
 * name and a seed; the result is Base64 text.
 */
public class CipherUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CipherUtil() {
    }

    /** The key for a seed, as 32 hex digits. */
    public static String buildKey(String seed) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest((CrashHandler.MODULE_NAME + (seed != null ? seed : "")).getBytes(UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String encrypt(String key, String data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** 16 key bytes from the 32 hex digits of buildKey. */
    private static byte[] keyBytes(String key) throws GeneralSecurityException {
        if (key == null || key.length() < 32) {
            throw new GeneralSecurityException("bad key");
        }
        byte[] bytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            bytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
