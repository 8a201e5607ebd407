/*
 * Lays out up to nine adapter-made cells in rows of three. setImagesData rebuilds the children
 * from a per-position cell cache and requests layout; onMeasure then derives the cell size from
 * the width, and onLayout places cells with that size, so layout depends on measure having run
 * first. Cached cells keep their click listeners across data changes and read the current list
 * when tapped.
 */
package com.netease.camera.homePage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine images in a grid of three columns. The cells come from the adapter's
 * generateImageView, are filled by its onDisplayImage and report taps to its onItemImageClick.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_SIZE = 9;
    private static final int COLUMN_COUNT = 3;

    private int mGap;
    private int mCellWidth;
    private int mCellHeight;
    private List<T> mImgDataList;
    private List<ImageView> mImageViewList = new ArrayList<>();
    private NineGridImageViewAdapter<T> mAdapter;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4dp in pixels, truncated: 8 on a density-2 screen, 10 for density 2.625 (10.5).
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    /**
     * Old cells go first, so a null or empty list, or no adapter yet, leaves the view gone,
     * childless and with a null list that turns taps into no-ops.
     */
    public void setImagesData(List<T> list) {
        removeAllViews();
        if (list == null || list.isEmpty() || mAdapter == null) {
            mImgDataList = null;
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Cut to the first nine through subList, a view backed by the caller's list, not a copy.
        mImgDataList = list.size() > MAX_SIZE ? list.subList(0, MAX_SIZE) : list;
        for (int i = 0; i < mImgDataList.size(); i++) {
            ImageView imageView = getImageView(i);
            addView(imageView, generateDefaultLayoutParams());
            mAdapter.onDisplayImage(getContext(), imageView, mImgDataList.get(i));
        }
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        // Each slot's cell is made once by the adapter and then reused; a later setAdapter does
        // not replace cells already made.
        if (position < mImageViewList.size()) {
            return mImageViewList.get(position);
        }
        ImageView imageView = mAdapter.generateImageView(getContext());
        // Captures the slot position and reads mImgDataList at tap time, so a reused cell reports
        // the item now shown in its slot.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mImgDataList != null) {
                    mAdapter.onItemImageClick(getContext(), position, mImgDataList);
                }
            }
        });
        mImageViewList.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int contentWidth = width - getPaddingLeft() - getPaddingRight();
            // For example, width 340, no padding and gap 8 give (340 - 16) / 3 = 108 per cell, and
            // 108 * 18 / 30 = 64 after integer truncation.
            mCellWidth = (contentWidth - mGap * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
            // the cells keep the 30:18 proportion of the camera snapshots
            mCellHeight = mCellWidth * 18 / 30;
            // Ceiling division: 4 cells give 2 rows, so the height is 2 * 64 + 8 = 136 plus
            // vertical padding.
            int rows = (count + COLUMN_COUNT - 1) / COLUMN_COUNT;
            height = rows * mCellHeight + mGap * (rows - 1) + getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
            }
        }
        // No children give height 0; the width comes from the spec whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / COLUMN_COUNT;
            int column = i % COLUMN_COUNT;
            int left = getPaddingLeft() + (mCellWidth + mGap) * column;
            int top = getPaddingTop() + (mCellHeight + mGap) * row;
            getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
        }
    }
}
