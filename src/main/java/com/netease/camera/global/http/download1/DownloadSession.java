/*
 * Concurrent queue of unfinished DownloadTask objects. Tasks add themselves when constructed and
 * remove themselves from whichever thread ends them.
 */
package com.netease.camera.global.http.download1;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载会话：保存还没结束的下载任务。任务结束或取消时自己移出队列。
 */
public class DownloadSession {
    private final Queue<DownloadTask> mDownloadQueue = new ConcurrentLinkedQueue<DownloadTask>();

    public DownloadSession() {
    }

    public Queue<DownloadTask> getDownloadQueue() {
        return mDownloadQueue;
    }
}
