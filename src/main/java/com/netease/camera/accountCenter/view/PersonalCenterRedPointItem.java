/*
 * Settings-style row showing a title and a red dot. The row is configured at inflation time from
 * the personalCenterRedPointItem styleable attributes and can be toggled later through
 * setRedPointVisible. init inflates the layout into this view, reads the two attributes, recycles
 * the TypedArray, then binds the title and the dot.
 */
package com.netease.camera.accountCenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;

public class PersonalCenterRedPointItem extends LinearLayout {

    private TextView mItemNameTextView;
    private ImageView mRedPointImageView;

    public PersonalCenterRedPointItem(Context context) {
        super(context);
        init(null);
    }

    public PersonalCenterRedPointItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PersonalCenterRedPointItem(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_personalcenter_redpoint, this);

        // With the one-argument constructor attrs is null, so the defaults apply: the red point is
        // shown and the name is null, which setText turns into an empty title.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.personalCenterRedPointItem);
        // index 0: whether to show the red point, index 1: item name
        boolean mIsShowRedPoint = a.getBoolean(0, true);
        String mItemName = a.getString(1);
        // Both values are already copied into locals, so the TypedArray can be recycled before the
        // views are bound; it must not be read after this point.
        a.recycle();

        mItemNameTextView = (TextView) findViewById(R.id.personalcenter_redPoint_title_textView);
        mRedPointImageView = (ImageView) findViewById(R.id.personalcenter_redPoint_redImageView);

        mItemNameTextView.setText(mItemName);
        // INVISIBLE keeps the dot's space in the row, so the title does not move when the dot
        // toggles.
        mRedPointImageView.setVisibility(mIsShowRedPoint ? VISIBLE : INVISIBLE);
    }

    public void setRedPointVisible(boolean visible) {
        mRedPointImageView.setVisibility(visible ? VISIBLE: INVISIBLE);
    }

}
