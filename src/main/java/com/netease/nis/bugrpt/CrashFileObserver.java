/*
 * Watches a dump directory for files that finish being written or are moved in. It reads each one
 * as UTF-8 text and passes it to CrashHandler.sendReportsBridge tagged "native". A dump is deleted
 * only when that call returns true, so a failed send leaves it on disk.
 */
package com.netease.nis.bugrpt;

import android.os.FileObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports every crash dump that appears in the monitor's directory (or in the given path, when
 * not empty) as a "native" report, then deletes the dump.
 */
public class CrashFileObserver extends FileObserver {

    private static final int MAX_DUMP_CHARS = 256 * 1024;

    private final CrashFileMonitor monitor;
    private final File directory;

    @SuppressWarnings("deprecation")
    public CrashFileObserver(CrashFileMonitor monitor, String path) {
        // Listening only for CLOSE_WRITE and MOVED_TO means a dump is read after its writer has
        // closed it, not while it is still growing.
        super(dirPath(monitor, path), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.monitor = monitor;
        // dirPath is called a second time because super must run first; both calls give the same
        // path.
        this.directory = new File(dirPath(monitor, path));
    }

    private static String dirPath(CrashFileMonitor monitor, String path) {
        return path == null || path.length() == 0 ? monitor.getDirectory().getAbsolutePath() : path;
    }

    @Override
    public void onEvent(int event, String name) {
        if (name == null) {
            return;
        }
        File dump = new File(directory, name);
        if (!dump.isFile()) {
            return;
        }
        String content = read(dump);
        // Empty or unreadable dumps are neither reported nor deleted.
        if (content != null && content.length() > 0 && CrashHandler.sendReportsBridge(content, "native")) {
            dump.delete();
        }
    }

    private static String read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reading stops once MAX_DUMP_CHARS bytes are held; the check comes before each write,
            // so the text can run up to one 4096-byte buffer past it.
            while ((read = in.read(buffer)) > 0 && out.size() < MAX_DUMP_CHARS) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }
}
