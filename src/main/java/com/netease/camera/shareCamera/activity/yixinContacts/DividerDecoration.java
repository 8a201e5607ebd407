/*
 * Adds a grey line below each row of a RecyclerView. getItemOffsets reserves a gap under every
 * row, and onDraw paints into that gap for each child currently attached.
 */
package com.netease.camera.shareCamera.activity.yixinContacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under every row of a vertical list, inset by the row's left padding.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mHeight;

    public DividerDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setColor(0xFFE5E5E5);
        mPaint.setStyle(Paint.Style.FILL);
        // The density is cast to int before halving, so the result is whole pixels: density 3.0
        // gives 1, 4.0 gives 2, and 1.5 gives 0, which Math.max raises to 1.
        mHeight = Math.max(1, (int) context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap below each row is what keeps the line from being drawn over the row's own
        // content.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = parent.getPaddingLeft() + child.getPaddingLeft();
            // Adding translationY keeps the line attached to a row while an animation moves it.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
