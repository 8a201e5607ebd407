/*
 * Stores the user's push notification choices as five boolean preferences. Each one is read and
 * written by a get/put pair on its own private key through PrefeHelper's static accessors. Nothing
 * here ties the entries together, so changing the main switch leaves the stored sound, vibrate,
 * ticker and night values as they were.
 */
package com.netease.camera.global.preference;

import android.content.Context;

public class SettingPrefehelper extends PrefeHelper {

    /**
     * The key strings are private, so these entries are reached only through the methods in this
     * class.
     */
    private static final String PUSH_NOTIFICATION_SETTING = "push_notification_setting";
    private static final String PUSH_NOTIFICATION_SOUND_SETTING = "push_notification_sound_setting";
    private static final String PUSH_NOTIFICATION_VIBRATE_SETTING = "push_notification_vibrate_setting";
    private static final String PUSH_NOTIFICATION_TICKER_SETTING = "push_notification_ticker_setting";
    private static final String PUSH_NOTIFICATION_NIGHT_SETTING = "push_notification_night_setting";

    public static boolean getPushNotificationSettingOn(Context context) {
        // True is the default, so notifications count as on until a put stores false; sound,
        // vibrate and ticker follow the same rule.
        return getBoolean(context, PUSH_NOTIFICATION_SETTING, true);
    }

    public static void putPushNotificationSettingOn(Context context, boolean pushNotification) {
        putBoolean(context, PUSH_NOTIFICATION_SETTING, pushNotification);
    }

    public static boolean getPushNotificationSoundSettingOn(Context context) {
        return getBoolean(context, PUSH_NOTIFICATION_SOUND_SETTING, true);
    }

    public static void putPushNotificationSoundSettingOn(Context context, boolean pushNotification) {
        putBoolean(context, PUSH_NOTIFICATION_SOUND_SETTING, pushNotification);
    }

    public static boolean getPushNotificationVibrateSettingOn(Context context) {
        return getBoolean(context, PUSH_NOTIFICATION_VIBRATE_SETTING, true);
    }

    public static void putPushNotificationVibrateSettingOn(Context context, boolean pushNotification) {
        putBoolean(context, PUSH_NOTIFICATION_VIBRATE_SETTING, pushNotification);
    }

    public static boolean getPushNotificationTickerSettingOn(Context context) {
        return getBoolean(context, PUSH_NOTIFICATION_TICKER_SETTING, true);
    }

    /**
     * Overwrites only the ticker entry; the main switch and the other options keep their stored
     * values.
     */
    public static void putPushNotificationTickerSettingOn(Context context, boolean pushNotification) {
        putBoolean(context, PUSH_NOTIFICATION_TICKER_SETTING, pushNotification);
    }

    public static boolean getPushNotificationNightSettingOn(Context context) {
        // Unlike the other four, the night option defaults to false, so it starts off when nothing
        // is stored.
        return getBoolean(context, PUSH_NOTIFICATION_NIGHT_SETTING, false);
    }

    public static void putPushNotificationNightSettingOn(Context context, boolean pushNotification) {
        putBoolean(context, PUSH_NOTIFICATION_NIGHT_SETTING, pushNotification);
    }


}
