/*
 * A lazily created singleton that runs at most one video download at a time through
 * FileDownloadManager's queue and reports it as DownloadEvent objects on the default EventBus.
 * start builds a DownloadRequest whose listeners post SUCCESS, FAILED or DOWNLOADING events and
 * clear the current request on completion. cancel removes the request and sets a flag that
 * suppresses the FAILED event. isDownloading and getProgress read the fields that those listeners
 * update.
 */
package com.netease.camera.global.http.download;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class DownloadVideo {

    private static DownloadVideo mDownloadVideo;

    private DownloadQueue mDownloadQueue;
    private DownloadRequest mDownloadRequest;
    private boolean isCanceled;
    /**下载进度*/
    private float mProgress;

    private DownloadVideo(Context context){
        mDownloadQueue = FileDownloadManager.getInstance(context).getDownloadQueue();
    }

    /**
     * The context is used only on the first call; later contexts are ignored because the instance
     * already exists.
     */
    public static DownloadVideo getInstance(Context context){
        if(mDownloadVideo == null){
            mDownloadVideo = new DownloadVideo(context);
        }

        return mDownloadVideo;
    }

    public void start(String url, String subPath, String name){
        // A call made while a request is pending is ignored, even if the URL differs.
        if(mDownloadRequest == null){

            isCanceled = false;
            mProgress = 0;
            mDownloadRequest = new DownloadRequest(url, subPath, name, new DownloadResponse.successListener() {
                @Override
                public void onResponse() {
                    DownloadEvent event = new DownloadEvent(DownloadEvent.DownloadType.SUCCESS);
                    EventBus.getDefault().post(event);
                    mDownloadRequest = null;
                }
            }, new DownloadResponse.ErrorListener() {
                @Override
                public void onErrorResponse(DownloadError error) {
                    // isCanceled stays true until the next start resets it, so an error that
                    // arrives after cancel posts no FAILED event.
                    if(!isCanceled){
                        DownloadEvent event = new DownloadEvent(DownloadEvent.DownloadType.FAILED);
                        EventBus.getDefault().post(event);
                    }
                    mDownloadRequest = null;
                }
            }, new DownloadResponse.ProgressListener() {
                @Override
                public void progress(float progress) {
                    mProgress = progress;
                    DownloadEvent event = new DownloadEvent(DownloadEvent.DownloadType.DOWNLOADING);
                    // The fraction is scaled to a truncated percentage; for example, 0.456 becomes
                    // 45.
                    event.setProgress((int)(progress*100));
                    EventBus.getDefault().post(event);
                }
            });
            mDownloadQueue.add(mDownloadRequest);
        }
    }

    public void cancel(){
        mDownloadQueue.remove(mDownloadRequest);
        isCanceled = true;
        mDownloadRequest = null;
    }

    public boolean isDownloading(){
        return mDownloadRequest != null;
    }

    public float getProgress(){
        // This returns 0 once no request is active, so the last progress of a finished download is
        // not reported.
        return isDownloading() ? mProgress : 0.0f;
    }



    /**
     * An EventBus payload; mProgress is set only for DOWNLOADING events and stays 0 for the
     * others.
     */
    public static class DownloadEvent {

        private DownloadType mType;
        private int mProgress;

        public DownloadEvent(DownloadType type){
            mType = type;
        }

        public int getProgress(){
            return mProgress;
        }

        public DownloadType getType(){
            return mType;
        }

        void setProgress(int progress){
            mProgress = progress;
        }


        public enum DownloadType{
            SUCCESS, FAILED, DOWNLOADING
        }
    }

}
