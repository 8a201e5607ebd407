/*
 * Keeps process-wide header maps shared by every request: a JSON default, a form-data map without
 * Content-Type, and a map with no Content-Type. The static block builds them once with the device
 * id from prefs, so the application instance must exist when this class loads. putUserKey and
 * putCookie update all three maps together, so requests built from any of them carry the same
 * session values. ConcurrentHashMap rejects null values, which is why a null argument removes the
 * key instead of storing it.
 */
package com.netease.camera.global.http.volley;

import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.preference.CommonPrefeHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHeaders
{
    private static final String VERSION_CODE = "2.3";

    /**
     * Non-final statics used as header keys both here and in FastJsonRequest.
     */
    public static String USER_KEY = "userKey";
    public static String COOKIE_KEY = "Cookie";
    public static final Map<String, String> DEFAULT_HEADER = new ConcurrentHashMap<>();
    // 文件上传时不带Content-Type
    public static final Map<String, String> FORM_DATA_HEADER;
    public static final Map<String, String> NO_CONTENT_TYPE_HEADER;

    static
    {
        DEFAULT_HEADER.put("Content-Type", "application/json");
        DEFAULT_HEADER.put("platform", "yixin");
        DEFAULT_HEADER.put("version", VERSION_CODE);
        DEFAULT_HEADER.put("Cache-Control", "no-cache");
        // If getDeviceId returns null, this put throws NullPointerException, and the class fails
        // to initialise.
        DEFAULT_HEADER.put("deviceKey", CommonPrefeHelper.getDeviceId(CamApplication.Instance().getApplicationContext()));

        FORM_DATA_HEADER = new ConcurrentHashMap<>();
        FORM_DATA_HEADER.put("platform", "yixin");
        FORM_DATA_HEADER.put("version", VERSION_CODE);
        FORM_DATA_HEADER.put("Cache-Control", "no-cache");
        FORM_DATA_HEADER.put("deviceKey", CommonPrefeHelper.getDeviceId(CamApplication.Instance().getApplicationContext()));

        NO_CONTENT_TYPE_HEADER = new ConcurrentHashMap<>();
        NO_CONTENT_TYPE_HEADER.put("version", VERSION_CODE);
        NO_CONTENT_TYPE_HEADER.put("Cache-Control", "no-cache");
        NO_CONTENT_TYPE_HEADER.put("platform", "yixin");
        NO_CONTENT_TYPE_HEADER.put("deviceKey", CommonPrefeHelper.getDeviceId(CamApplication.Instance().getApplicationContext()));
    }

    public static void putUserKey(String key)
    {
        // null clears the user key from all three maps, since ConcurrentHashMap cannot hold null.
        if (null != key)
        {
            DEFAULT_HEADER.put(USER_KEY, key);
            NO_CONTENT_TYPE_HEADER.put(USER_KEY, key);
            FORM_DATA_HEADER.put(USER_KEY, key);
        }
        else
        {
            DEFAULT_HEADER.remove(USER_KEY);
            NO_CONTENT_TYPE_HEADER.remove(USER_KEY);
            FORM_DATA_HEADER.remove(USER_KEY);
        }
    }

    public static void putCookie(String cookie)
    {
        if (cookie != null)
        {
            DEFAULT_HEADER.put(COOKIE_KEY, cookie);
            NO_CONTENT_TYPE_HEADER.put(COOKIE_KEY, cookie);
            FORM_DATA_HEADER.put(COOKIE_KEY, cookie);
        }
        else
        {
            DEFAULT_HEADER.remove(COOKIE_KEY);
            NO_CONTENT_TYPE_HEADER.remove(COOKIE_KEY);
            FORM_DATA_HEADER.remove(COOKIE_KEY);
        }
    }

}
