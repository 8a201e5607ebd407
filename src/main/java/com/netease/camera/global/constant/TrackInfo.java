/*
 * Shared parameters for tracking events, returned as strings. The owner flag is static state set
 * by callers, while the Wi-Fi flag is read fresh on every call.
 */
package com.netease.camera.global.constant;

import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.NetUtil;

/**
 * 统计事件里共用的参数
 */
public class TrackInfo {
    /** 当前用户是否拥有摄像机：1 有，0 没有 */
    private static int sIfOwner = 0;

    public static String getIfOwner() {
        return String.valueOf(sIfOwner);
    }

    public static void setIfOwner(int ifOwner) {
        sIfOwner = ifOwner;
    }

    /** 当前是否 WiFi 网络：1 是，0 否 */
    public static String getIfWifi() {
        return NetUtil.isWifiConnect(AppContextUtil.getContext()) ? "1" : "0";
    }

    /** 时长，单位秒 */
    public static String getDuration(long startTime, long endTime) {
        // Converts milliseconds to whole seconds, truncating. For example, start 1000 and end 3999
        // give 2, and a reversed pair is clamped to 0 below.
        long duration = (endTime - startTime) / 1000;
        if (duration < 0) {
            duration = 0;
        }
        return String.valueOf(duration);
    }
}
