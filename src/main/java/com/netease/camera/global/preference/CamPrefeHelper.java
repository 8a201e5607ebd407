/*
 * Reads and writes a few app-wide flags and the chosen language through the static getters and
 * putters inherited from PrefeHelper, with each get/put pair bound to one public key constant. The
 * first-use and permission getters all pass true as the default, so on a fresh install they report
 * true until a put stores false. The language getter passes null instead. Because the keys are
 * public, other code can address the same entries directly.
 */
package com.netease.camera.global.preference;

import android.content.Context;

public class CamPrefeHelper extends PrefeHelper {
    /**
     * Read and written only through getFirstUse and putFirstUse below, with true passed as the
     * default when nothing is stored yet.
     */
    public static final String FIRST_USE = "first_use"; // 第一次进入搜索界面
    public static final String LANGUAGE = "language";

    /**
     * A separate first-use flag with its own key, so setting it leaves FIRST_USE unchanged and the
     * reverse.
     */
    public static final String FIRST_USE_RECORD = "first_use_record";

    /**
     * Each of these three keys holds one flag per permission, and the matching getter returns true
     * until a put stores false.
     */
    public static final String CAMERA_PERMISSION_NOT_DETERMINED = "camera_permission_not_determined";
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION_NOT_DETERMINED = "write_external_storage_permission_not_determined";
    public static final String FINE_LOCATION_PERMISSION_NOT_DETERMINED = "fine_location_permission_not_determined";

    public static boolean getFirstUse(Context context) {
        return getBoolean(context, FIRST_USE, true);
    }

    public static void putFirstUse(Context context, boolean first_use) {
        putBoolean(context, FIRST_USE, first_use);
    }

    public static String getLanguage(Context context) {
        // Null means no language has been stored yet, so callers need a fallback of their own.
        return getString(context, LANGUAGE, null);
    }

    public static void putLanguage(Context context, String language) {
        putString(context, LANGUAGE, language);
    }

    public static boolean getFirstUseRecord(Context context) {
        return getBoolean(context, FIRST_USE_RECORD, true);
    }

    public static void putFirstUseRecord(Context context, boolean isFirst) {
        putBoolean(context, FIRST_USE_RECORD, isFirst);
    }

    public static boolean getIsCameraPermissionNotDetermined(Context context) {
        return getBoolean(context, CAMERA_PERMISSION_NOT_DETERMINED, true);
    }

    /**
     * The stored value is whatever the caller passes, so passing false is what ends the "not
     * determined" state for this key.
     */
    public static void putIsCameraPermissionNotDetermined(Context context, boolean permission) {
        putBoolean(context, CAMERA_PERMISSION_NOT_DETERMINED, permission);
    }

    public static boolean getIsWriteExternalStoragePermissionNotDetermined(Context context) {
        return getBoolean(context, WRITE_EXTERNAL_STORAGE_PERMISSION_NOT_DETERMINED, true);
    }

    public static void putIsWriteExternalStoragePermissionNotDetermined(Context context, boolean permission) {
        putBoolean(context, WRITE_EXTERNAL_STORAGE_PERMISSION_NOT_DETERMINED, permission);
    }

    public static boolean getIsFineLocationPermissionNotDetermined(Context context) {
        return getBoolean(context, FINE_LOCATION_PERMISSION_NOT_DETERMINED, true);
    }

    /**
     * Same pattern as the other permission pairs: a plain boolean write under its own key,
     * independent of the other two.
     */
    public static void putIsFineLocationPermissionNotDetermined(Context context, boolean permission) {
        putBoolean(context, FINE_LOCATION_PERMISSION_NOT_DETERMINED, permission);
    }

}
