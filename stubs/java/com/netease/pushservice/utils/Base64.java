/*
 * Stand-in for the push SDK's utils.Base64: standard Base64 text of some bytes, without line
 * breaks. Written for this project; not the real SDK.
 */
package com.netease.pushservice.utils;

public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}
