package com.netease.nis.bugrpt;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Facts about the device a report carries: ids, memory, CPU load, whether it is rooted.
 */
public class DeviceInfo {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"
    };

    public DeviceInfo() {
    }

    /** The phone's IMEI, or "" when it may not be read. */
    @SuppressWarnings("deprecation")
    public String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Available and total memory (bytes) and the low-memory flag, as JSON text. */
    public static String getMemoryInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            json.put("availMem", info.availMem);
            json.put("totalMem", info.totalMem);
            json.put("lowMemory", info.lowMemory);
            Runtime runtime = Runtime.getRuntime();
            json.put("appMaxMem", runtime.maxMemory());
            json.put("appUsedMem", runtime.totalMemory() - runtime.freeMemory());
        } catch (JSONException | RuntimeException e) {
            // what was collected so far is reported
        }
        return json.toString();
    }

    /** CPU load over 100 ms from /proc/stat, e.g. "37%"; "" when it cannot be read. */
    public static String getCpuUsage() {
        long[] first = readCpuTimes();
        if (first == null) {
            return "";
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
        long[] second = readCpuTimes();
        if (second == null) {
            return "";
        }
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        if (total <= 0) {
            return "0%";
        }
        return (100 * (total - idle) / total) + "%";
    }

    /** Total and idle jiffies of all CPUs, or null. */
    private static long[] readCpuTimes() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu")) {
                return null;
            }
            String[] parts = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            long idle = parts.length > 4 ? Long.parseLong(parts[4]) : 0;
            return new long[]{total, idle};
        } catch (IOException | NumberFormatException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    /** True when an su binary is present. */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The elements of an array joined by ","; other values as their text; null for null. */
    public static String joinArray(Object value) {
        if (value == null) {
            return null;
        }
        if (!value.getClass().isArray()) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder();
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Array.get(value, i));
        }
        return sb.toString();
    }
}
