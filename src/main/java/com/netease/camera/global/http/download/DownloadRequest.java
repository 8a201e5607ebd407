/*
 * Wraps an Android DownloadManager request together with optional success, error and progress
 * callbacks. The constructor configures the system request. attachToQueue enqueues it and records
 * the returned id and the owning DownloadQueue. The deliver methods forward results to whichever
 * listeners are non-null. finish removes the request from the queue's current set and clears all
 * listeners, so any later delivery does nothing.
 */
package com.netease.camera.global.http.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

public class DownloadRequest {

    /**
     * 默认文件下载地址 {@link Environment#getExternalStoragePublicDirectory(String)}，
     * @see Environment#DIRECTORY_DOWNLOADS
     */
    public static final String DOWNLOAD_DIR_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();


    /**内置下载请求*/
    private DownloadManager.Request mInnerRequest;
    /**下载请求id*/
    private long mDownloadId;
    /**请求队列*/
    private DownloadQueue mRequestQueue;
    /**请求成功监听器*/
    DownloadResponse.successListener mSuccessListener;
    /**请求错误监听器*/
    DownloadResponse.ErrorListener mErrorListener;
    /**下载进度监听器*/
    DownloadResponse.ProgressListener mProgressListener;


    public DownloadRequest(String url, String subPath, String name, DownloadResponse.successListener successListener,
                           DownloadResponse.ErrorListener errorListener, DownloadResponse.ProgressListener progressListener){

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        configRequest(request, subPath, name);

        mInnerRequest = request;
        mSuccessListener = successListener;
        mErrorListener = errorListener;
        mProgressListener = progressListener;
    }


    /**
     * Until this runs, getDownloadId returns the default 0 and finish has no queue to remove the
     * request from.
     */
    void attachToQueue(DownloadManager downloadManager, DownloadQueue queue){
        mDownloadId = downloadManager.enqueue(mInnerRequest);
        mRequestQueue = queue;
    }

    long getDownloadId(){
        return mDownloadId;
    }

    void deliverSuccess(){
        if(mSuccessListener != null){
            mSuccessListener.onResponse();
        }
    }

    void deliverError(DownloadError error){
        if(mErrorListener != null){
            mErrorListener.onErrorResponse(error);
        }
    }

    void deliverProgress(float progress){
        if(mProgressListener != null){
            mProgressListener.progress(progress);
        }
    }

    /**
     * This accesses the queue's mCurrentRequests directly, so the request must be the same object
     * instance that was added there.
     */
    void finish(){
        if(mRequestQueue != null){
            mRequestQueue.mCurrentRequests.remove(this);
        }

        mSuccessListener = null;
        mErrorListener = null;
        mProgressListener = null;
    }

    /**
     * dirPath is a subpath under the public DCIM directory; for example, dirPath "video" and
     * fileName "a.mp4" give DCIM/video/a.mp4. The download is allowed on mobile and Wi-Fi and is
     * hidden from notifications and the Downloads UI.
     */
    private void configRequest(DownloadManager.Request request, String dirPath, String fileName){
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(false);

        // If setting the destination throws, the trace is printed and the request is enqueued
        // without an explicit destination.
        try {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, dirPath + "/" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
