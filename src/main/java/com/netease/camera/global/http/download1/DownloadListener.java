package com.netease.camera.global.http.download1;

import com.netease.camera.global.http.download1.error.DownloadError;

/**
 * Per-task callbacks. Ready is the point to change task settings; started is the first point where
 * the total length is available.
 */
public interface DownloadListener {

    /**
     * 任务已即将执行，此时可以更改相关任务信息
     */
    void onDownloadReady(DownloadTask task);

    /**
     * 任务开始执行，可以获得任务状态，总长度等信息
     */
    void OnDownloadStarted(DownloadTask task);

    /**
     * 任务下载进度
     * @param value 进度
     * @param newDownloadedLength 已下载长度
     * @param length 总长度
     */
    void onDownloadProgress(DownloadTask task, int value, long newDownloadedLength, long length);

    /**
     * 任务下载完成
     */
    void OnDownloadFinished(DownloadTask task);

    /**
     * 任务下载失败
     */
    void OnDownloadFailed(DownloadTask task, DownloadError downloadError);

}
