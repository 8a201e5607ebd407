/*
 * Reports runtime permission status for the camera, external storage writing and fine location. It
 * combines the system grant check with a per-permission "not asked yet" flag kept in preferences.
 * Each request method clears its flag before showing the system dialog, so a permission that is
 * still not granted afterwards reports -1 rather than 0.
 */
package com.netease.camera.global.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.netease.camera.global.preference.CamPrefeHelper;

/**
 * 运行时权限。状态：1 已授权，0 还没问过（可以请求），-1 问过被拒绝（只能提示用户去设置里打开）
 */
public class PermissionUtil {

    /**
     * A grant always gives 1; otherwise the result rests only on the stored flag, where true gives
     * 0 and false gives -1.
     */
    private static int getStatus(String permission, boolean notDetermined) {
        Context context = AppContextUtil.getContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        return notDetermined ? 0 : -1;
    }

    public static int getCameraPermissionStatus() {
        return getStatus(Manifest.permission.CAMERA,
                CamPrefeHelper.getIsCameraPermissionNotDetermined(AppContextUtil.getContext()));
    }

    public static int getWriteExternalStoragePermissionStatus() {
        return getStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                CamPrefeHelper.getIsWriteExternalStoragePermissionNotDetermined(AppContextUtil.getContext()));
    }

    /**
     * Checks only the fine-location permission and its flag.
     */
    public static int getFineLocationStoragePermissionStatus() {
        return getStatus(Manifest.permission.ACCESS_FINE_LOCATION,
                CamPrefeHelper.getIsFineLocationPermissionNotDetermined(AppContextUtil.getContext()));
    }

    public static void requestAccessCamera(Activity activity, int requestCode) {
        // The flag is written before the dialog appears, so it stays false whatever the user
        // answers, including when the dialog is dismissed.
        CamPrefeHelper.putIsCameraPermissionNotDetermined(activity, false);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static void requestAccessWriteExternalStorage(Activity activity, int requestCode) {
        CamPrefeHelper.putIsWriteExternalStoragePermissionNotDetermined(activity, false);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static void requestAccessFineLocation(Activity activity, int requestCode) {
        CamPrefeHelper.putIsFineLocationPermissionNotDetermined(activity, false);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }
}
