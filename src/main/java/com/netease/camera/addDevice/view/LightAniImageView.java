/*
 * Extends ImageView to draw a blinking dot over its image at fractions hScale and vScale of the
 * view size. An animator started in the constructor cycles a value from 0 to 2 every 500 ms. Its
 * update listener sets the paint color for 0 and 1 and requests a redraw. The animator is
 * cancelled and dropped on detach and rebuilt on the next attach. setIsShouldShow(false) stops
 * drawing the dot and ends the animator on the next draw.
 */
package com.netease.camera.addDevice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.netease.camera.global.util.DeviceUtil;

public class LightAniImageView extends ImageView {

    private ValueAnimator valueAnimator;
    private boolean isShouldShow = true;
    private Paint paint;
    /**
     * Both are fractions of the view size. For a 200x140 view the dot sits at (100, 78), because
     * 140*0.55714285 is 78.
     */
    private float hScale = 0.5f;
    private float vScale = 0.55714285f;

    public void sethScale(float hScale) {
        this.hScale = hScale;
    }

    public void setvScale(float vScale) {
        this.vScale = vScale;
    }

    public LightAniImageView(Context context) {
        this(context, null);
    }

    public LightAniImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightAniImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        initanim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isShouldShow) {
            // x is hScale of the width, the horizontal center by default. The radius is 4 dp; for
            // example, density 3 gives 12 px.
            canvas.drawCircle(getWidth() * hScale, getHeight() * vScale, 4 * DeviceUtil.getDensity(getContext()), paint);
        } else {
            // end() does not null the field, so onAttachedToWindow will not rebuild the animator
            // until a detach happens first.
            valueAnimator.end();
        }

    }

    /**
     * Does not request a redraw; the change takes effect on the next draw.
     */
    public void setIsShouldShow(boolean shouldShow) {
        isShouldShow = shouldShow;
    }

    private void initanim() {
        // IntEvaluator truncates, so with the linear interpolator the value is 0 for the first 250
        // ms and 1 for the next 250 ms. It reaches 2 only at the end of a cycle, and 2 matches no
        // case, so the color stays unchanged.
        valueAnimator = ValueAnimator.ofInt(0, 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (int) animation.getAnimatedValue();
                switch (x) {
                    case 0: {
                        paint.setColor(Color.parseColor("#18C0FC"));
                        break;
                    }
                    case 1: {
                        paint.setColor(Color.parseColor("#F03C4F"));
                        break;
                    }
                }
                // Redraws on every update so each color change appears. This runs from
                // construction, and again from attach after a detach.
                postInvalidate();
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already started an animator, so the null check stops a second one
        // starting on the first attach.
        if (valueAnimator == null) {
            initanim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recreated in onAttachedToWindow, so the blinking resumes if the view is attached again.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllListeners();
            valueAnimator = null;
        }
    }
}
