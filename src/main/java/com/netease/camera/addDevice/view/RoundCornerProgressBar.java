package com.netease.camera.addDevice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with round ends: a grey track and a green part for progress / max.
 * The max is 100 unless set; progress beyond the max shows a full bar.
 */
public class RoundCornerProgressBar extends View {

    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setStyle(Paint.Style.FILL);
        mTrackPaint.setColor(Color.parseColor("#e5e5e5"));
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(Color.parseColor("#12a76b"));
    }

    public synchronized void setMax(int max) {
        mMax = max > 0 ? max : 1;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        mProgress = Math.max(0, progress);
        // Called from worker threads too (download progress), hence postInvalidate.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);

        float fraction = Math.min(1f, (float) mProgress / mMax);
        if (fraction > 0f) {
            float progressRight = left + (right - left) * fraction;
            // Keeps the rounded end whole while the bar is shorter than its height.
            mRect.set(left, top, Math.max(progressRight, left + 2 * radius), bottom);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
