package com.netease.nis.bugrpt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reports that could not be sent are kept as files in the crash log directory, one per report,
 * and sent again later (uploadPending, at the next start when the network is up); a file is
 * deleted once its report is taken.
 */
public class ReportStore {

    private static final String TAG = "bugrpt";
    private static final String SUFFIX = ".rpt";
    private static final int MAX_STORED = 50;

    private static ReportStore instance;
    private static int sequence;

    private ReportStore() {
    }

    public static synchronized ReportStore getInstance() {
        if (instance == null) {
            instance = new ReportStore();
        }
        return instance;
    }

    /** Whether stored reports can be sent now: a network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Stores one encoded report in the directory; true when it was written. */
    public synchronized boolean save(String report, String dirPath) {
        if (report == null || report.length() == 0 || dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File[] stored = dir.listFiles();
        if (stored != null && stored.length >= MAX_STORED) {
            return false;
        }
        File file = new File(dir, System.currentTimeMillis() + "-" + (sequence++) + SUFFIX);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(report.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "report not stored: " + e);
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    /** Sends the stored reports on a worker thread; each one taken is deleted. */
    public void uploadPending(final String dirPath) {
        if (dirPath == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPendingNow(dirPath);
            }
        }, "bugrpt-upload").start();
    }

    /** Sends the stored reports; returns how many were taken. */
    synchronized int uploadPendingNow(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return 0;
        }
        int sent = 0;
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(SUFFIX)) {
                continue;
            }
            String report = readFile(file);
            if (report == null) {
                continue;
            }
            if (!RequestUtil.post(report, ServerConfig.REPORT_URL)) {
                // the server is not reachable: keep the rest for later
                break;
            }
            file.delete();
            sent++;
        }
        return sent;
    }

    private static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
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
