/*
 * Persists login-related state: the last openid and cookie, the current and last login platform,
 * whether login tips were shown, and a map from country code to country name. Storing the openid
 * also pushes it into the GlobalSessionManager singleton, so the in-memory session follows the
 * saved value. The country map is kept as one JSON object string under a single key, so every put
 * reads, merges and rewrites the whole map.
 */
package com.netease.camera.global.preference;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.camera.global.manager.GlobalSessionManager;

public class RegisterLoginPrefeHelper extends PrefeHelper {
    private static final String LAST_LOGIN_OPENID = "last_login_openid";
    private static final String LAST_LOGIN_COOKIE = "last_login_cookie";
    private static final String LOGIN_PLATEFORM = "login_plateform";
    private static final String LOGIN_TIPS_IS_SHOWED = "login_tips_is_showed";
    private static final String LOGIN_LAST_PLATEFORM = "login_latst_plateform";
    public static final String HOUSEKEEPER = "8";
    private static final String COUNTRY_CODE_NAME = "country_Code_Name"; // 地区码名字对


    public static String getLastLoginOpenId(Context context) {
        return getString(context, LAST_LOGIN_OPENID, null);
    }

    /**
     * Runs for every openid written through this method, including null, in the same order: first
     * the preference, then the session manager.
     */
    public static void putLastLoginOpenId(Context context, String openId) {
        putString(context, LAST_LOGIN_OPENID, openId);
        // Setting the session after saving means the session holds the new openid as soon as this
        // method returns.
        GlobalSessionManager.getInstance().setOpenId(openId);
    }

    public static String getLastLoginCookie(Context context) {
        return getString(context, LAST_LOGIN_COOKIE, null);
    }

    public static void putLastLoginCookie(Context context, String cookie) {
        putString(context, LAST_LOGIN_COOKIE, cookie);
    }

    public static String getLoginPlateForm(Context context) {
        return getString(context, LOGIN_PLATEFORM, null);
    }

    public static void putLoginPlateForm(Context context, String plateForm) {
        putString(context, LOGIN_PLATEFORM, plateForm);
    }

    /**
     * The last platform has its own key, so it is stored apart from LOGIN_PLATEFORM and changing
     * one leaves the other as it was.
     */
    public static String getLoginLastPlateForm(Context context) {
        return getString(context, LOGIN_LAST_PLATEFORM, null);
    }

    public static void putLoginLastPlateForm(Context context, String plateForm) {
        putString(context, LOGIN_LAST_PLATEFORM, plateForm);
    }


    public static boolean getLoginTipsIsShowed(Context context) {
        // Defaults to false, so tips count as not yet shown until putLoginTipsIsShowed(true) is
        // called.
        return getBoolean(context, LOGIN_TIPS_IS_SHOWED, false);
    }

    public static void putLoginTipsIsShowed(Context context, boolean isShowed) {
        putBoolean(context, LOGIN_TIPS_IS_SHOWED, isShowed);
    }

    public static String getCountryName(Context context, String countryCode) {
        // When the parse yields null, for example because nothing is stored, the result is an
        // empty string. A stored map that lacks the code gives null from getString instead.
        JSONObject jsonobject = JSON.parseObject(getString(context, COUNTRY_CODE_NAME, null));
        return jsonobject != null ? jsonobject.getString(countryCode) : "";
    }

    public static void putCountryName(Context context, String countryCode, String countryName) {
        // Read-modify-write: the stored map is parsed, or an empty one is started, the pair is
        // added, and the whole object is written back as text. For example, with {"86":"China"}
        // stored, putCountryName(ctx, "1", "USA") saves both entries, while repeating "86"
        // replaces its name.
        JSONObject jsonObject = JSON.parseObject(getString(context, COUNTRY_CODE_NAME, null));
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        jsonObject.put(countryCode, countryName);
        putString(context, COUNTRY_CODE_NAME, jsonObject.toString());
    }

}
