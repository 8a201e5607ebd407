/*
 * Turns raw touch events on one view into press, long-press, enter, leave and release callbacks.
 * onTouch keeps a copy of the latest event for the delayed long-press runnable and tracks in
 * pressed whether the finger was last inside the view. Every event is consumed, and the callback's
 * results are ignored.
 */
package com.netease.camera.privacyCamera.touch;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸监听：回调按下、长按(500ms)、移入/移出控件区域及抬起事件
 */
public class PressTouchListener implements View.OnTouchListener {
    public interface PressCallback {
        boolean onPress(MotionEvent me);
        boolean onRelease(MotionEvent me, boolean inside);
        void onLongPress(MotionEvent me);
        boolean onEnterArea(MotionEvent me);
        boolean onLeaveArea(MotionEvent me);
    }

    private final Handler handler = new Handler();
    private PressCallback listener;
    private boolean pressed;
    private MotionEvent lastEvent;

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null && lastEvent != null) {
                listener.onLongPress(lastEvent);
            }
        }
    };

    public PressTouchListener(PressCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        // The framework may reuse the event passed in, so a copy is kept and the previous copy
        // recycled.
        lastEvent = MotionEvent.obtain(me);

        int x = (int)me.getX();
        int y = (int)me.getY();
        switch(me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Leaving the view does not remove this runnable, so the long press still fires
                // 500 ms after down if the finger stays off-area without lifting.
                handler.postDelayed(longPressRunnable, 500);
                pressed = true;
                listener.onPress(me);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                // pressed is the last tracked state, not a fresh bounds check, and is not reset
                // until the next down.
                listener.onRelease(me, pressed);
                break;

            case MotionEvent.ACTION_MOVE:
                boolean inside = isInside(x, y, v);
                if (inside != pressed) {
                    pressed = inside;
                    if (pressed) {
                        listener.onEnterArea(me);
                    } else {
                        listener.onLeaveArea(me);
                    }
                }
                break;
        }

        return true;
    }

    private boolean isInside(int x, int y, View v) {
        // Bounds are strict, so a touch exactly at x 0 or y 0 counts as outside.
        return (x > 0) && (x < v.getWidth())
                && (y > 0) && (y < v.getHeight());
    }
}
