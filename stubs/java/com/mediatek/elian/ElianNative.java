/*
 * Stand-in for MediaTek's Elian smart-connection library (com.mediatek.elian.ElianNative, a JNI
 * wrapper of libelianjni): it would broadcast a Wi-Fi name and password over the air for a camera
 * to pick up. Here nothing is sent; the calls are checked and answered as the library answers a
 * successful call (0), with -1 for a call out of order (start before init, empty SSID).
 * Written for this project; not the real library.
 */
package com.mediatek.elian;

import android.util.Log;

public class ElianNative {

    private static final String TAG = "ElianStandIn";
    private static final int PROTO_VERSION = 0x04;
    private static final int LIB_VERSION = 0x0105;

    private boolean initialized;
    private boolean sending;
    private String sendingSsid;

    public ElianNative() {
    }

    /** Loads the native library; true when it is available. */
    public static boolean a() {
        return true;
    }

    public int GetProtoVersion() {
        return PROTO_VERSION;
    }

    public int GetLibVersion() {
        return LIB_VERSION;
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        initialized = true;
        Log.d(TAG, "init target=" + target + " v1=" + sendV1 + " v4=" + sendV4);
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        if (!initialized || ssid == null || ssid.length() == 0) {
            return -1;
        }
        sending = true;
        sendingSsid = ssid;
        Log.d(TAG, "sending Wi-Fi " + ssid + " auth " + authMode + " custom " + custom);
        return 0;
    }

    public int StopSmartConnection() {
        if (sending) {
            Log.d(TAG, "stopped sending Wi-Fi " + sendingSsid);
        }
        sending = false;
        sendingSsid = null;
        return 0;
    }
}
