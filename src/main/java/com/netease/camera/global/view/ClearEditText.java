/*
 * Text field that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties itself when that icon area is tapped. The view registers itself as
 * both its own focus listener and its own text watcher. mHasFocus, set in onFocusChange, decides
 * whether text changes update the icon. onTouchEvent tests whether the right drawable is present,
 * so a tap clears only while the icon is showing.
 */
package com.netease.camera.global.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.camera.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空内容。
 * 调用者另设焦点监听时，要在自己的监听里先调用本控件的 onFocusChange。
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable;
    private boolean mHasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable set in the layout is reused as the icon; otherwise the bundled clear
        // icon is loaded.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_edittext_clear);
        }
        // The icon size is 1.2 times the text size, capped at the drawable's intrinsic width; e.g.
        // 40 px text gives 48, and a 36 px wide icon caps it at 36. With no intrinsic width, the
        // 1.2 size is kept as is.
        int size = (int) (getTextSize() * 1.2f);
        if (mClearDrawable.getIntrinsicWidth() > 0) {
            size = Math.min(size > 0 ? size : mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicWidth());
        }
        mClearDrawable.setBounds(0, 0, size, size);
        // Starts hidden because the field has no focus yet; this also removes any layout-set right
        // drawable until the icon is shown.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A tap counts only within the horizontal band between the start of the total right
            // padding, which includes the drawable, and the plain right padding, which is where
            // the icon sits. The super call still runs, so normal cursor handling continues.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mHasFocus = hasFocus;
        if (hasFocus) {
            // On gaining focus the icon follows the current text, so a field that already holds
            // text shows it at once.
            setClearIconVisible(getText() != null && getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Without focus, text changes such as setText leave the icon hidden.
        if (mHasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
