/*
 * Turns raw touches on a view into press, long-press, slide-in, slide-out and release callbacks on
 * a GestureListener. A press arms a 500 ms long-press runnable, and a release or cancel disarms
 * it. Moves report only when the finger crosses the view edge, which is tracked by an inside flag
 * that each press resets to true.
 */
package com.netease.camera.cameraRelated.privateCamera.gesture;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class VoiceTouchGesture implements View.OnTouchListener {
    /**
     * onTouch ignores the boolean that each of these methods returns.
     */
    public interface GestureListener {
        /**
         * 手指按下的时候 返回是否要继续处理
         */
        boolean onDown(MotionEvent event);

        /**
         * 长按
         */
        void onLongPress(MotionEvent event);

        /**
         * 手指滑到内部
         */
        boolean onMoveInSide(MotionEvent event);

        /**
         * 手指滑到外部
         */
        boolean onMoveOutSide(MotionEvent event);

        /**
         * 手指抬起的时候
         */
        boolean onSingleTapUp(MotionEvent e, boolean isInSide);
    }

    private GestureListener mGestureListener;
    private MotionEvent mCurrentMotionEvent;
    private boolean mIsInside;
    /**
     * Static, so every instance shares one Handler, bound to the Looper of the thread that first
     * initializes the class.
     */
    private static final Handler mHandler = new Handler();
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mGestureListener && null != mCurrentMotionEvent) {
                mGestureListener.onLongPress(mCurrentMotionEvent);
            }
        }
    };

    public VoiceTouchGesture(GestureListener gestureListener) {
        this.mGestureListener = gestureListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (null != mCurrentMotionEvent) {
            mCurrentMotionEvent.recycle();
        }
        // Kept as a copy, with the previous copy recycled first, because the long-press runnable
        // reads it up to 500 ms after ev has been handed back to the framework.
        mCurrentMotionEvent = MotionEvent.obtain(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            // A cancel is reported through onSingleTapUp exactly like a lift.
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPressRunnable);
                mGestureListener.onSingleTapUp(ev, mIsInside);
                break;
            case MotionEvent.ACTION_DOWN:
                mHandler.postDelayed(mLongPressRunnable, 500);
                mIsInside = true;
                mGestureListener.onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean isInside = isPointInside(x, y,v);
                if (isInside != mIsInside) {
                    mIsInside = isInside;
                    if (mIsInside) {
                        mGestureListener.onMoveInSide(ev);
                    } else {
                        mGestureListener.onMoveOutSide(ev);
                    }
                }
                break;
            default:
                break;
        }
        // Consuming every event, including the first press, keeps the rest of the gesture coming
        // to this listener.
        return true;
    }

    private boolean isPointInside(int x, int y,View v) {
        // Strict bounds on truncated coordinates: in a view 200 pixels wide, an x of 0 or 200
        // counts as outside and only 1 to 199 counts as inside.
        return 0 < x && x < v.getWidth() && 0 < y && y < v.getHeight();
    }
}
