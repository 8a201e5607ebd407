package com.netease.nis.bugrpt;

import android.content.Context;

/**
 * The bridge to the native crash catcher (libbugrpt). That library does not exist in this
 * project, so native crashes are not caught: initNative reports no native component (null) and
 * collectJniDeviceInfo has no device facts to add (null).
 */
public class NativeCrashHandler {

    private NativeCrashHandler() {
    }

    /** The native catcher's version text "name (version)", or null when there is none. */
    public static String initNative(Context context) {
        return null;
    }

    /** Device facts the native side knows, as JSON text, or null. */
    public static String collectJniDeviceInfo(Context context, String fields) {
        return null;
    }
}
