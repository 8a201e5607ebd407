/*
 * Writes log records to Android logcat and drops those below a level name fixed at construction.
 * When the base class supplies no tag, the tag is the simple name of the class found at index 5 of
 * a new stack trace, without any anonymous-class suffix. The record may first get stack info
 * prepended. Records of 4000 characters or more are split at newlines and then into 4000-character
 * chunks, and ASSERT records go through Log.wtf instead of Log.println.
 */
package com.netease.htlog.logtools;

import android.util.Log;

import com.netease.htlog.HTLogTool;
import com.netease.htlog.utils.StackInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTConsoleLogTool extends HTLogTool {
    /**
     * Messages at or above this length take the splitting path, so every single call prints fewer
     * characters than this.
     */
    private static final int MAX_LOG_LENGTH = 4000;
    /**
     * Index of the frame whose class names the tag. getTag checks the trace length against it
     * before reading the frame.
     */
    private static final int CALL_STACK_INDEX = 5;
    /**
     * Matches one or more trailing "$<digits>" groups, so "com.a.Foo$1$2" becomes "com.a.Foo".
     */
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
    private String logLevel;

    public HTConsoleLogTool(String logLevel) {
        this.logLevel = logLevel;
    }

    protected String createStackElementTag(StackTraceElement element) {
        String tag = element.getClassName();
        Matcher m = ANONYMOUS_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        // Keeps the text after the last dot, so "com.a.Main$1" yields "Main". A name with no dot
        // gives lastIndexOf -1, and the whole name is kept.
        return tag.substring(tag.lastIndexOf('.') + 1);
    }

    @Override
    public final String getTag() {
        // A tag set through the base class takes precedence over the derived one.
        String tag = super.getTag();
        if (tag == null) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            // With five or fewer frames, index 5 does not exist, so this fails early instead of
            // throwing ArrayIndexOutOfBoundsException.
            if (stackTrace.length <= CALL_STACK_INDEX) {
                throw new IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?");
            }
            tag = createStackElementTag(stackTrace[5]);
        }
        return tag;
    }

    @Override
    protected boolean isLoggable(int priority) {
        // Maps the level name to the android.util.Log constants VERBOSE=2 to ASSERT=7. For
        // example, "WARN" gives 5, so WARN, ERROR and ASSERT pass and DEBUG (3) is dropped. An
        // unrecognised name leaves 0, so every priority passes, and a null logLevel throws
        // NullPointerException.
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
            // The stack info is added before the length check, so it counts toward the split.
            message = StackInfoUtil.getStackInfo(getPrintStackDepth()) + message;
        }
        if(message.length() < MAX_LOG_LENGTH) {
            if(priority == Log.ASSERT) {
                Log.wtf(tag, message);
            } else {
                Log.println(priority, tag, message);
            }
        } else {
            // Split long messages by line, and each line into chunks of at most MAX_LOG_LENGTH
            final int length = message.length();
            // For each line, the inner loop cuts pieces of at most 4000 chars. For example, a
            // 9000-char line with no newline prints [0,4000), [4000,8000) and [8000,9000). Because
            // the inner loop is a do-while, an empty line still prints one empty part.
            for (int i = 0; i < length; ) {
                int newline = message.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + MAX_LOG_LENGTH);
                    String part = message.substring(i, end);
                    if(priority == Log.ASSERT) {
                        Log.wtf(tag, part);
                    } else {
                        Log.println(priority, tag, part);
                    }
                    i = end;
                } while (i < newline);
                // Steps over the newline itself, so it never appears in any printed part.
                i++;
            }
        }

    }
}
