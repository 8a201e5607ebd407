/*
 * Shows a settings-style row with a left label, a right value and two optional right-side layouts,
 * one for an indicator image and one for an alert. Every constructor inflates item_keyvalueitem
 * into this frame. The starting text and visibility are then read from the KeyValueItem styled
 * attributes. Setters change each part later.
 */
package com.netease.camera.accountCenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;

public class KeyValueItem extends FrameLayout {

    private TextView mLeftTextView;
    private TextView mRightTextView;
    private LinearLayout mRightImageLayout;
    private LinearLayout mRightAlertLayout;

    public KeyValueItem(Context context) {
        super(context);
        init(null);
    }

    public KeyValueItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KeyValueItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void loadView(int resource) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views as children, so
        // findViewById in init can find them.
        inflater.inflate(resource, this);
    }

    private void init(AttributeSet attrs) {
        loadView(R.layout.item_keyvalueitem);
        // With null attrs, as from the one-argument constructor, no values are found, so the
        // defaults apply: indicator shown, alert hidden, both texts empty.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KeyValueItem);
        // The fixed indexes 0 to 3 must match the positions of these attributes within
        // R.styleable.KeyValueItem.
        boolean showRightImage = typedArray.getBoolean(0, true);
        boolean showRightAlertImage = typedArray.getBoolean(1, false);
        String leftText = typedArray.getString(2);
        String rightText = typedArray.getString(3);
        // All values are read before recycle, since the TypedArray must not be used afterwards.
        typedArray.recycle();

        mRightTextView = (TextView) findViewById(R.id.keyvalueitem_right_textview);
        // A missing text attribute gives null, which is shown as an empty string.
        mRightTextView.setText(rightText != null ? rightText : "");

        mLeftTextView = (TextView) findViewById(R.id.keyvalueitem_left_textview);
        mLeftTextView.setText(leftText != null ? leftText : "");
        mRightImageLayout = (LinearLayout) findViewById(R.id.keyvalueitem_righttriangle_layout);
        mRightImageLayout.setVisibility(showRightImage ? View.VISIBLE : View.GONE);

        mRightAlertLayout = (LinearLayout) findViewById(R.id.keyvalueitem_alert_layout);
        mRightAlertLayout.setVisibility(showRightAlertImage ? View.VISIBLE : View.GONE);

    }

    public String getLeftText() {
        return mLeftTextView.getText().toString();
    }

    public void setLeftText(String text) {
        mLeftTextView.setText(text);
    }

    public String getRightText() {
        return mRightTextView.getText().toString();
    }

    public void setRightText(String text) {
        mRightTextView.setText(text);
    }

    public boolean isShowRightImage() {
        // Only VISIBLE counts as shown; the setters use GONE to hide.
        return mRightImageLayout.getVisibility() == View.VISIBLE;
    }

    public void setRightTextColor(int colorRes) {
        // Takes a color resource id rather than a color value and resolves it through the
        // resources.
        mRightTextView.setTextColor(getResources().getColor(colorRes));
    }

    public void setIsShowRightImage(boolean isShow) {
        mRightImageLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 控制显示提醒图标
     */
    public void setIsShowRightAlertImage(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden alert takes up no space in the row.
        mRightAlertLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
