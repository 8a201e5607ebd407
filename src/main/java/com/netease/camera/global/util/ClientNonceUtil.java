/*
 * Builds random alphanumeric strings from one shared SecureRandom, and checks the stored login
 * platform against RegisterLoginPrefeHelper.HOUSEKEEPER.
 */
package com.netease.camera.global.util;

import com.netease.camera.global.preference.RegisterLoginPrefeHelper;

import java.security.SecureRandom;

/**
 * 客户端随机串（登录的 cnonce、设备标识 deviceKey），以及当前登录平台的判断
 */
public class ClientNonceUtil {
    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * 生成 length 位字母数字随机串，time 参与随机种子
     */
    public static String getClientNonce(int length, long time) {
        sRandom.setSeed(time);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 62 entries of CHARS; a length of 0 gives
            // an empty string.
            sb.append(CHARS[sRandom.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    /**
     * 当前是否以管家账号（平台 "8"）登录
     */
    public static boolean checkIsHousekeeper() {
        // The constant is the receiver of equals, so a missing stored platform gives false.
        return RegisterLoginPrefeHelper.HOUSEKEEPER.equals(
                RegisterLoginPrefeHelper.getLoginPlateForm(AppContextUtil.getContext()));
    }
}
