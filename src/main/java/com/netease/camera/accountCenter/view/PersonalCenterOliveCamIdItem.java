/*
 * Compound row view that inflates its own layout into itself, keeps the ID text view and the right
 * arrow image found in that layout, and exposes setters for the text, its color and the arrow's
 * visibility. Every constructor funnels into init, so both child views exist before any setter can
 * run.
 */
package com.netease.camera.accountCenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;

/**
 *
 * 个人中心 ID 一行，显示 ID 文本，右侧可显示箭头。
 *
 */
public class PersonalCenterOliveCamIdItem extends LinearLayout {

    private ImageView mRightArrowImageView;
    private TextView mOliveCamIdTextView;

    public PersonalCenterOliveCamIdItem(Context context) {
        super(context);
        init(null);
    }

    public PersonalCenterOliveCamIdItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PersonalCenterOliveCamIdItem(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The layout is inflated with this view as its root, so its children attach directly to this
     * LinearLayout and findViewById can locate them right afterwards; attrs is passed in but
     * nothing here reads it.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_personalcenter_olivecamid, this);

        mOliveCamIdTextView = (TextView) findViewById(R.id.personalcenter_olivecamId_textView);
        mRightArrowImageView = (ImageView) findViewById(R.id.personalcenter_olivecamId_rightArrow_imageview);
    }

    public void setShowRightArrow(boolean isShow){
        // INVISIBLE rather than GONE keeps the arrow's space in the row, so the ID text does not
        // shift when the arrow is toggled.
        mRightArrowImageView.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setOliveIdName(String name){
        mOliveCamIdTextView.setText(name);
    }

    public void setOliveIdNameColor(int color){
        mOliveCamIdTextView.setTextColor(color);
    }

}
