/*
 * Stand-in for the live player SDK's NELivePlayer interface (com.netease.neliveplayer): the player
 * API and the listener types the app sets. Written for this project; not the real SDK.
 */
package com.netease.neliveplayer;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface NELivePlayer {

    int NELP_LOG_DEFAULT = 1;
    int NELP_LOG_SILENT = 8;

    /** onInfo codes. */
    int NELP_FIRST_VIDEO_RENDERED = 3;
    int NELP_BUFFERING_START = 701;
    int NELP_BUFFERING_END = 702;

    /** onError codes: "what" and the "extra" of an open failure. */
    int NELP_EN_UNKNOWN_ERROR = 1;
    int NELP_EN_IO_ERROR = -1004;

    interface OnPreparedListener {
        void onPrepared(NELivePlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(NELivePlayer mp);
    }

    interface OnErrorListener {
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    void release();

    boolean isPlaying();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setVolume(float volume);

    void setPlaybackSpeed(float speed);

    boolean getSnapshot(Bitmap bitmap);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
}
