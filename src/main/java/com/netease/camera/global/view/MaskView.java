/*
 * Draws a dimming overlay with a square hole and a white outline, and exposes the hole's bounds so
 * other code can crop to the same square. The square's side is the smaller of the area's width and
 * height minus twice the margin, and the square is centered both ways. Before layout, the area is
 * taken from the screen size, so the getters return usable values even before the first measure.
 */
package com.netease.camera.global.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 裁剪头像时盖在图片上的遮罩：四周半透明黑色，中间留一个带白边的正方形空白区域（裁剪框）。
 * 还没布局时按屏幕大小算裁剪框位置。
 */
public class MaskView extends View {
    /** 裁剪框距左右边缘的距离，dp */
    private static final int BLANK_MARGIN_DP = 30;
    /** 裁剪框白边宽度，dp */
    private static final int BORDER_WIDTH_DP = 1;

    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private int mBorderWidth;
    private int mBlankMargin;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Dp values are rounded to the nearest pixel, and the border is kept to at least 1 px;
        // e.g. density 3 gives a 3 px border and a 90 px margin.
        mBorderWidth = Math.max(1, (int) (BORDER_WIDTH_DP * density + 0.5f));
        mBlankMargin = (int) (BLANK_MARGIN_DP * density + 0.5f);
        // Alpha 153 out of 255 is 60 percent opaque black.
        mMaskPaint.setColor(Color.argb(153, 0, 0, 0));
        mMaskPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    private int getAreaWidth() {
        if (getWidth() > 0) {
            return getWidth();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getAreaHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public int getBlankViewWidth() {
        // Example: a 1080 x 1920 area at density 3 gives 1080 - 180 = 900 px. The side is never
        // less than 1 px, even when the margins exceed the area.
        return Math.max(1, Math.min(getAreaWidth(), getAreaHeight()) - 2 * mBlankMargin);
    }

    public int getBlankViewHeight() {
        return getBlankViewWidth();
    }

    public int getBlankViewLeft() {
        // Integer halving centers the square; e.g. (1080 - 900) / 2 = 90 for left and (1920 - 900)
        // / 2 = 510 for top.
        return (getAreaWidth() - getBlankViewWidth()) / 2;
    }

    public int getBlankViewTop() {
        return (getAreaHeight() - getBlankViewHeight()) / 2;
    }

    public int getBlankViewRight() {
        return getBlankViewLeft() + getBlankViewWidth();
    }

    public int getBlankViewBottom() {
        return getBlankViewTop() + getBlankViewHeight();
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int left = getBlankViewLeft();
        int top = getBlankViewTop();
        int right = getBlankViewRight();
        int bottom = getBlankViewBottom();
        // Four rectangles cover the regions above, below, left and right of the hole, leaving the
        // hole itself undimmed.
        canvas.drawRect(0, 0, w, top, mMaskPaint);
        canvas.drawRect(0, bottom, w, h, mMaskPaint);
        canvas.drawRect(0, top, left, bottom, mMaskPaint);
        canvas.drawRect(right, top, w, bottom, mMaskPaint);
        // A stroke is centered on its path, so growing the rectangle by half the stroke width
        // places the whole border just outside the hole, over the dimmed area.
        float half = mBorderWidth / 2f;
        canvas.drawRect(left - half, top - half, right + half, bottom + half, mBorderPaint);
    }
}
