/*
 * Draws a round button centred in the view, with a centred label. While a send runs, it also draws
 * three fading rings that grow from the button edge to the view edge. onStart drives a
 * ValueAnimator whose 0..1 value is stored in mAnimFraction and read by onDraw. mSending switches
 * on the rings and the sending label and is cleared when the animator ends. A press counts only
 * inside the circle, and a release inside after such a press reaches the listener through
 * performClick. mIsTouchable both greys the button and blocks touches and clicks.
 */
package com.netease.camera.addDevice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.netease.camera.R;

/**
 * The round "send sound wave" button of the add-device step 3. A tap reports onSendClick to the
 * listener (while touchable); onStart shows the sending animation: rings spreading out from the
 * button for the few seconds the wave is played.
 */
public class SendVoiceNewView extends View {

    /**
     * Total ring time in ms. onStart splits it into five 1000 ms passes: one run plus four
     * repeats.
     */
    private static final long SENDING_DURATION = 5000;
    /**
     * Rings are spaced 1/RING_COUNT apart in phase, so the three rings sit a third of a cycle
     * apart.
     */
    private static final int RING_COUNT = 3;

    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SendVoiceListener mSendVoiceListener;
    private boolean mIsTouchable = true;
    private boolean mPressedInside = false;
    /**
     * Null before the first onStart and after detach; replaced on each onStart.
     */
    private ValueAnimator mAnimator;
    /**
     * Current animator value in 0..1. It is kept after the animator ends, but onDraw ignores it
     * once mSending is false.
     */
    private float mAnimFraction = 0f;
    private boolean mSending = false;

    public SendVoiceNewView(Context context) {
        this(context, null);
    }

    public SendVoiceNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendVoiceNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mButtonPaint.setStyle(Paint.Style.FILL);
        mButtonPaint.setColor(Color.parseColor("#12a76b"));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.parseColor("#12a76b"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmSendVoiceListener(SendVoiceListener listener) {
        this.mSendVoiceListener = listener;
    }

    public void setIsTouchable(boolean isTouchable) {
        this.mIsTouchable = isTouchable;
    }

    /**
     * Starts (or restarts) the sending animation.
     */
    public void onStart() {
        if (mAnimator != null) {
            // Cancelling fires the old animator's onAnimationEnd, which sets mSending false;
            // mSending is therefore set true only after this.
            mAnimator.cancel();
        }
        mSending = true;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(SENDING_DURATION / 5);
        mAnimator.setRepeatCount(4);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a boxed Float, which the cast unboxes.
                mAnimFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Also runs on cancel, including from onDetachedFromWindow, so the label returns
                // to the idle text.
                mSending = false;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            // Dropping the reference makes the next onStart build a fresh animator.
            mAnimator = null;
        }
    }

    private float buttonRadius() {
        // A quarter of the shorter side, so the button spans half of it and the rings use the
        // rest. For example, a 400x300 view gives radius 75, and rings reach 150.
        return Math.min(getWidth(), getHeight()) / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = buttonRadius();
        // A view not yet laid out has zero size, and nothing is drawn then.
        if (radius <= 0) {
            return;
        }
        if (mSending) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            mRingPaint.setStrokeWidth(radius / 10f);
            for (int i = 0; i < RING_COUNT; i++) {
                // Each ring's phase is offset by i/3 and wrapped to 0..1. At fraction 0.5 the
                // rings sit at 0.5, 0.833 and 0.167. Alpha falls from 255 toward 0 as a ring grows
                // from the button radius to maxRadius.
                float f = (mAnimFraction + (float) i / RING_COUNT) % 1f;
                mRingPaint.setAlpha((int) (255 * (1f - f)));
                canvas.drawCircle(cx, cy, radius + (maxRadius - radius) * f, mRingPaint);
            }
        }
        // Drawn at alpha 160 while not touchable.
        mButtonPaint.setAlpha(mIsTouchable ? 255 : 160);
        canvas.drawCircle(cx, cy, radius, mButtonPaint);
        String label = getResources().getString(mSending
                ? R.string.adddevicestep3_sendvoice_sending : R.string.adddevicestep3_sendvoice_button);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifting by half of ascent plus descent puts the text's vertical centre on cy, since
        // ascent is negative.
        canvas.drawText(label, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTouchable || !isEnabled()) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // Compares squared distances, so no square root is needed.
        boolean inside = dx * dx + dy * dy <= buttonRadius() * buttonRadius();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedInside = inside;
                // Returning false for a press outside the circle means the rest of that gesture is
                // not delivered here.
                return inside;
            case MotionEvent.ACTION_UP:
                // A click needs both the down and the up inside the circle; dragging out and back
                // in before release still counts.
                if (mPressedInside && inside) {
                    mPressedInside = false;
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressedInside = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The checks are repeated because performClick can also be called directly, for example by
        // accessibility services.
        if (mIsTouchable && isEnabled() && mSendVoiceListener != null) {
            mSendVoiceListener.onSendClick();
            return true;
        }
        return handled;
    }

    public interface SendVoiceListener {
        void onSendClick();
    }
}
