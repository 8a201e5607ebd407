package com.netease.nis.bugrpt;

import java.util.Map;

/**
 * One report: the crash text (a stack trace or a user log) and its tag ("java", "java-catched",
 * "java-userlog", "native", "anr"...). The threads running when it was made are recorded; an
 * "anr" report's first line is its ANR message and the rest its trace.
 */
public class CrashReport {

    private static final int MAX_THREADS = 64;

    private final String crashInfo;
    private final String tag;
    private final String threadInfo;
    private final String anrMessage;
    private final String anrTrace;

    public CrashReport(String crashInfo, String tag) {
        this.crashInfo = crashInfo;
        this.tag = tag;
        this.threadInfo = collectThreadInfo();
        if (tag != null && tag.contains("anr") && crashInfo != null) {
            int newline = crashInfo.indexOf('\n');
            anrMessage = newline == -1 ? crashInfo : crashInfo.substring(0, newline);
            anrTrace = newline == -1 ? "" : crashInfo.substring(newline + 1);
        } else {
            anrMessage = null;
            anrTrace = null;
        }
    }

    public String getTag() {
        return tag;
    }

    public String getCrashInfo() {
        return crashInfo;
    }

    public String getThreadInfo() {
        return threadInfo;
    }

    public String getAnrMessage() {
        return anrMessage;
    }

    public String getAnrTrace() {
        return anrTrace;
    }

    private static String collectThreadInfo() {
        StringBuilder sb = new StringBuilder();
        Thread current = Thread.currentThread();
        sb.append("current: ").append(current.getName()).append(" (").append(current.getId()).append(")\n");
        int count = 0;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (++count > MAX_THREADS) {
                sb.append("...\n");
                break;
            }
            Thread thread = entry.getKey();
            StackTraceElement[] trace = entry.getValue();
            sb.append(thread.getName()).append(" (").append(thread.getId()).append(", ")
                    .append(thread.getState()).append(")");
            if (trace.length > 0) {
                sb.append(" at ").append(trace[0]);
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
