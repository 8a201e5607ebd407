/*
 * Lowercase hex encoding and decoding for the Encrypt package, two characters per byte, high
 * nibble first.
 */
package com.netease.camera.global.util.Encrypt;

/**
 * 十六进制编码（小写）
 */
class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask strips sign extension, so byte -1 (0xff) gives index 15 twice, which is
            // "ff".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper- and lowercase digits and returns -1 for anything
            // else, which the next check rejects. An empty string gives an empty array.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("bad hex char");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
