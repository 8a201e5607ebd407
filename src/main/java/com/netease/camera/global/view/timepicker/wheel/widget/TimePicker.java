/*
 * Shows an hour wheel and a minute wheel side by side, split by a colon, and reads or sets the
 * time through them, clamping values set in code to the wheels' ranges.
 */
package com.netease.camera.global.view.timepicker.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * 时间选择：两个滚轮，小时 00~23、分钟 00~59
 */
public class TimePicker extends LinearLayout {
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Two-digit padding turns 7 into "07"; Locale.US keeps ASCII digits whatever the device
        // locale.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        mHourPicker = new NumberPicker(context);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setFormatter(twoDigits);
        // Stops the wheel's text field from taking focus, so values change only by scrolling.
        mHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 splits the space evenly between both wheels around the colon.
        addView(mHourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setGravity(Gravity.CENTER);
        addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMinutePicker = new NumberPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setFormatter(twoDigits);
        mMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(mMinutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public int getHour() {
        return mHourPicker.getValue();
    }

    public int getMinute() {
        return mMinutePicker.getValue();
    }

    public void setTime(int hour, int minute) {
        // Out-of-range input is clamped, e.g. setTime(25, -3) shows 23:00.
        mHourPicker.setValue(Math.max(0, Math.min(23, hour)));
        mMinutePicker.setValue(Math.max(0, Math.min(59, minute)));
    }
}
