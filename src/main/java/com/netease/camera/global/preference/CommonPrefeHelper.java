/*
 * Keeps small pieces of client state in preferences through PrefeHelper's static accessors: an
 * image verification cookie, a device id, two switch strings, a refresh flag and a URL from the
 * personal center. Most methods are a plain get/put pair on one private key. getDeviceId is the
 * exception: it creates and saves its value the first time it is asked, so later calls return the
 * stored id.
 */
package com.netease.camera.global.preference;

import android.content.Context;

import com.netease.camera.global.util.ClientNonceUtil;

public class CommonPrefeHelper extends PrefeHelper {

    private static final String IMAGE_VERIFY_CODE_COOKIE = "image_verify_code_cookie";
    private static final String DEVICE_ID = "device_id";
    private static final String AUTO_SWITCH = "auto_switch";
    private static final String HAND_SWITCH = "hand_switch";
    private static final String REFRESH_FLAG = "refresh_flag";

    /*存储个人中心获取的使用说明URL地址*/
    private final static String PERSONAL_CENTER_BUY_URL = "personalCenterBuyUrl";

    /**
     * 获取 图片验证码 cookie
     * @param context
     * @return
     */
    public static String getImageVerifyCodeCookie(Context context){
        // Returns null until putImageVerifyCodeCookie has stored a value.
        return getString(context, IMAGE_VERIFY_CODE_COOKIE, null);
    }

    /**
     * 保存 图片验证码 cookie
     * @param context
     */
    public static void putImageVerifyCodeCookie(Context context, String cookie){
         putString(context, IMAGE_VERIFY_CODE_COOKIE, cookie);
    }

    /**
     * 获取 deviceId
     * @param context
     * @return
     */
    public static String getDeviceId(Context context){
        // Lazily creates the id. When nothing is stored, ClientNonceUtil.getClientNonce is called
        // with 64 and the current time in milliseconds, and the result is saved under DEVICE_ID
        // and returned.
        String deviceId = getString(context, DEVICE_ID, null);
        if (deviceId == null) {
            String appId = ClientNonceUtil.getClientNonce(64, System.currentTimeMillis());
            // Saving before returning makes this first generated value the one every later call
            // reads back, instead of a fresh nonce each time.
            putString(context, DEVICE_ID, appId);
            deviceId = appId;
        }
        return deviceId;
    }

    public static String getAutoSwitch(Context context) {
        // The switches are stored as strings rather than booleans; auto defaults to "off" and hand
        // to "on" when nothing is stored.
        return getString(context, AUTO_SWITCH, "off");
    }

    public static void putAutoSwitch(Context context, String autoState) {
        putString(context, AUTO_SWITCH, autoState);
    }

    public static String getHandSwitch(Context context) {
        return getString(context, HAND_SWITCH, "on");
    }

    public static void putHandSwitch(Context context, String autoState) {
        putString(context, HAND_SWITCH, autoState);
    }

    /**
     * The boolean read is autoboxed into the Boolean return type and defaults to false.
     */
    public static Boolean getRefreshFlag(Context context) {
        return getBoolean(context, REFRESH_FLAG, false);
    }

    public static void putRefreshFlag(Context context, boolean autoState) {
        putBoolean(context, REFRESH_FLAG, autoState);
    }

    public static String getPersonalCenterBuyUrl(Context context) {
        // Null until putPersonalCenterBuyUrl has been called.
        return getString(context, PERSONAL_CENTER_BUY_URL, null);
    }

    public static void putPersonalCenterBuyUrl(Context context, String personalcenter) {
        putString(context, PERSONAL_CENTER_BUY_URL, personalcenter);
    }
}
