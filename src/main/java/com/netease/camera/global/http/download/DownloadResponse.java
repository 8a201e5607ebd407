/*
 * Groups the three callbacks that DownloadRequest invokes: completion with no data, failure with a
 * DownloadError, and progress as a float.
 */
package com.netease.camera.global.http.download;

public class DownloadResponse {

    public interface successListener{

        void onResponse();

    }

    public interface ErrorListener{

        void onErrorResponse(DownloadError error);
    }

    public interface ProgressListener{
        void progress(float progress);
    }

}
