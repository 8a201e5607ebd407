/*
 * Draws an index bar over the list and takes over touches that start inside it. setAdapter caches
 * the sections and onSizeChanged places the bar. The touch handlers turn a finger's y position
 * into a section, ask the indexer for its first row and scroll there. mIsIndexing and
 * mCurrentSection tell draw which letter to preview.
 */
package com.netease.camera.shareCamera.activity.yixinContacts.indexableScroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * RecyclerView with an index bar along its right edge. When the adapter is a SectionIndexer the
 * bar lists its sections (A-Z and #); touching or sliding over a letter scrolls the list to that
 * section and shows the letter large in the middle of the list.
 */
public class IndexableRecyclerView extends RecyclerView {

    private final float mDensity;
    private final Paint mIndexPaint;
    private final Paint mPreviewPaint;
    private final Paint mPreviewTextPaint;

    /**
     * Both stay null when the adapter is not a SectionIndexer, which hides the bar and leaves
     * touches to the list.
     */
    private SectionIndexer mIndexer;
    private Object[] mSections;
    /**
     * This is null until the first size change, so neither drawing nor touch handling uses the bar
     * before layout.
     */
    private RectF mIndexBarRect;
    private int mCurrentSection = -1;
    private boolean mIsIndexing = false;

    public IndexableRecyclerView(Context context) {
        this(context, null);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexPaint.setColor(Color.parseColor("#666666"));
        mIndexPaint.setTextSize(11 * scaledDensity);
        mIndexPaint.setTextAlign(Paint.Align.CENTER);

        mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviewPaint.setColor(Color.BLACK);
        mPreviewPaint.setAlpha(96);

        mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviewTextPaint.setColor(Color.WHITE);
        mPreviewTextPaint.setTextSize(40 * scaledDensity);
        mPreviewTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SectionIndexer) {
            mIndexer = (SectionIndexer) adapter;
            // Sections are read only here. If the adapter's sections change later, setAdapter must
            // be called again for the bar to show them.
            mSections = mIndexer.getSections();
        } else {
            mIndexer = null;
            mSections = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float barWidth = 20 * mDensity;
        float margin = 4 * mDensity;
        // The bar is 20dp wide with a 4dp margin on the right, top and bottom. For example,
        // density 2 on a 720px wide view gives left 672 and right 712.
        mIndexBarRect = new RectF(w - margin - barWidth, margin, w - margin, h - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mSections == null || mSections.length == 0 || mIndexBarRect == null
                || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }

        float sectionHeight = mIndexBarRect.height() / mSections.length;
        // Places each letter's baseline so the text is centred in its slot. For example, a slot
        // height of 30 with ascent -20 and descent 5 gives (30 - 25) / 2 + 20 = 22.5 below the
        // slot top.
        float textOffset = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2 - mIndexPaint.ascent();
        for (int i = 0; i < mSections.length; i++) {
            canvas.drawText(mSections[i].toString(), mIndexBarRect.centerX(),
                    mIndexBarRect.top + sectionHeight * i + textOffset, mIndexPaint);
        }

        // The preview shows only while a finger is on the bar. The range check keeps a stale index
        // from reading past mSections.
        if (mIsIndexing && mCurrentSection >= 0 && mCurrentSection < mSections.length) {
            float size = 70 * mDensity;
            RectF previewRect = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            canvas.drawRoundRect(previewRect, 5 * mDensity, 5 * mDensity, mPreviewPaint);
            float baseline = previewRect.centerY() - (mPreviewTextPaint.descent() + mPreviewTextPaint.ascent()) / 2;
            canvas.drawText(mSections[mCurrentSection].toString(), previewRect.centerX(), baseline, mPreviewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Claiming a down event inside the bar stops it from reaching the rows and sends the rest
        // of the gesture to onTouchEvent.
        if (e.getAction() == MotionEvent.ACTION_DOWN && isInIndexBar(e.getX(), e.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInIndexBar(e.getX(), e.getY())) {
                    mIsIndexing = true;
                    scrollToSectionAt(e.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture has begun in the bar, moves keep scrolling even after the finger
                // leaves it, because scrollToSectionAt clamps the section.
                if (mIsIndexing) {
                    scrollToSectionAt(e.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    mCurrentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean isInIndexBar(float x, float y) {
        // Only the left edge limits x, so the margin to the right of the bar also counts as inside
        // it.
        return mIndexer != null && mSections != null && mIndexBarRect != null
                && x >= mIndexBarRect.left && y >= mIndexBarRect.top && y <= mIndexBarRect.bottom;
    }

    private void scrollToSectionAt(float y) {
        // Divides the offset from the bar top by the slot height. For example, top 8, height 520
        // and 26 sections give 20px slots, and y 70 gives 62 / 20 = 3.1, truncated to section 3.
        // The next line clamps positions above or below the bar.
        int section = (int) ((y - mIndexBarRect.top) / (mIndexBarRect.height() / mSections.length));
        section = Math.max(0, Math.min(mSections.length - 1, section));
        mCurrentSection = section;
        int position = mIndexer.getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        // With a LinearLayoutManager, the section's first row is put at the top; otherwise
        // scrollToPosition only brings it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }
}
