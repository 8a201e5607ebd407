/*
 * Switch that adds a way to set the checked state without showing the animation.
 */
package com.netease.camera.global.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * 开关按钮。setChecked 带动画，setCheckedImmediately 直接跳到新状态（用于回显服务器数据）。
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckedImmediately(boolean checked) {
        // setChecked starts the thumb transition, and jumpDrawablesToCurrentState then finishes it
        // at once, so the order of these two calls matters.
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
