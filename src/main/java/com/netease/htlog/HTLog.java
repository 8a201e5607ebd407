package com.netease.htlog;

import android.content.Context;

import com.netease.htlog.exception.ConflictLogToolsInstalledException;
import com.netease.htlog.exception.SameLogToolsDuplicatedInstalledException;
import com.netease.htlog.logtools.HTLogFileInNewProcessLogTool;
import com.netease.htlog.logtools.HTLogFileLocalProcessLogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The static logging front: HTLog.d/i/e... hand the message to every installed HTLogTool;
 * HTLog.tag(tag) sets the tag of the next call on this thread and returns the fan-out tool, so
 * HTLog.tag("x").d("...") logs under "x". Nothing is written until a tool is installed.
 * A tool class can be installed once, and the two file tools (same files, written from the app's
 * process or from a process of their own) exclude each other.
 */
public final class HTLog {

    private static final List<HTLogTool> TOOLS = new ArrayList<HTLogTool>();
    private static volatile HTLogTool[] toolsAsArray = new HTLogTool[0];

    /** Hands each call on to every installed tool. */
    private static final HTLogTool TOOL_OF_SOULS = new HTLogTool() {
        @Override
        public void v(String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.v(message, args);
            }
        }

        @Override
        public void v(Throwable t, String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.v(t, message, args);
            }
        }

        @Override
        public void d(String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.d(message, args);
            }
        }

        @Override
        public void d(Throwable t, String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.d(t, message, args);
            }
        }

        @Override
        public void i(String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.i(message, args);
            }
        }

        @Override
        public void i(Throwable t, String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.i(t, message, args);
            }
        }

        @Override
        public void w(String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.w(message, args);
            }
        }

        @Override
        public void w(Throwable t, String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.w(t, message, args);
            }
        }

        @Override
        public void e(String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.e(message, args);
            }
        }

        @Override
        public void e(Throwable t, String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.e(t, message, args);
            }
        }

        @Override
        public void wtf(String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.wtf(message, args);
            }
        }

        @Override
        public void wtf(Throwable t, String message, Object... args) {
            for (HTLogTool tool : toolsAsArray) {
                tool.wtf(t, message, args);
            }
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            throw new AssertionError("Missing override for log method.");
        }
    };

    private HTLog() {
    }

    public static void i(String message, Object... args) {
        TOOL_OF_SOULS.i(message, args);
    }

    public static void e(String message, Object... args) {
        TOOL_OF_SOULS.e(message, args);
    }

    /** Sets the tag of the next call on this thread for every installed tool. */
    public static HTLogTool tag(String tag) {
        for (HTLogTool tool : toolsAsArray) {
            tool.explicitTag.set(tag);
        }
        return TOOL_OF_SOULS;
    }

    /**
     * Installs a tool; the context gives the file tools their package name and starts their
     * service.
     *
     * @throws SameLogToolsDuplicatedInstalledException if a tool of the same class is installed
     * @throws ConflictLogToolsInstalledException if the other file tool is installed
     */
    public static void install(Context context, HTLogTool tool) {
        if (tool == null) {
            throw new NullPointerException("tool == null");
        }
        if (tool == TOOL_OF_SOULS) {
            throw new IllegalArgumentException("Cannot install HTLog's own fan-out tool.");
        }
        synchronized (TOOLS) {
            for (HTLogTool installed : TOOLS) {
                if (installed.getClass() == tool.getClass()) {
                    throw new SameLogToolsDuplicatedInstalledException(
                            tool.getClass().getSimpleName() + " is already installed.");
                }
                if (isFileTool(installed) && isFileTool(tool)) {
                    throw new ConflictLogToolsInstalledException(tool.getClass().getSimpleName()
                            + " conflicts with the installed " + installed.getClass().getSimpleName() + ".");
                }
            }
            tool.attach(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            TOOLS.add(tool);
            toolsAsArray = TOOLS.toArray(new HTLogTool[TOOLS.size()]);
        }
    }

    public static void uninstallAll() {
        synchronized (TOOLS) {
            TOOLS.clear();
            toolsAsArray = new HTLogTool[0];
        }
    }

    private static boolean isFileTool(HTLogTool tool) {
        return tool instanceof HTLogFileLocalProcessLogTool || tool instanceof HTLogFileInNewProcessLogTool;
    }
}
