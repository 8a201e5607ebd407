/*
 * Stand-in for the Weibo SDK's utils.Utility: generateGUID gives a fresh 32-hex-digit id for a
 * shared object. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
