package com.netease.camera.deviceSetting.calendarFormatter;

import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;

/**
 * Week day header labels of the flow-census calendar, taken from a label array ordered Sunday ...
 * Saturday.
 */
public class DeviceSettingCalendarWeekFormatter extends ArrayWeekDayFormatter {

    public DeviceSettingCalendarWeekFormatter(CharSequence[] weekDayLabels) {
        super(weekDayLabels);
    }
}
