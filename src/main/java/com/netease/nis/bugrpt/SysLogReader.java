package com.netease.nis.bugrpt;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the app process's recent system log (logcat) for a report.
 */
public class SysLogReader {

    private static final int MAX_LINES = 200;
    private static final int MAX_CHARS = 64 * 1024;

    private SysLogReader() {
    }

    /** The last lines this process wrote to the system log, or "" when it cannot be read. */
    public static String read(Context context) {
        java.lang.Process logcat = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            logcat = Runtime.getRuntime().exec(new String[]{
                    "logcat", "-d", "-v", "time", "-t", String.valueOf(MAX_LINES),
                    "--pid=" + Process.myPid()});
            reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && sb.length() < MAX_CHARS) {
                sb.append(line).append('\n');
            }
        } catch (IOException | SecurityException e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
            if (logcat != null) {
                logcat.destroy();
            }
        }
        return sb.toString();
    }
}
