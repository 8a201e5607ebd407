/*
 * Forwards each accepted log record to HTLogFileInNewProcessService by starting it with an Intent
 * that carries the record's fields as extras. Filtering by level name and tag derivation from the
 * caller's stack frame work as in the console tool. Stack info, when enabled, goes on its own line
 * ahead of the message. The extra keys set here must match the ones the service reads in
 * onStartCommand.
 */
package com.netease.htlog.logtools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.htlog.HTLogTool;
import com.netease.htlog.service.HTLogFileInNewProcessService;
import com.netease.htlog.utils.StackInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTLogFileInNewProcessLogTool extends HTLogTool {
    private static final int CALL_STACK_INDEX = 5;
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
    private String logLevel;
    private String logToSDDirName;
    /**
     * Passed through unchanged. If the extra is missing, the service falls back to 5.
     */
    private int singleLogFileSizeLimit;

    public HTLogFileInNewProcessLogTool(String logLevel, String logToSDDirName, int singleLogFileSizeLimit) {
        this.logLevel = logLevel;
        this.logToSDDirName = logToSDDirName;
        this.singleLogFileSizeLimit = singleLogFileSizeLimit;
    }

    /**
     * Drops trailing "$<digits>" groups and the package, so "com.a.Task$2" gives "Task". A dotless
     * name is kept whole.
     */
    protected String createStackElementTag(StackTraceElement element) {
        String tag = element.getClassName();
        Matcher m = ANONYMOUS_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        return tag.substring(tag.lastIndexOf('.') + 1);
    }

    @Override
    public final String getTag() {
        // A tag set through the base class wins. Otherwise the frame at index 5 names the tag.
        String tag = super.getTag();
        if (tag == null) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            // Guards the fixed-index read below against a trace of five or fewer frames.
            if (stackTrace.length <= CALL_STACK_INDEX) {
                throw new IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?");
            }
            tag = createStackElementTag(stackTrace[5]);
        }
        return tag;
    }

    @Override
    protected boolean isLoggable(int priority) {
        // Level name to android.util.Log priority: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6,
        // ASSERT 7. With "INFO", priority 3 is rejected and 4 is accepted. Any other name keeps 0,
        // which accepts everything.
        int tempPriority = 0;
        if(logLevel.equals("VERBOSE")) {
            tempPriority = 2;
        }else if(logLevel.equals("DEBUG")) {
            tempPriority = 3;
        }else if(logLevel.equals("INFO")) {
            tempPriority = 4;
        }else if(logLevel.equals("WARN")) {
            tempPriority = 5;
        }else if(logLevel.equals("ERROR")) {
            tempPriority = 6;
        }else if(logLevel.equals("ASSERT")) {
            tempPriority = 7;

        }

        return priority >= tempPriority;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if(isPrintStack()) {
            String stackInfo = StackInfoUtil.getStackInfo(getPrintStackDepth());
            // Only non-empty stack info gets the leading newline, so an empty result adds nothing
            // to the message.
            if (!TextUtils.isEmpty(stackInfo)) {
                stackInfo = "\n" + stackInfo;
            }
            message = stackInfo + message;
        }

        // One startService call per record. Each call reaches the service's onStartCommand.
        Context context = getContext();
        Intent intent = new Intent(context, HTLogFileInNewProcessService.class);
        intent.putExtra("packageName", getPackageName());
        // "logLevel" carries the record's numeric priority, not this tool's filter name.
        intent.putExtra("logLevel", priority);
        intent.putExtra("tag", tag);
        intent.putExtra("message", message);
        intent.putExtra("logToSDDirName", logToSDDirName);
        intent.putExtra("singleLogFileSizeLimit", singleLogFileSizeLimit);
        context.startService(intent);
    }

}
