/*
 * Video player view built on a full-size TextureView and the platform MediaPlayer, with pinch zoom
 * and drag when scaling is enabled. startSession creates a fresh player for each URL and prepares
 * it asynchronously. Every player callback first checks that it still belongs to the current
 * player, so a player being released cannot send events. The surface is attached whenever both it
 * and the player exist, and detached when the texture is destroyed. State names reach the listener
 * on the main thread, and the buffering indicator is shown or hidden alongside them.
 */
package com.netease.camera.global.view.ijk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 摄像机直播/录像的播放控件：一个铺满的 TextureView 加一个 MediaPlayer。
 * 播放过程通过 OnRealTimeVideoChangeListener.onChange(String) 报告：
 * "prepare"（准备好，即将开始）、"start"（开始/继续播放）、"renderingstart"（首帧已渲染）、
 * "bufferstart"/"bufferend"（缓冲）、"pause"、"complete"（点播放完）、"failed"（出错）、"stop"（停止）。
 * canScale 时支持双指缩放、单指拖动和单击回调。
 */
public class HLSRealTimeView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "HLSRealTimeView";

    public static final String STATE_PREPARE = "prepare";
    public static final String STATE_START = "start";
    public static final String STATE_RENDERING_START = "renderingstart";
    public static final String STATE_BUFFER_START = "bufferstart";
    public static final String STATE_BUFFER_END = "bufferend";
    public static final String STATE_PAUSE = "pause";
    public static final String STATE_COMPLETE = "complete";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_STOP = "stop";

    /** 最大缩放倍数 */
    private static final float MAX_SCALE = 5.0f;
    /** 单击判定的最大移动距离 */
    private static final int MOVE_SENSITIVITY = 30;

    private TextureView mTextureView;
    /**
     * Wraps the TextureView's SurfaceTexture and exists only between the texture's available and
     * destroyed callbacks.
     */
    private Surface mSurface;
    /**
     * Replaced on every startSession and set to null on release; the listeners compare against
     * this field to ignore events from an old player.
     */
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    /**
     * True only from onPrepared until the next release or new session; while false, start, pause,
     * seek and position calls do nothing or return defaults.
     */
    private boolean mPrepared;
    /**
     * A seek position in milliseconds waiting for preparation, or -1 for none.
     */
    private long mPendingSeek = -1;

    /**
     * Stored separately so that a volume set before a player exists can still be applied once one
     * is prepared.
     */
    private float mVolume = 1.0f;
    /** 0 低延时（直播），1 流畅（点播/录像） */
    private int mBufferStrategy = 0;
    /** true 播放录像（点播），false 播放直播 */
    private boolean mPlayRecord;
    private View mBufferingIndicator;

    private boolean mCanScale;
    /**
     * One-shot flags: onDetachedFromWindow reads them to decide whether to keep the player, then
     * clears them.
     */
    private boolean mBackBtnPressed;
    private boolean mFullScreenBtnPressed;
    /**
     * Current zoom, always held between 1 and MAX_SCALE.
     */
    private float mScale = 1.0f;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * The last point gives the drag deltas, and the down point decides whether a release counts as
     * a tap.
     */
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mMultiTouch;

    private OnRealTimeVideoChangeListener mOnRealTimeVideoChangeListener;
    private OnSingleTapListener mOnSingleTapListener;

    /**
     * Used to move listener calls from other threads onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnRealTimeVideoChangeListener {
        void onChange(String type);
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public HLSRealTimeView(Context context) {
        super(context);
        init(context);
    }

    public HLSRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HLSRealTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(mTextureView, lp);
        // Each pinch step multiplies the current scale by the detector's factor, and setVideoScale
        // clamps the product.
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setVideoScale(mScale * detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * 开始播放一个地址（http/hls/mp4/rtmp），之前的播放先停掉
     */
    public void startSession(String url) {
        // The old player is released first, so its callbacks fail the identity check and do
        // nothing.
        releasePlayer();
        mUrl = url;
        mPrepared = false;
        // Any seek requested before this call is dropped, so seeks meant for the new URL must come
        // after startSession.
        mPendingSeek = -1;
        // The indicator stays on until the first frame renders or playback fails.
        showBuffering(true);
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Events from a player that is no longer current are ignored.
                if (mp != mMediaPlayer) {
                    return;
                }
                mPrepared = true;
                // Applies a volume that may have been set before this player existed.
                applyVolume();
                notifyChange(STATE_PREPARE);
                // The pending seek runs before start, so playback begins at the requested
                // position; e.g. seekTo(5000) during preparation starts at 5 s.
                if (mPendingSeek >= 0) {
                    mp.seekTo((int) mPendingSeek);
                    mPendingSeek = -1;
                }
                // Playback starts automatically once the player is prepared, and "prepare" is
                // always reported before "start".
                mp.start();
                notifyChange(STATE_START);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != mMediaPlayer) {
                    return false;
                }
                switch (what) {
                    // The indicator hides on the first rendered frame rather than on prepare, so
                    // it covers the gap until a picture appears.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        showBuffering(false);
                        notifyChange(STATE_RENDERING_START);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        showBuffering(true);
                        notifyChange(STATE_BUFFER_START);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        showBuffering(false);
                        notifyChange(STATE_BUFFER_END);
                        return true;
                    // Unhandled info codes return false so they are not marked as consumed.
                    default:
                        return false;
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                showBuffering(false);
                notifyChange(STATE_COMPLETE);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mMediaPlayer) {
                    // Returning true for a stale player stops the platform from also firing the
                    // completion callback.
                    return true;
                }
                Log.w(TAG, "play error what=" + what + " extra=" + extra + " url=" + mUrl);
                showBuffering(false);
                notifyChange(STATE_FAILED);
                // Returning true here too means an error is reported once as "failed" and never
                // followed by "complete".
                return true;
            }
        });
        try {
            // If the texture is not ready yet, the surface is attached later in
            // onSurfaceTextureAvailable.
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad URL or an invalid state is reported the same way as a playback error; the
            // player object stays current until the next release or session.
            Log.w(TAG, "startSession failed: " + url, e);
            showBuffering(false);
            notifyChange(STATE_FAILED);
        }
    }

    /**
     * 停止播放并释放播放器，然后报告 "stop"
     */
    public void stopSession() {
        // Reports "stop" even when no player was active.
        releasePlayer();
        showBuffering(false);
        notifyChange(STATE_STOP);
    }

    private void releasePlayer() {
        // The field is cleared before release, so any callback arriving during stop or release
        // sees a different current player and returns early.
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        mPrepared = false;
        if (player != null) {
            try {
                // stop is only called while playing, and an IllegalStateException is caught so
                // that release still runs either way.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
        }
    }

    /** 暂停后继续播放 */
    public void start() {
        // Only resumes a prepared player that is not already playing, so repeated calls report
        // "start" once; pause follows the same rule.
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            notifyChange(STATE_START);
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            notifyChange(STATE_PAUSE);
        }
    }

    /**
     * 跳到 time 毫秒处；还没准备好时，准备好后再跳
     */
    public void seekTo(long time) {
        if (mMediaPlayer != null && mPrepared) {
            // The long is narrowed to int milliseconds, so values above about 24.8 days would
            // wrap.
            mMediaPlayer.seekTo((int) time);
        } else {
            // Only the latest pending seek is kept and applied in onPrepared; with no player at
            // all, the next startSession clears it.
            mPendingSeek = time;
        }
    }

    public boolean isPlaying() {
        try {
            // The catch covers a player in a state where isPlaying is not allowed.
            return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** 当前播放位置，毫秒 */
    public int getCurrentPosition() {
        if (mMediaPlayer != null && mPrepared) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    /** 音量 0~1，超出的按边界算 */
    public void setVolume(float volume) {
        // e.g. 1.5 becomes 1 and -0.2 becomes 0.
        mVolume = Math.max(0f, Math.min(1f, volume));
        applyVolume();
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            try {
                // The same level goes to the left and right channels; because this runs from both
                // setVolume and onPrepared, the stored value also reaches a later player.
                mMediaPlayer.setVolume(mVolume, mVolume);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    public void setPlayRecord(boolean playRecord) {
        mPlayRecord = playRecord;
    }

    /** 缓冲时显示、开始渲染后隐藏的控件 */
    public void setMediaBufferingIndicator(View bufferingIndicator) {
        // The previous indicator is hidden before it is replaced, so it is not left showing.
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.GONE);
        }
        mBufferingIndicator = bufferingIndicator;
    }

    private void showBuffering(final boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** 当前画面截图；还没有画面时返回 null */
    public Bitmap getSnapShot() {
        // getBitmap needs a laid-out, available texture; the bitmap has the view's size regardless
        // of zoom, e.g. a 1280 x 720 view gives a 1280 x 720 bitmap.
        if (mTextureView.getWidth() <= 0 || mTextureView.getHeight() <= 0 || !mTextureView.isAvailable()) {
            return null;
        }
        return mTextureView.getBitmap();
    }

    /** 全屏页返回时置 true：控件搬回原页面，播放不断 */
    public void setBackBtnPressed(boolean backBtnPressed) {
        mBackBtnPressed = backBtnPressed;
    }

    /** 进入全屏时置 true：控件搬到全屏页，播放不断 */
    public void setFullScreenBtnPressed(boolean fullScreenBtnPressed) {
        mFullScreenBtnPressed = fullScreenBtnPressed;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A normal detach releases the player, while a flagged move between the normal and
        // full-screen pages keeps playback going.
        if (!mBackBtnPressed && !mFullScreenBtnPressed) {
            releasePlayer();
            showBuffering(false);
        }
        // Both flags are reset on every detach, so each one applies only to the next move.
        mBackBtnPressed = false;
        mFullScreenBtnPressed = false;
    }

    public void setCanScale(boolean canScale) {
        mCanScale = canScale;
        // Turning scaling off also clears any zoom and drag.
        if (!canScale) {
            resetScale();
        }
    }

    /** 恢复原始大小和位置 */
    public void resetScale() {
        mScale = 1.0f;
        mTextureView.setScaleX(1.0f);
        mTextureView.setScaleY(1.0f);
        mTextureView.setTranslationX(0);
        mTextureView.setTranslationY(0);
    }

    private void setVideoScale(float scale) {
        // e.g. 0.8 becomes 1 and 7 becomes 5; translation is re-clamped afterwards because a
        // smaller zoom allows less travel.
        mScale = Math.max(1.0f, Math.min(MAX_SCALE, scale));
        mTextureView.setScaleX(mScale);
        mTextureView.setScaleY(mScale);
        clampTranslation();
    }

    private void moveVideo(float dx, float dy) {
        mTextureView.setTranslationX(mTextureView.getTranslationX() + dx);
        mTextureView.setTranslationY(mTextureView.getTranslationY() + dy);
        clampTranslation();
    }

    /** 放大后拖动不能露出边 */
    private void clampTranslation() {
        // Scaling is about the center, so at scale s the picture overhangs each side by size * (s
        // - 1) / 2; e.g. width 1000 at scale 2 allows ±500 px, and scale 1 allows no drag.
        float maxX = getWidth() * (mScale - 1) / 2;
        float maxY = getHeight() * (mScale - 1) / 2;
        mTextureView.setTranslationX(Math.max(-maxX, Math.min(maxX, mTextureView.getTranslationX())));
        mTextureView.setTranslationY(Math.max(-maxY, Math.min(maxY, mTextureView.getTranslationY())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不缩放时，交给系统处理（点击监听）
        if (!mCanScale) {
            return super.onTouchEvent(event);
        }
        // The pinch detector sees every event first; the switch below handles drag and tap.
        mScaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMultiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMultiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a second finger has touched, dragging is ignored for the rest of the
                // gesture, so lifting one finger after a pinch does not make the picture jump.
                if (!mMultiTouch && event.getPointerCount() == 1) {
                    moveVideo(event.getX() - mLastX, event.getY() - mLastY);
                }
                // The last point is updated even when not dragging, so the next delta starts from
                // here.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // A tap is a single-finger press released within 30 px of where it went down; e.g.
                // 20 px right and 20 px down is about 28 px and still counts.
                if (!mMultiTouch && Math.sqrt(dx * dx + dy * dy) < MOVE_SENSITIVITY && mOnSingleTapListener != null) {
                    mOnSingleTapListener.onSingleTap();
                }
                break;
            default:
                break;
        }
        // All events are consumed while scaling is on, so the view's own click handling does not
        // run in that mode.
        return true;
    }

    public void setOnRealTimeVideoChangeListner(OnRealTimeVideoChangeListener listener) {
        mOnRealTimeVideoChangeListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mOnSingleTapListener = listener;
    }

    private void notifyChange(final String type) {
        Log.d(TAG, "onChange " + type);
        // Player callbacks may arrive on other threads, and posting keeps listener calls on the
        // main thread. The listener is read when the posted task runs, so a listener cleared in
        // the meantime receives nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mOnRealTimeVideoChangeListener != null) {
                mOnRealTimeVideoChangeListener.onChange(type);
            }
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnRealTimeVideoChangeListener != null) {
                        mOnRealTimeVideoChangeListener.onChange(type);
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the new texture in a Surface and attaches it to any player created before the
        // texture was ready.
        mSurface = new Surface(surface);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setSurface(mSurface);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            try {
                // Detaches the player first, so it stops rendering into a surface that is about to
                // be released.
                mMediaPlayer.setSurface(null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
