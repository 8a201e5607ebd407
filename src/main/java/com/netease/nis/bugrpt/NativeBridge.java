package com.netease.nis.bugrpt;

import android.content.Context;

/**
 * Entry point for reports from non-Java layers of the app (native code, game engines): they
 * report through here once the crash handler has set it up.
 */
public class NativeBridge {

    private static NativeBridge instance;

    private Context context;

    private NativeBridge() {
    }

    public static synchronized NativeBridge getInstance() {
        if (instance == null) {
            instance = new NativeBridge();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context;
    }

    public synchronized boolean isReady() {
        return context != null;
    }

    /**
     * Reports a crash text; the tag may carry the layer's SDK version after '&'
     * (e.g. "u3d&1.0"). False before init.
     */
    public boolean report(String crashInfo, String tag) {
        if (!isReady() || crashInfo == null || tag == null) {
            return false;
        }
        return CrashHandler.sendReportsBridge(crashInfo, tag);
    }
}
