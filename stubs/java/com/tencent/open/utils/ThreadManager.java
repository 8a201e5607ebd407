/*
 * Stand-in for the QQ SDK's com.tencent.open.utils.ThreadManager: gives a Handler on the main
 * thread. Written for this project; not the real SDK.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static Handler mainHandler;

    private ThreadManager() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
