package com.netease.camera.deviceSetting.calendarFormatter;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

/**
 * Week day header labels of the flow-census calendar, taken from a label array ordered Sunday ...
 * Saturday (Calendar.SUNDAY = 1 maps to index 0).
 */
public class DeviceSettingCalendarWeekFormatter implements WeekDayFormatter {
    private final CharSequence[] mWeekDayLabels;

    public DeviceSettingCalendarWeekFormatter(CharSequence[] weekDayLabels) {
        if (weekDayLabels == null || weekDayLabels.length != 7) {
            throw new IllegalArgumentException("Label array must be of size 7");
        }
        this.mWeekDayLabels = weekDayLabels;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        return mWeekDayLabels[dayOfWeek - 1];
    }
}
