/*
 * Hosts a video player as the frame's only child and forwards playback calls to it. When scaling
 * is enabled, it turns touches into panning, pinch zoom, flings and single taps by laying the
 * child out at a rectangle larger than the frame. onSizeChanged stores the frame size and
 * registers, once, a layout listener that records the child's current bounds and, when the size
 * differs, its original bounds, which later serve as clamping limits. onTouchEvent, moveVedioView
 * and changeSize share the pointer state and the current rectangle, and changeSize uses whatever
 * scale zoomOut, zoomIn or resetScale set just before it. A fling runs two ValueAnimators whose
 * decaying values are fed to moveVedioView as per-frame offsets.
 */
package com.netease.camera.sdFlvReplay;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.netease.camera.global.util.Reflect;

import java.io.File;

public class SdFlvReplayView extends FrameLayout {

    /** 点击或者触摸点数量 */
    private int pointerCount = 0;
    /** 缩放中的两个触摸点之间的距离 */
    private float oldDist = 0;
    /** 移动的灵敏度 */
    private int sensitivity = 2;

    /**
     * Notified with "stop" from stopSession; that is its only call site here.
     */
    private OnRealTimeVideoChangeListener mOnRealTimeVideoChangeListener;

    private NEVideoView mVideoView;

    /**
     * Exposes the inner player for callers that need its methods which this class does not
     * forward.
     */
    public NEVideoView getmVideoView() {
        return mVideoView;
    }

    public SdFlvReplayView(Context context) {
        super(context);
        init(context);
    }

    public SdFlvReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SdFlvReplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public double getScale() {
        return scale;
    }

    /**
     * Only stores the multiplier; the child changes size at the next changeSize call.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isCanScale() {
        return canScale;
    }

    /**
     * When false, onTouchEvent hands every event to FrameLayout, so there is no pan, zoom, fling
     * or tap callback.
     */
    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    /**
     * The child fills the frame and is centred. Making the frame clickable lets the FrameLayout
     * touch handling consume events even when scaling is off.
     */
    private void init(Context context) {
        mVideoView = new NEVideoView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(mVideoView, lp);
        setClickable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("zrrr", "onSizeChanged w = " + w + "; oldw = " + oldw);
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes are compared inside the layout listener to decide whether the original
        // bounds must be recorded again.
        onSizeChangedNewWidth = w;
        onSizeChangedNewHeight = h;
        // setMeasuredDimension is protected in View, so it is reached through Reflect to give the
        // child the frame's new size directly.
        Reflect.on(mVideoView).call("setMeasuredDimension", w, h);
        initSizeValues();
    }

    /**
     * Configures the player with buffer strategy 0, the "livestream" media type and no pausing in
     * the background, then sets the path and starts playback.
     */
    public void startSession(String remoteURL) {
        mVideoView.setBufferStrategy(0);

        mVideoView.setHardwareDecoder(true);
        mVideoView.setMediaType("livestream"); // 设置点播类型，点播："VOD"，直播："livestream"
        mVideoView.setHardwareDecoder(false); // 设置是否开启硬件解码
        mVideoView.setPauseInBackground(false); // 设置暂停

        mVideoView.setVideoPath(remoteURL);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    // 停止播放
    public void stopSession() {
        mVideoView.stopSession();
        if (null != mOnRealTimeVideoChangeListener) {
            mOnRealTimeVideoChangeListener.onChange("stop");
        }
    }

    // 视频截图
    public void snapShot() {
        // Discards the returned File; use getSnapShot to receive it.
        mVideoView.getSnapshot();
    }

    public void setBufferStrategy(int type) {
        mVideoView.setBufferStrategy(type);
    }

    public void setHardwareDecoder(boolean state) {
        mVideoView.setHardwareDecoder(state);
    }

    public void setPauseInBackground(boolean state) {
        mVideoView.setPauseInBackground(state);
    }

    public void setVideoScalingMode(int type) {
        mVideoView.setVideoScalingMode(type);
    }

    public void seekTo(long time) {
        mVideoView.seekTo(time);
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void start() {
        mVideoView.start();
    }

    public void setMediaBufferingIndicator(View buffer) {
        mVideoView.setBufferingIndicator(buffer);
    }

    public void setMediaType(String type) {
        mVideoView.setMediaType(type);
    }

    /**
     * A single value is passed on as the volume.
     */
    public void setVolume(float leftVolume) {
        mVideoView.setVolume(leftVolume);
    }

    public File getSnapShot() {
        return mVideoView.getSnapshot();
    }

    /**
     * Scale 1 makes changeSize grow the child by the difference between its original and current
     * size, which is negative when zoomed, so it shrinks back to its original size; the clamps
     * then pull it onto the original bounds.
     */
    public void resetScale() {
        scale = 1f;
        changeSize(getWidth() / 2, getHeight() / 2);
    }

    /** 当前左 */
    private int currentLeft;

    /** 当前上 */
    private int currentTop;

    /** 当前高度 */
    private int currentHeight;

    /** 当前宽度 */
    private int currentWidth;

    /** 当前右 */
    private int currentRight;

    /**
     * The current fields hold the child rectangle last laid out by this class; moveVedioView and
     * changeSize update them and then call layout.
     */
    private int currentBottom;

    /**
     * True from ACTION_DOWN until a second finger lands; it gates panning, the fling and the tap
     * callback for the rest of the gesture.
     */
    private boolean shouldMoveVideoView;

    /** 原始宽 */
    private int originalWidth;

    /** 原始高 */
    private int originalHeight;

    /** 原始左 */
    private int originalLeft;

    /** 原始上 */
    private int originalTop;

    /** 原始右 */
    private int originalRight;

    /** 原始下 */
    private int originalBottom;

    private boolean isLayoutListenerAdded = false;

    /**
     * The guard flag ensures the listener is added only once, however often the size changes.
     */
    private void initSizeValues() {
        Log.d("zrrr", "initSizeValues");
        if (isLayoutListenerAdded) {
            return;
        }
        isLayoutListenerAdded = true;
        mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("zrrr", "onGlobalLayout");
                // Every layout pass copies the child's actual bounds, so if the frame lays the
                // child out again, the panned or zoomed values follow it.
                currentLeft = mVideoView.getLeft();
                currentTop = mVideoView.getTop();
                currentRight = mVideoView.getRight();
                currentBottom = mVideoView.getBottom();

                currentHeight = mVideoView.getHeight();
                currentWidth = mVideoView.getWidth();

                /** 首次的值还不准确，再次会进行更新 */
                if ((originalWidth != onSizeChangedNewWidth) || (originalHeight != onSizeChangedNewHeight)) {
                    originalLeft = mVideoView.getLeft();
                    originalTop = mVideoView.getTop();
                    originalRight = mVideoView.getRight();
                    originalBottom = mVideoView.getBottom();
                    originalHeight = mVideoView.getHeight();
                    originalWidth = mVideoView.getWidth();
                    Log.d("zrrr", "originalLeft = " + originalLeft);
                    Log.d("zrrr", "originalTop = " + originalTop);
                    Log.d("zrrr", "originalRight = " + originalRight);
                    Log.d("zrrr", "originalBottom = " + originalBottom);
                    Log.d("zrrr", "originalHeight = " + originalHeight);
                    Log.d("zrrr", "originalWidth = " + originalWidth);
                }
            }
        });
    }

    /**
     * Mutable int pair, reused for prePoint and mFirstPointerPoint to avoid allocating during
     * touch handling.
     */
    private static class Point {
        int x;
        int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Last pointer position; getXOffset and getYOffset update it, so each move yields the delta
     * since the previous event.
     */
    private Point prePoint = new Point(0, 0);

    /** 缩放比例 */
    private double scale = 1;

    /** 每次缩放改变的比例 */
    private double CHANGE_RANGE = 0.1;

    private boolean canScale;

    private boolean isSizeChanged = false;

    /**
     * Overwritten in onSizeChanged before the listener that reads it is registered.
     */
    private int onSizeChangedNewWidth = -2;

    private int onSizeChangedNewHeight = -2;

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不缩放时，交给系统处理
        if (!canScale) {
            return super.onTouchEvent(event);
        }
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d("zrr", "ACTION_DOWN");
                // A new gesture resets the pointer count, the velocity tracker, the previous point
                // and the tap origin.
                pointerCount = 1;
                if (null == mVelocityTracker) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);

                prePoint.x = (int) event.getX();
                prePoint.y = (int) event.getY();
                mFirstPointerPoint.x = prePoint.x;
                mFirstPointerPoint.y = prePoint.y;
                shouldMoveVideoView = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("zrr", "ACTION_POINTER_DOWN");
                // Marks the child as zooming; ACTION_POINTER_UP and ACTION_CANCEL clear the mark.
                mVideoView.setmZoom(true);
                pointerCount++;
                if (pointerCount == 2) {
                    Log.d("zrr", "ACTION_POINTER_DOWNc 111");
                    // Distance between pointers 0 and 1, the baseline for the first pinch
                    // comparison.
                    oldDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    // Once a second finger has touched, the gesture no longer pans, flings or
                    // taps, even after that finger lifts.
                    shouldMoveVideoView = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("zrr", "ACTION_MOVE");
                mVelocityTracker.addMovement(event);
                // Offsets are taken on every move, pinches included, so prePoint stays current
                // when a single finger resumes.
                int moveX = getXOffset(event.getX());
                int moveY = getYOffset(event.getY());
                // 移动,
                if (pointerCount == 1) {
                    if (shouldMoveVideoView) {
                        Log.d("zrr", "ACTION_MOVE 111");
                        Log.d("zrr", "currentWidth = " + currentWidth);
                        Log.d("zrr", "currentHeight = " + currentHeight);
                        Log.d("zrr", "currentLeft = " + currentLeft);
                        Log.d("zrr", "currentTop = " + currentTop);
                        Log.d("zrr", "currentRight = " + currentRight);
                        Log.d("zrr", "currentBottom = " + currentBottom);
                        moveVedioView(moveX, moveY);
                    }
                } else {
                    // 缩放
                    float newDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    /** 两指的中点 */
                    float centerX = (event.getX(0) + event.getX(1)) / 2;
                    float centerY = (event.getY(0) + event.getY(1)) / 2;
                    // Each move is compared with the previous move, not with the start of the
                    // pinch. Example: a distance going from 200 to 203 calls zoomOut, adding
                    // CHANGE_RANGE. Changes within ±2 px leave the scale alone, yet oldDist is
                    // still updated, so very slow pinches never zoom.
                    float distDiff = newDist - oldDist;
                    if (distDiff > 2) {
                        zoomOut(centerX, centerY);
                    } else if (distDiff < -2) {
                        zoomIn(centerX, centerY);
                    }
                    oldDist = newDist;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d("zrr", "ACTION_POINTER_UP");
                // After the second finger lifts, pointerCount is back to 1, but
                // shouldMoveVideoView stays false, so moves do nothing.
                pointerCount--;
                mVideoView.setmZoom(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("zrr", "ACTION_CANCEL");
                mVideoView.setmZoom(false);
                if (null != mVelocityTracker) {
                    mVelocityTracker.clear();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d("zrr", "ACTION_UP");
                // With 20 as the unit, velocity is measured in pixels per 20 ms, and the fling
                // uses those values directly as per-frame offsets.
                mVelocityTracker.computeCurrentVelocity(FLIP_SENSITIVITY);
                if (shouldMoveVideoView) {
                    startFlipAnimation((int) mVelocityTracker.getXVelocity(), (int) mVelocityTracker.getYVelocity());
                }

                // This is a tap only if no second finger went down and the release lies within
                // 30 px of the ACTION_DOWN point.
                if (shouldMoveVideoView && shouldTriggerSingleTap(event) && null != mOnSingleTapListener) {
                    mOnSingleTapListener.onSingleTap();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Truncates to int and returns the change since the last call. Example: previous 100, now
     * 112.7, result 12, and prePoint.x becomes 112.
     */
    private int getXOffset(float motionX) {
        int x = (int) motionX;
        int dx = x - prePoint.x;
        prePoint.x = x;
        return dx;
    }

    private int getYOffset(float motionY) {
        int y = (int) motionY;
        int dy = y - prePoint.y;
        prePoint.y = y;
        return dy;
    }

    /**
     * Applies a move only if either offset exceeds sensitivity: (2,-1) is ignored, (3,0) is
     * applied. It then clamps so the child always covers its original bounds. Example: originals
     * 0..1000, current -500..1500 (width 2000), a move of +600 gives left 100 > 0, so left becomes
     * 0 and right 2000. At scale 1, every move is clamped straight back.
     */
    private void moveVedioView(int x, int y) {
        Log.d("zrr", "moveVedioView" + x + ":" + y);
        if (x > sensitivity || y > sensitivity || x < -sensitivity || y < -sensitivity) {
            currentLeft += x;
            currentTop += y;
            currentRight += x;
            currentBottom += y;

            // 向右无位移
            if (currentLeft > originalLeft) {
                Log.d("zrr", "moveVedioView 111");
                currentLeft = originalLeft;
                currentRight = currentLeft + currentWidth;
            }
            // 向下无位移
            if (currentTop > originalTop) {
                Log.d("zrr", "moveVedioView 222");
                currentTop = originalTop;
                currentBottom = currentTop + currentHeight;
            }

            // 向左无位移
            if (currentRight < originalRight) {
                Log.d("zrr", "moveVedioView 333");
                currentRight = originalRight;
                currentLeft = currentRight - currentWidth;
            }

            // 向上无位移
            if (currentBottom < originalBottom) {
                Log.d("zrr", "moveVedioView 444");
                currentBottom = originalBottom;
                currentTop = currentBottom - currentHeight;
            }
            Log.d("zrr", "moveVedioViewcurrentLeft = " + currentLeft);
            Log.d("zrr", "moveVedioViewcurrentTop = " + currentTop);
            Log.d("zrr", "moveVedioViewcurrentRight = " + currentRight);
            Log.d("zrr", "moveVedioViewcurrentBottom = " + currentBottom);
            // Positions the child directly through View.layout; the frame's own layout is not
            // involved.
            mVideoView.layout(currentLeft, currentTop, currentRight, currentBottom);
        }
    }

    private VelocityTracker mVelocityTracker = null;

    /**
     * 抛动动画，速度逐渐减为0
     */
    @SuppressLint("NewApi")
    private void startFlipAnimation(int velocityX, int velocityY) {
        if ((xFlipAnim == null) && (yFlipAnim == null)) {
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            xFlipAnim = ValueAnimator.ofInt(velocityX, 0);
            xFlipAnim.setInterpolator(interpolator);
            xFlipAnim.setDuration(FLIP_ANIM_DURATION);

            yFlipAnim = ValueAnimator.ofInt(velocityY, 0);
            yFlipAnim.setInterpolator(interpolator);
            yFlipAnim.setDuration(FLIP_ANIM_DURATION);

            xFlipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is an offset applied per frame, not a position, so the
                    // distance travelled depends on how many frames run.
                    moveVedioView((Integer) animation.getAnimatedValue(), 0);
                }
            });
            yFlipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveVedioView(0, (Integer) animation.getAnimatedValue());
                }
            });
        }

        if (xFlipAnim.isRunning()) {
            xFlipAnim.cancel();
        }

        xFlipAnim.setIntValues(velocityX, 0);
        xFlipAnim.start();

        if (yFlipAnim.isRunning()) {
            yFlipAnim.cancel();
        }
        yFlipAnim.setIntValues(velocityY, 0);
        yFlipAnim.start();

    }

    /** 抛动的灵敏度 */
    private final int FLIP_SENSITIVITY = 20;

    /**
     * Keeps the pinch point at the same relative position inside the child. Example: left 0, width
     * 1000, centre 250 gives ratioX 0.25. With original width 1000 and scale 1.2, 200 px are
     * added, so left = 0 - 50 = -50 and right = 1000 + 150 = 1150. A clamped edge sets the
     * opposite one from the old width plus the added amount.
     */
    public boolean changeSize(float centerX, float centerY) {
        Log.d("zrr", "changeSize");
        mVideoView.setmZoom(true);

        // 获得缩放点的比例
        float ratioX = ((centerX - currentLeft) / currentWidth);
        float ratioY = ((centerY - currentTop) / currentHeight);

        /** 宽度的增大值 */
        int addCurrentWidth = ((int) (originalWidth * scale) - currentWidth);
        int addCurrentHeight = ((int) (originalHeight * scale) - currentHeight);

        currentLeft = (int) (currentLeft - ratioX * addCurrentWidth);
        currentTop = (int) (currentTop - ratioY * addCurrentHeight);

        currentRight = (int) (currentRight + (1 - ratioX) * addCurrentWidth);
        currentBottom = (int) (currentBottom + (1 - ratioY) * addCurrentHeight);

        // 向右无位移
        if (currentLeft > originalLeft) {
            currentLeft = originalLeft;
            currentRight = currentLeft + currentWidth + addCurrentWidth;
        }
        // 向下无位移
        if (currentTop > originalTop) {
            currentTop = originalTop;
            currentBottom = currentTop + currentHeight + addCurrentHeight;
        }

        // 向左无位移
        if (currentRight < originalRight) {
            currentRight = originalRight;
            currentLeft = currentRight - currentWidth - addCurrentWidth;
        }

        // 向上无位移
        if (currentBottom < originalBottom) {
            currentBottom = originalBottom;
            currentTop = currentBottom - currentHeight - addCurrentHeight;
        }

        mVideoView.layout(currentLeft, currentTop, currentRight, currentBottom);

        // Updated only after layout, because the clamps above still need the old size plus the
        // added amount.
        currentHeight = (int) (originalHeight * scale);
        currentWidth = (int) (originalWidth * scale);

        // Sizes equal to the originals, as always happens at scale 1, report the child as
        // unscaled.
        if (currentWidth == originalWidth && currentHeight == originalHeight) {
            mVideoView.setScaleStatus(false, currentWidth, currentHeight);
        } else {
            mVideoView.setScaleStatus(true, currentWidth, currentHeight);
        }

        return true;
    }

    /** 放大，最大至maxScale */
    public void zoomOut(float fx, float fy) {
        Log.d("zrr", "zoomOut scale = " + scale);
        if (scale == maxScale) {
            return;
        }
        scale += CHANGE_RANGE;
        if (scale <= maxScale) {
            changeSize(fx, fy);
        } else {
            scale = maxScale;
            changeSize(fx, fy);
        }
    }

    /** 缩小，最小至原始大小 */
    @SuppressLint("NewApi")
    public void zoomIn(float fx, float fy) {
        Log.d("zrr", "Zoomin scale = " + scale);
        if (scale == 1) {
            resetScale();
            mVideoView.requestLayout();
            return;
        }
        scale -= CHANGE_RANGE;
        if (scale >= 1) {
            changeSize(fx, fy);
        } else {
            scale = 1;
            changeSize(fx, fy);
        }
    }

    private ValueAnimator xFlipAnim;
    private ValueAnimator yFlipAnim;
    private final int MOVE_SENSITIVITY = 30;

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private float maxScale = 5.0f;

    private final int FLIP_ANIM_DURATION = 500;

    /**
     * Converts whole steps to a scale increment. Example: 3 gives 0.3 per pinch step.
     */
    public void setZoomSensitivity(int sensitivity) {
        CHANGE_RANGE = sensitivity / 10.0;
    }

    public void setOnRealTimeVideoChangeListner(OnRealTimeVideoChangeListener listner) {
        this.mOnRealTimeVideoChangeListener = listner;
    }

    public interface OnRealTimeVideoChangeListener {
        public void onChange(String type);
    }

    /**
     * Fired on ACTION_UP for a single-finger gesture that ends near where it began.
     */
    public interface OnSingleTapListener {
        public void onSingleTap();
    }

    private OnSingleTapListener mOnSingleTapListener;

    public void setOnSingleTapListener(OnSingleTapListener l) {
        mOnSingleTapListener = l;
    }

    public void setPlaybackSpeed(float speed) {
        mVideoView.setPlaybackSpeed(speed);
    }

    /**
     * Position of ACTION_DOWN, used as the origin of the tap distance test.
     */
    private Point mFirstPointerPoint = new Point(0, 0);

    /**
     * The distance is truncated to int. Example: offsets (21, 21) give sqrt(882) ≈ 29.7, truncated
     * to 29, which is under 30 and counts as a tap.
     */
    private boolean shouldTriggerSingleTap(MotionEvent event) {
        int offsetX = (int) event.getX() - mFirstPointerPoint.x;
        int offsetY = (int) event.getY() - mFirstPointerPoint.y;
        int distance = (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        return distance < MOVE_SENSITIVITY;
    }
}
