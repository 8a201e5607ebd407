/*
 * Draws a centred ring with a thin circle at its edge and, while active, an expanding circle that
 * fades out, all sized from the view width in onLayout. startAnimation plays looping wave
 * animators whose updates invalidate the view. Each repeat sets a flag that makes onDraw fill the
 * ring's disc for one frame. stopAnimation cancels the waves, resets their values and runs a 300
 * ms end animation that widens and fades the ring, then hides the view. onDraw reads the fields
 * these animators write and clears the blink flag.
 */
package com.netease.camera.global.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;

import java.util.ArrayList;

/**
 * 音频声律效果
 */

public class VoiceView extends View {
    private int mRingColor;
    private Paint mRingPaint;
    private int mRingInnerRadius;
    private int mRingOutSideMaxRadius;
    private int mRingWidth;
    private float mRingScale;

    private Paint mWavePaint;
    private int mWaveColor;

    private int mWaveCount;
    private long mWaveAnimationTime;
    private ArrayList<AnimatorData> mWaveAnimatorDataList;
    private AnimatorSet mWaveAnimatorSet;
    private ValueAnimator mRingEndAnimator;
    private boolean mIsEnding;
    private boolean misNeedBlink;

    /**
     * Holds one wave's current scale (0 to 1) and alpha (230 to 25), each driven by its own
     * endlessly repeating, decelerating animator. Every update calls dataChanged; only the scale
     * animator reports repeats.
     */
    private static class AnimatorData {
        interface AnimatorDataChangedListener {
            void dataChanged();
            void dataRepeated();
        }
        float mScaleValue = 0.0f;
        int mAlphaValue = 230;
        ValueAnimator mScaleAnimator;
        ValueAnimator mAlphaAnimator;
        AnimatorDataChangedListener mListener;

        public AnimatorData(AnimatorDataChangedListener listener) {
            mListener = listener;
            mScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            mScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScaleAnimator.setInterpolator(new DecelerateInterpolator());
            mAlphaAnimator = ValueAnimator.ofInt(230, 25);
            mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnimator.setInterpolator(new DecelerateInterpolator());
            mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mScaleValue = (float) animation.getAnimatedValue();
                    if (mListener != null) {
                        mListener.dataChanged();
                    }
                }
            });
            mScaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    if (mListener != null) {
                        mListener.dataRepeated();
                    }
                }
            });
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAlphaValue = (int) animation.getAnimatedValue();
                    if (mListener != null) {
                        mListener.dataChanged();
                    }
                }
            });
        }

        /**
         * Both animators get the same delay so a wave's scale and alpha stay in step.
         */
        public void setOffsetTime(long offsetTime) {
            mScaleAnimator.setStartDelay(offsetTime);
            mAlphaAnimator.setStartDelay(offsetTime);
        }

        /**
         * Puts back the starting values so the next start draws the wave from its first-frame size
         * and alpha.
         */
        public void reset() {
            mScaleValue = 0.0f;
            mAlphaValue = 230;
        }
    }

    public VoiceView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mIsEnding = false;
        misNeedBlink = true;
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingColor = context.getResources().getColor(R.color.color_f2f2f2);
        mRingScale = 0.0f;

        mWavePaint = new Paint();
        mWaveColor = context.getResources().getColor(R.color.color_d9d9d9);
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(mWaveColor);
        mWavePaint.setStrokeWidth(1.5f * CamApplication.SCREEN_DENSITY);
        mWavePaint.setStyle(Paint.Style.STROKE);

        // With one wave the 500 ms per-index delay below is 0; with more, each would start 500 ms
        // after the previous one. The set's 1000 ms duration later replaces each child's own.
        mWaveCount = 1;
        mWaveAnimationTime = 1000;
        // 波纹动画初始化
        mWaveAnimatorDataList = new ArrayList<>();
        for (int i = 0; i < mWaveCount; i++) {
            mWaveAnimatorDataList.add(new AnimatorData(new AnimatorData.AnimatorDataChangedListener() {
                @Override
                public void dataChanged() {
                    invalidate();
                }

                @Override
                public void dataRepeated() {
                    misNeedBlink = true;
                }
            }));
            mWaveAnimatorDataList.get(i).setOffsetTime(500 * i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example for a width of 640: inner radius 100, ring width 30, outer limit 160.
        mRingInnerRadius = getWidth() * 5 / 32;
        mRingWidth = getWidth() * 3 / 64;
        mRingOutSideMaxRadius = getWidth() / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        // Extra width the ring gains at end scale 1; for width 640 it is 160 - 30 - 100 = 30.
        int ringRelativeWidth = mRingOutSideMaxRadius - mRingWidth - mRingInnerRadius;
        // 实心圆外环
        mRingPaint.setStyle(Paint.Style.STROKE);
        // For width 640 at scale 0 the stroke is 30 wide around radius 115, spanning 100 to 130.
        // At scale 1 it is 60 wide around radius 145, spanning 115 to 175. Its alpha falls from
        // 255 to 25.
        mRingPaint.setStrokeWidth(mRingWidth + ringRelativeWidth * mRingScale);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setAlpha((int)((1.0 - mRingScale) * 230 + 25));
        canvas.drawCircle(cx, cy, mRingInnerRadius + mRingWidth / 2 + ringRelativeWidth * mRingScale, mRingPaint);
        // 实心圆内环
        mRingPaint.setStrokeWidth(1);
        mRingPaint.setColor(mWaveColor);
        mRingPaint.setAlpha((int)((1.0 - mRingScale) * 210 + 25));
        // This thin circle moves from radius 130 to 160, the outer limit, while its alpha falls
        // from 235 to 25.
        canvas.drawCircle(cx, cy, mRingInnerRadius + mRingWidth + ringRelativeWidth * mRingScale, mRingPaint);

        // 闪烁
        if (misNeedBlink && !mIsEnding) {
            // Covers the ring's whole disc at full opacity and clears the flag, so each blink
            // lasts one frame. misNeedBlink starts true, so the first frame drawn also blinks.
            mRingPaint.setStyle(Paint.Style.FILL);
            mRingPaint.setColor(mRingColor);
            mRingPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, mRingInnerRadius + mRingWidth, mRingPaint);
            misNeedBlink = false;
        }

        // mIsEnding is set from the end animation's first frame until it finishes, hiding waves
        // and blink meanwhile.
        if (!mIsEnding) {
            // 波纹
            int radiusStart = mRingInnerRadius + mRingWidth;
            int radiusEnd = getWidth() / 2 - radiusStart;
            for (int i = 0; i < mWaveAnimatorDataList.size(); i++) {
                // A wave grows from the ring's outer edge to the view's half width: for width 640,
                // radiusStart 130 and radiusEnd 190 give radius 130 at scale 0 and 320 at scale 1.
                int radiusCurrent = radiusStart + (int)(mWaveAnimatorDataList.get(i).mScaleValue * radiusEnd);
                mWavePaint.setAlpha(mWaveAnimatorDataList.get(i).mAlphaValue);
                canvas.drawCircle(cx, cy, radiusCurrent, mWavePaint);
            }
        }
    }

    public void startAnimation() {
        // Cancelling an end animation still running ends it, which hides the view, so the view is
        // shown only after that.
        if (mRingEndAnimator != null) {
            mRingEndAnimator.cancel();
            mRingEndAnimator = null;
        }
        setVisibility(VISIBLE);

        // The old set is cancelled before a new one plays the same animators.
        if (mWaveAnimatorSet != null) {
            mWaveAnimatorSet.cancel();
            mWaveAnimatorSet = null;
        }

        mWaveAnimatorSet = new AnimatorSet();
        mWaveAnimatorSet.setDuration(mWaveAnimationTime);
        if (mWaveAnimatorDataList.size() > 0) {
            AnimatorSet.Builder builder;
            // Every animator plays together; because they repeat forever, the set runs until
            // cancelled.
            builder = mWaveAnimatorSet.play(mWaveAnimatorDataList.get(0).mScaleAnimator).with(mWaveAnimatorDataList.get(0).mAlphaAnimator);
            for (int i = 1; i < mWaveAnimatorDataList.size(); i++) {
                builder.with(mWaveAnimatorDataList.get(i).mScaleAnimator).with(mWaveAnimatorDataList.get(i).mAlphaAnimator);
            }
        }
        mWaveAnimatorSet.start();
    }

    public void stopAnimation() {
        if (mWaveAnimatorSet != null) {
            mWaveAnimatorSet.cancel();
            mWaveAnimatorSet = null;
        }

        // Reset so the next startAnimation begins the waves at scale 0 and alpha 230.
        for (int i = 0; i < mWaveAnimatorDataList.size(); i++) {
            mWaveAnimatorDataList.get(i).reset();
        }

        mRingEndAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
        mRingEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRingScale = (float)(animation.getAnimatedValue());
                mIsEnding = true;

                invalidate();
            }
        });
        mRingEndAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Returns the ring to its resting size and lets waves and blink draw again on the
                // next start.
                mRingScale = 0.0f;
                mIsEnding = false;
                setVisibility(GONE);
            }
        });
        mRingEndAnimator.start();
    }
}
