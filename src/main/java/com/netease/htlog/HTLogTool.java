package com.netease.htlog;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One destination of the log (console, file...). HTLog hands every call to each installed tool;
 * a tool formats the message, takes the tag set with HTLog.tag (or, in the tools, one made from
 * the calling class) and writes the line in log() when isLoggable lets the priority through.
 * A tool may prefix the caller's stack (isPrintStack, getPrintStackDepth frames).
 */
public abstract class HTLogTool {

    private static final int DEFAULT_PRINT_STACK_DEPTH = 1;

    /** The tag of the next call on this thread, set by HTLog.tag. */
    final ThreadLocal<String> explicitTag = new ThreadLocal<String>();

    private Context context;
    private boolean printStack;
    private int printStackDepth = DEFAULT_PRINT_STACK_DEPTH;

    /** Called by HTLog when the tool is installed. */
    void attach(Context context) {
        this.context = context;
    }

    /** The tag set for this call, or null; it applies to one call only. */
    public String getTag() {
        String tag = explicitTag.get();
        if (tag != null) {
            explicitTag.remove();
        }
        return tag;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context != null ? context.getPackageName() : null;
    }

    public boolean isPrintStack() {
        return printStack;
    }

    public void setPrintStack(boolean printStack) {
        this.printStack = printStack;
    }

    public int getPrintStackDepth() {
        return printStackDepth;
    }

    public void setPrintStackDepth(int printStackDepth) {
        this.printStackDepth = printStackDepth;
    }

    public void v(String message, Object... args) {
        prepareLog(Log.VERBOSE, null, message, args);
    }

    public void v(Throwable t, String message, Object... args) {
        prepareLog(Log.VERBOSE, t, message, args);
    }

    public void d(String message, Object... args) {
        prepareLog(Log.DEBUG, null, message, args);
    }

    public void d(Throwable t, String message, Object... args) {
        prepareLog(Log.DEBUG, t, message, args);
    }

    public void i(String message, Object... args) {
        prepareLog(Log.INFO, null, message, args);
    }

    public void i(Throwable t, String message, Object... args) {
        prepareLog(Log.INFO, t, message, args);
    }

    public void w(String message, Object... args) {
        prepareLog(Log.WARN, null, message, args);
    }

    public void w(Throwable t, String message, Object... args) {
        prepareLog(Log.WARN, t, message, args);
    }

    public void e(String message, Object... args) {
        prepareLog(Log.ERROR, null, message, args);
    }

    public void e(Throwable t, String message, Object... args) {
        prepareLog(Log.ERROR, t, message, args);
    }

    public void wtf(String message, Object... args) {
        prepareLog(Log.ASSERT, null, message, args);
    }

    public void wtf(Throwable t, String message, Object... args) {
        prepareLog(Log.ASSERT, t, message, args);
    }

    /** Whether a message of this priority is written; all are by default. */
    protected boolean isLoggable(int priority) {
        return true;
    }

    /**
     * The frames of this call must stay as they are (getTag, prepareLog, v..wtf, HTLog's fan-out,
     * HTLog's static method, caller): the tools find the caller by its index.
     */
    private void prepareLog(int priority, Throwable t, String message, Object... args) {
        String tag = getTag();
        if (!isLoggable(priority)) {
            return;
        }
        if (message != null && message.length() == 0) {
            message = null;
        }
        if (message == null) {
            if (t == null) {
                return;
            }
            message = getStackTraceString(t);
        } else {
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            if (t != null) {
                message += "\n" + getStackTraceString(t);
            }
        }
        log(priority, tag, message, t);
    }

    private static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    protected abstract void log(int priority, String tag, String message, Throwable t);
}
