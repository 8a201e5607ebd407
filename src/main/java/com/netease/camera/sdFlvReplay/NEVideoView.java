package com.netease.camera.sdFlvReplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replay player view: a SurfaceView that plays one URL with the live player. Playback is opened
 * as soon as a path is set and the picture is attached when the surface exists. A controller,
 * a buffering indicator and the player listeners can be attached.
 */
public class NEVideoView extends SurfaceView {
    private static final String TAG = "NEVideoView";

    /** Scaling modes of setVideoScalingMode. */
    public static final int VIDEO_SCALING_MODE_NONE = 0;
    public static final int VIDEO_SCALING_MODE_FIT = 1;
    public static final int VIDEO_SCALING_MODE_FILL = 2;
    public static final int VIDEO_SCALING_MODE_FULL = 3;

    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private NEMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mVideoPath;
    private String mMediaType = "videoondemand";
    private int mBufferStrategy = 0;
    private boolean mHardwareDecoder = false;
    private boolean mPauseInBackground = false;
    private int mVideoScalingMode = VIDEO_SCALING_MODE_FIT;
    private float mVolume = 1.0f;
    private float mPlaybackSpeed = 1.0f;
    private long mSeekWhenPrepared = 0;

    private int mVideoWidth;
    private int mVideoHeight;
    /** Set while the parent pinch-zooms this view; the size then comes from setScaleStatus. */
    private boolean mZoom = false;
    private boolean mScaled = false;
    private int mScaleWidth;
    private int mScaleHeight;

    private NEMediaController mMediaController;
    private View mBufferingIndicator;

    private NELivePlayer.OnErrorListener mOnErrorListener;
    private NELivePlayer.OnCompletionListener mOnCompletionListener;
    private NELivePlayer.OnInfoListener mOnInfoListener;
    private NELivePlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public NEVideoView(Context context) {
        super(context);
        init();
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NEVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mZoom && mScaled) {
            setMeasuredDimension(mScaleWidth, mScaleHeight);
            return;
        }
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0 && mVideoScalingMode != VIDEO_SCALING_MODE_FULL) {
            if (mVideoScalingMode == VIDEO_SCALING_MODE_NONE) {
                width = Math.min(width, mVideoWidth);
                height = Math.min(height, mVideoHeight);
            } else {
                boolean videoWider = mVideoWidth * height > width * mVideoHeight;
                // FIT keeps the whole picture inside the view; FILL covers the view.
                if (videoWider == (mVideoScalingMode == VIDEO_SCALING_MODE_FIT)) {
                    height = width * mVideoHeight / mVideoWidth;
                } else {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
                if (mTargetState == STATE_PLAYING && mCurrentState == STATE_PAUSED && mPauseInBackground) {
                    start();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
                if (mPauseInBackground && isPlaying()) {
                    pause();
                    mTargetState = STATE_PLAYING;
                }
            }
            if (mMediaController != null) {
                mMediaController.hide();
            }
        }
    };

    private void openVideo() {
        if (mVideoPath == null) {
            return;
        }
        releasePlayer(false);
        try {
            mMediaPlayer = new NEMediaPlayer();
            mMediaPlayer.setBufferStrategy(mBufferStrategy);
            mMediaPlayer.setHardwareDecoder(mHardwareDecoder);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setDataSource(mVideoPath);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            showBuffering(true);
            if (mMediaController != null) {
                mMediaController.setMediaPlayer(this);
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open " + mVideoPath, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, -1, 0);
        }
    }

    private NELivePlayer.OnPreparedListener mPreparedListener = new NELivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NELivePlayer mp) {
            mCurrentState = STATE_PREPARED;
            showBuffering(false);
            mVideoWidth = mMediaPlayer.getVideoWidth();
            mVideoHeight = mMediaPlayer.getVideoHeight();
            mMediaPlayer.setVolume(mVolume);
            if (mPlaybackSpeed != 1.0f) {
                mMediaPlayer.setPlaybackSpeed(mPlaybackSpeed);
            }
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            requestLayout();
            if (mTargetState == STATE_PLAYING) {
                start();
            } else if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
    };

    private NELivePlayer.OnCompletionListener mCompletionListener = new NELivePlayer.OnCompletionListener() {
        @Override
        public void onCompletion(NELivePlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            showBuffering(false);
            if (mMediaController != null) {
                mMediaController.show(0);
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private NELivePlayer.OnErrorListener mErrorListener = new NELivePlayer.OnErrorListener() {
        @Override
        public boolean onError(NELivePlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            showBuffering(false);
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private NELivePlayer.OnInfoListener mInfoListener = new NELivePlayer.OnInfoListener() {
        @Override
        public boolean onInfo(NELivePlayer mp, int what, int extra) {
            if (what == MEDIA_INFO_BUFFERING_START) {
                showBuffering(true);
            } else if (what == MEDIA_INFO_BUFFERING_END) {
                showBuffering(false);
            }
            if (mOnInfoListener != null) {
                return mOnInfoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    private NELivePlayer.OnBufferingUpdateListener mBufferingUpdateListener = new NELivePlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(NELivePlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    private void releasePlayer(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
        showBuffering(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show(0);
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        } else if (mMediaPlayer == null && mVideoPath != null && mCurrentState != STATE_ERROR) {
            // Stopped or completed before: open the same path again.
            openVideo();
        }
        mTargetState = STATE_PLAYING;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * Stops playing and releases the player; the path is kept, so start() opens it again.
     */
    public void stopSession() {
        releasePlayer(true);
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    /**
     * Releases the player and forgets the path.
     */
    public void release_resource() {
        releasePlayer(true);
        mVideoPath = null;
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    /**
     * Saves the current picture as a PNG in the app's cache directory and returns the file, or
     * null when no picture is available.
     */
    public File getSnapshot() {
        if (!isInPlaybackState() || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
        mMediaPlayer.getSnapshot(bitmap);
        File file = new File(getContext().getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "snapshot failed", e);
            file = null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    public void setHardwareDecoder(boolean enabled) {
        mHardwareDecoder = enabled;
    }

    /** "livestream" or "videoondemand". */
    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setPauseInBackground(boolean pauseInBackground) {
        mPauseInBackground = pauseInBackground;
    }

    public void setVideoScalingMode(int mode) {
        mVideoScalingMode = mode;
        requestLayout();
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.GONE);
        }
        mBufferingIndicator = bufferingIndicator;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume);
        }
    }

    public void setmZoom(boolean zoom) {
        mZoom = zoom;
    }

    public void setScaleStatus(boolean scaled, int width, int height) {
        mScaled = scaled;
        mScaleWidth = width;
        mScaleHeight = height;
    }

    public void setPlaybackSpeed(float speed) {
        mPlaybackSpeed = speed;
        if (isInPlaybackState()) {
            mMediaPlayer.setPlaybackSpeed(speed);
        }
    }

    public void setMediaController(NEMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
        }
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(NELivePlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(NELivePlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }
}
