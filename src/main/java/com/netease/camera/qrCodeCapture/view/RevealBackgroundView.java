/*
 * Draws a growing circle, then a full fill, as its state moves from 0 to 1 to 2. startFromLocation
 * turns a screen point into view coordinates and animates currentRadius; the animator reaches
 * setCurrentRadius by the property name, and each step redraws. onDraw paints nothing before the
 * start, the circle while filling and a full rectangle once finished. setToFinishedFrame stops the
 * animation and jumps to the end. The view must be laid out first, as its width and height set the
 * circle's start and final size.
 */
package com.netease.camera.qrCodeCapture.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A circle of the fill colour that grows from the point the screen was opened from until it
 * covers the whole view. The listener hears each state change: 1 when the circle starts growing,
 * 2 when the view is filled.
 */
public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /**
     * Milliseconds.
     */
    private static final int FILL_TIME = 400;

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    /**
     * Starting at 0 means onDraw paints nothing until startFromLocation runs.
     */
    private int state = STATE_NOT_STARTED;
    private Paint fillPaint;
    private int currentRadius;
    private ObjectAnimator revealAnimator;
    private int startLocationX;
    private int startLocationY;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        super(context);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Opaque white until setFillPaintColor changes it.
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setOnstateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * Grows the circle from the given screen point ({x, y}); without a point it grows from the
     * middle of the view.
     */
    public void startFromLocation(int[] tapLocationOnScreen) {
        // The state changes before the animator starts, so the listener hears 1 before any frame
        // is drawn.
        changeState(STATE_FILL_STARTED);
        if (tapLocationOnScreen != null && tapLocationOnScreen.length >= 2) {
            int[] viewLocation = new int[2];
            getLocationOnScreen(viewLocation);
            // A tap at screen (540, 900) on a view placed at (0, 200) starts the circle at (540,
            // 700) inside the view.
            startLocationX = tapLocationOnScreen[0] - viewLocation[0];
            startLocationY = tapLocationOnScreen[1] - viewLocation[1];
        } else {
            startLocationX = getWidth() / 2;
            startLocationY = getHeight() / 2;
        }
        // Width plus height is never shorter than the diagonal, so from any start inside the view
        // the circle covers every corner: a 1080×1920 view grows to 3000. A view not yet laid out
        // gives an end radius of 0.
        revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight()).setDuration(FILL_TIME);
        // Starts slowly and speeds up towards full coverage.
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls this when the animator is cancelled, so setToFinishedFrame
                // reaches state 2 here first.
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    /**
     * Shows the filled view at once, without the animation.
     */
    public void setToFinishedFrame() {
        if (revealAnimator != null) {
            // Cancelling fires onAnimationEnd, which sets state 2; the changeState below then
            // returns early, so the listener hears 2 only once.
            revealAnimator.cancel();
        }
        changeState(STATE_FINISHED);
        // changeState does not redraw, so this is needed to show the full fill at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // Repeated states are ignored, so the listener hears each change only once.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(state);
        }
    }

    /**
     * Called by the animator through the name currentRadius, so it must stay public and keep this
     * name; each value redraws the circle.
     */
    public void setCurrentRadius(int radius) {
        this.currentRadius = radius;
        invalidate();
    }
}
