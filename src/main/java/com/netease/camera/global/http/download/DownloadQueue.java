/*
 * Polls the system DownloadManager on the main thread for the requests in mCurrentRequests and
 * turns their status rows into callbacks. add() attaches the request to the manager and queue,
 * lists it, and starts a single polling chain if none is running. Each tick reads one status row
 * per request, and the chain stops itself once the list is empty. Success and failure end a
 * request through finish(), while other states simply wait for a later tick.
 */
package com.netease.camera.global.http.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统 DownloadManager 上的下载队列：加入的请求交给 DownloadManager 下载，
 * 每 500ms 查一次状态，把进度、成功、失败回调给请求，结束的请求移出队列。
 */
public class DownloadQueue {
    /**
     * Milliseconds between status queries. It is also the delay before the first query after
     * add().
     */
    private static final long POLL_INTERVAL = 500;

    /** 正在下载的请求，请求 finish 时把自己移除 */
    final List<DownloadRequest> mCurrentRequests = new ArrayList<DownloadRequest>();

    private final DownloadManager mDownloadManager;
    /**
     * Handler on the main looper, so polling and every deliver* callback run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a poll runnable is posted. It keeps add() from starting a second chain.
     */
    private boolean mPolling;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            pollStatus();
            // Stops only when no request remains. add() posts again once this flag is false.
            if (mCurrentRequests.isEmpty()) {
                mPolling = false;
            } else {
                mHandler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public DownloadQueue(Context context) {
        mDownloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void add(DownloadRequest request) {
        if (request == null) {
            return;
        }
        request.attachToQueue(mDownloadManager, this);
        mCurrentRequests.add(request);
        if (!mPolling) {
            mPolling = true;
            mHandler.postDelayed(mPollRunnable, POLL_INTERVAL);
        }
    }

    /**
     * 取消下载：从 DownloadManager 删除并结束请求，不再回调
     */
    public void remove(DownloadRequest request) {
        if (request == null) {
            return;
        }
        // An id of 0 is not passed to DownloadManager.remove, but the request is finished either
        // way.
        if (request.getDownloadId() != 0) {
            mDownloadManager.remove(request.getDownloadId());
        }
        request.finish();
    }

    private void pollStatus() {
        // Iterates over a copy, because finishing a request changes mCurrentRequests while the
        // loop runs.
        List<DownloadRequest> requests = new ArrayList<DownloadRequest>(mCurrentRequests);
        for (DownloadRequest request : requests) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(request.getDownloadId());
            Cursor cursor = null;
            try {
                cursor = mDownloadManager.query(query);
                // A null cursor or a missing row skips the request for this tick only.
                if (cursor == null || !cursor.moveToFirst()) {
                    continue;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Reports a full 1.0 before success so progress ends at 100% even if the
                        // last RUNNING tick was missed.
                        request.deliverProgress(1.0f);
                        request.deliverSuccess();
                        request.finish();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // The DownloadManager reason code is passed into the error unchanged.
                        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        request.deliverError(new DownloadError(reason));
                        request.finish();
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // Total size is not positive until the length is known. For example,
                        // 1,048,576 of 5,242,880 bytes reports 0.2.
                        if (total > 0) {
                            request.deliverProgress((float) soFar / total);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A failure on one request is logged and the loop continues with the others. The
                // cursor is closed in every case.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
