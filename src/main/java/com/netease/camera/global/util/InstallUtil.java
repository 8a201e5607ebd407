/*
 * Reads this app's own package record from the package manager and turns it into version values
 * and a readable text block. One private lookup feeds all three public methods, and each falls
 * back to a default when that lookup fails: "" for the name, 0 for the code, or a text block
 * without the version and time lines. Callers therefore never get null back.
 */
package com.netease.camera.global.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 安装包信息
 */
public class InstallUtil {

    /**
     * Looks up the package of the given context with no extra flags and returns null if the
     * package manager cannot find it.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null even when the record exists, so both cases map to "".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * 安装包的说明：包名、版本、安装和更新时间
     */
    public static String getInstallInfo() {
        Context context = AppContextUtil.getContext();
        PackageInfo info = getPackageInfo(context);
        StringBuilder sb = new StringBuilder();
        sb.append("packageName: ").append(context.getPackageName()).append("\n");
        if (info != null) {
            // Install and update times are millisecond timestamps; the fixed pattern with
            // Locale.US keeps the output independent of the device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sb.append("versionName: ").append(info.versionName).append("\n");
            sb.append("versionCode: ").append(info.versionCode).append("\n");
            sb.append("firstInstallTime: ").append(format.format(new Date(info.firstInstallTime))).append("\n");
            sb.append("lastUpdateTime: ").append(format.format(new Date(info.lastUpdateTime))).append("\n");
        }
        // The Android version and device lines are added even when the package record is missing.
        sb.append("android: ").append(DeviceUtil.getAndroidVersion()).append("\n");
        sb.append("device: ").append(DeviceUtil.getDeviceName());
        return sb.toString();
    }
}
