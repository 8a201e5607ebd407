/*
 * Sorts the active network connection into one of three int states and reads the current Wi-Fi
 * name. The two boolean helpers are built on getNetworkState, so any change to its mapping changes
 * them too. The Wi-Fi name is read through the application context, not a caller's context.
 */
package com.netease.camera.global.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class NetUtil {
    /** 没有网络 */
    public static final int NETWORK_NONE = 0;
    /** WiFi */
    public static final int NETWORK_WIFI = 1;
    /** 移动网络 */
    public static final int NETWORK_MOBILE = 2;

    /**
     * Returns null when the connectivity service is unavailable or no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * 0 没有网络，1 WiFi，2 移动网络
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet is reported as NETWORK_WIFI, so isWifiConnect is also true on a wired link; any
        // other connected type becomes NETWORK_MOBILE.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    public static boolean isNetConntect(Context context) {
        return getNetworkState(context) != NETWORK_NONE;
    }

    public static boolean isWifiConnect(Context context) {
        return getNetworkState(context) == NETWORK_WIFI;
    }

    /**
     * 当前连接的 WiFi 名称（去掉两端的引号），没有则返回 ""
     */
    public static String getWifiName() {
        WifiManager wifiManager = (WifiManager) AppContextUtil.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        // This placeholder is what the platform returns when no SSID can be read, so it is treated
        // the same as no name.
        if ("<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Only a value wrapped in a pair of double quotes is stripped, e.g. "Home" in quotes
        // becomes Home. The length check stops a lone quote character, which both starts and ends
        // with a quote, from being cut to an invalid range.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
