/*
 * Gathers app details for crash reports from the Android PackageManager: the display label, the
 * version name, an MD5 hex digest of the installed package file, and two manifest meta-data
 * values. Each getter catches its own failures and returns a fallback (the package name, "" or
 * null) instead of throwing.
 */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about the app a report carries: name, version, MD5 of the installed package file, and
 * the crash reporter's app id and channel from the manifest's meta-data (BUGRPT_APPID,
 * BUGRPT_CHANNEL).
 */
public class AppInfo {

    static final String META_APP_ID = "BUGRPT_APPID";
    static final String META_CHANNEL = "BUGRPT_CHANNEL";

    public AppInfo() {
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            // A missing label or a runtime failure falls back to the package name.
            return label != null ? label.toString() : context.getPackageName();
        } catch (RuntimeException e) {
            return context.getPackageName();
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none; only a package that cannot be
            // found maps to "".
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** MD5 (hex) of the installed package file, or "" when it cannot be read. */
    public static String getFileHash(Context context) {
        // sourceDir is the path of the installed package file that gets hashed.
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            // Streams the file in 8 KiB chunks, so the whole package is never held in memory.
            while ((read = in.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
                // digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    public static String getChannel(Context context) {
        return metaData(context, META_CHANNEL);
    }

    public static String getAppId(Context context) {
        return metaData(context, META_APP_ID);
    }

    /**
     * Returns null when the manifest has no meta-data or lacks the key, or when the package cannot
     * be found. Values that are not strings come back as text, e.g. an integer entry 123 as "123".
     */
    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || !meta.containsKey(key)) {
                return null;
            }
            Object value = meta.get(key);
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
