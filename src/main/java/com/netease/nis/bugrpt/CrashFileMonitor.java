package com.netease.nis.bugrpt;

import android.content.Context;

import java.io.File;

/**
 * Watches the directory where crash dumps of other layers (native code) are written; the crash
 * handler sets its observer, which reports each finished dump.
 */
public class CrashFileMonitor {

    static final String DUMP_DIR = "bugrpt_dump";

    public CrashFileObserver observer;

    private final Context context;
    private final File directory;

    public CrashFileMonitor(Context context) {
        this.context = context;
        this.directory = new File(context.getFilesDir(), DUMP_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /** The watched directory. */
    public File getDirectory() {
        return directory;
    }
}
