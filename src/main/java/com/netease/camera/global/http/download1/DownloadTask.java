/*
 * Downloads one URL to a file with HttpURLConnection on a new thread for each start() call. It
 * writes to a ".tmp" sibling and renames that into place only once every byte is written.
 * onDownloadReady runs on the thread that called start(); the started, progress, finished and
 * failed callbacks are posted to the main thread and read mListener when they run. cancel() works
 * by setting a flag that the read loop checks after each chunk.
 */
package com.netease.camera.global.http.download1;

import android.os.Handler;
import android.os.Looper;

import com.netease.camera.global.http.download1.error.AlreadyDownloadError;
import com.netease.camera.global.http.download1.error.DownloadError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个 HTTP 文件下载任务：创建时加入会话的队列，start() 在后台线程下载到 filePath，
 * 在主线程回调 DownloadListener；文件已存在时回调 AlreadyDownloadError。结束或 cancel() 时移出队列。
 */
public class DownloadTask {
    private final DownloadSession mSession;
    private final String mUrl;
    private final String mFilePath;
    private DownloadListener mListener;
    /**
     * Written by cancel() on the caller's thread and read by the download thread, hence volatile.
     */
    private volatile boolean mCanceled;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DownloadTask(DownloadSession session, String url, String filePath) {
        mSession = session;
        mUrl = url;
        mFilePath = filePath;
        mSession.getDownloadQueue().add(this);
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 取消任务并移出队列；已经结束的任务不能再取消
     */
    public void cancel() throws DownloadError {
        // remove() returns false once the task has left the queue after finishing, failing or an
        // earlier cancel. Those cases throw instead of setting the flag.
        if (!mSession.getDownloadQueue().remove(this)) {
            throw new DownloadError("task is not in the queue");
        }
        mCanceled = true;
    }

    public void start() {
        // Called synchronously before the worker thread exists, so ready always precedes any
        // posted callback.
        final DownloadListener readyListener = mListener;
        if (readyListener != null) {
            readyListener.onDownloadReady(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "DownloadTask").start();
    }

    private void download() {
        File file = new File(mFilePath);
        // A file at the final path means an earlier run completed, because partial data only ever
        // lives in the temp file.
        if (file.exists()) {
            finishWithError(new AlreadyDownloadError(mFilePath));
            return;
        }
        File temp = new File(mFilePath + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            // Any non-2xx status fails before a file is created. For example, 206 passes, while
            // 304 or 404 fails.
            if (code / 100 != 2) {
                throw new DownloadError("http status " + code);
            }
            // This is -1 when the server sends no length, and it is passed to onDownloadProgress
            // as is.
            final long length = connection.getContentLength();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.OnDownloadStarted(DownloadTask.this);
                    }
                }
            });
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            long lastTime = System.currentTimeMillis();
            long lastDownloaded = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read returns, so a cancel takes effect at the next chunk of
                // up to 8 KB.
                if (mCanceled) {
                    throw new DownloadError("canceled");
                }
                out.write(buffer, 0, read);
                downloaded += read;
                long now = System.currentTimeMillis();
                // Progress is reported at most every 500 ms. Speed is bytes per second over that
                // window, so 64,000 bytes in 500 ms gives 128,000.
                if (now - lastTime >= 500) {
                    final int speed = (int) ((downloaded - lastDownloaded) * 1000 / (now - lastTime));
                    final long current = downloaded;
                    lastTime = now;
                    lastDownloaded = downloaded;
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onDownloadProgress(DownloadTask.this, speed, current, length);
                            }
                        }
                    });
                }
            }
            out.flush();
            out.close();
            // Cleared so the finally block does not close the stream a second time.
            out = null;
            if (!temp.renameTo(file)) {
                throw new DownloadError("rename failed");
            }
            // Leaves the queue before the finished callback is posted, so a cancel() after success
            // throws.
            mSession.getDownloadQueue().remove(this);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.OnDownloadFinished(DownloadTask.this);
                    }
                }
            });
        } catch (Exception e) {
            // Removes partial data. A canceled task reports nothing, since cancel() already took
            // it off the queue.
            temp.delete();
            if (!mCanceled) {
                // Other exceptions, such as IOException, are wrapped using their toString() text.
                finishWithError(e instanceof DownloadError ? (DownloadError) e : new DownloadError(e.toString()));
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Leaves the session queue first, then posts OnDownloadFailed to the main thread.
     */
    private void finishWithError(final DownloadError error) {
        mSession.getDownloadQueue().remove(this);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.OnDownloadFailed(DownloadTask.this, error);
                }
            }
        });
    }

    private void postToMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
