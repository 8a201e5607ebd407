/*
 * Builds a text block of caller stack frames for log output, skipping frames that belong to HTLog
 * and HTLogTool. The farthest selected frame is printed first, and each following line is indented
 * three more spaces.
 */
package com.netease.htlog.utils;

import com.netease.htlog.HTLog;
import com.netease.htlog.HTLogTool;

public class StackInfoUtil {


    private final static int MIN_STACK_OFFSET = 5;

    private static int getMethodOffset = 0;

    /**
     * 获取堆栈信息
     *
     * @param methodCount 想要打印的堆栈层级
     * @return 堆栈信息
     */
    public static String getStackInfo(int methodCount) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String level = "";
        // getStackOffset returns the index just before the first frame outside the logging
        // classes, so callers start at stackOffset + 1.
        int stackOffset = getStackOffset(trace) + getMethodOffset;

        // Trims the request to the frames that exist. For example, with 10 frames, an offset of 4
        // and methodCount 8, the count becomes 10 - 4 - 1 = 5.
        if (methodCount + stackOffset > trace.length) {
            methodCount = trace.length - stackOffset - 1;
        }
        StringBuilder builder = new StringBuilder();
        // Counting down prints the farthest caller first and the nearest caller last, with the
        // most indentation.
        for (int i = methodCount; i > 0; i--) {
            int stackIndex = i + stackOffset;
            if (stackIndex >= trace.length) {
                continue;
            }
            builder.append("\u2551")
                    .append(" ")
                    .append(level)
                    .append(getSimpleClassName(trace[stackIndex].getClassName()))
                    .append(".")
                    .append(trace[stackIndex].getMethodName())
                    .append(" ")
                    .append(" ")
                    .append("(")
                    .append(trace[stackIndex].getFileName())
                    .append(":")
                    .append(trace[stackIndex].getLineNumber())
                    .append(")")
                    .append("\n");
            level += "   ";
        }
        return builder.toString();
    }

    private static String getSimpleClassName(String name) {
        // With no dot, lastIndexOf gives -1 and the whole name is kept.
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }

    private static int getStackOffset(StackTraceElement[] trace) {
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if (!name.startsWith(HTLog.class.getName()) && !name.startsWith(HTLogTool.class.getName())) {
                // Steps back one index so that the caller's loop, which starts at offset + 1,
                // lands on this first non-logging frame.
                return --i;
            }
        }
        return -1;
    }

}
