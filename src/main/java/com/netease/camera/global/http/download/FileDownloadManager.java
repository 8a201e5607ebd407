/*
 * Process-wide holder of one DownloadQueue. The first getInstance call builds it from that
 * caller's context, and later calls ignore their context argument.
 */
package com.netease.camera.global.http.download;

import android.content.Context;

/**
 * 文件下载的单例入口，持有唯一的 DownloadQueue
 */
public class FileDownloadManager {
    private static FileDownloadManager sInstance;

    private final DownloadQueue mDownloadQueue;

    private FileDownloadManager(Context context) {
        // Uses the application context so the singleton holds no Activity.
        mDownloadQueue = new DownloadQueue(context.getApplicationContext());
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileDownloadManager(context);
        }
        return sInstance;
    }

    public DownloadQueue getDownloadQueue() {
        return mDownloadQueue;
    }
}
