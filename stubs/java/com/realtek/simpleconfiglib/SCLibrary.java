/*
 * Stand-in for Realtek's SimpleConfig library (com.realtek.simpleconfiglib.SCLibrary), which sends
 * a Wi-Fi name, password and configuration to a camera over the air until stopped or timed out.
 * Here nothing is sent; WifiStart checks its arguments and answers as the library does on success
 * (0), -1 without an SSID; sending ends with WifiStop or after the timeout.
 * Written for this project; not the real library.
 */
package com.realtek.simpleconfiglib;

import android.os.SystemClock;
import android.util.Log;

public class SCLibrary {

    private static final String TAG = "SCLibraryStandIn";

    private String ssid;
    private long sendingUntil;

    public SCLibrary() {
    }

    public int WifiStart(String ssid, String password, String pin, String bssid, String configData, int timeoutSec) {
        if (ssid == null || ssid.length() == 0) {
            return -1;
        }
        this.ssid = ssid;
        sendingUntil = SystemClock.uptimeMillis() + Math.max(0, timeoutSec) * 1000L;
        Log.d(TAG, "sending Wi-Fi " + ssid + " (bssid " + bssid + ", pin " + pin + ") config " + configData
                + " for " + timeoutSec + " s");
        return 0;
    }

    public int WifiStop() {
        if (isSending()) {
            Log.d(TAG, "stopped sending Wi-Fi " + ssid);
        }
        sendingUntil = 0;
        return 0;
    }

    /** Whether Wi-Fi details are being sent (started, not stopped, not timed out). */
    public boolean isSending() {
        return SystemClock.uptimeMillis() < sendingUntil;
    }
}
