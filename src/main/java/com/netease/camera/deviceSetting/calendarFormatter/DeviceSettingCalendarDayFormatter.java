/*
 * Turns calendar days into the text shown in their cells: today's cell shows a caller-supplied
 * string and other days show the day of month. The two-argument format also takes the cell's
 * checked state. Using the dates from setSelectedDates, it wraps text in inline HTML font colour
 * tags in two cases: today when unchecked, and checked days inside the range.
 */
package com.netease.camera.deviceSetting.calendarFormatter;

import android.support.annotation.NonNull;
import android.text.Html;
import android.widget.CheckedTextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Format the day to display the day string.
 */
public class DeviceSettingCalendarDayFormatter implements DayFormatter {
    //选中时选择的日期
    private List<CalendarDay> selectedDates=new ArrayList<>();
    /**
     * Pattern d gives the day of month without a leading zero, e.g. 5 rather than 05.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());//显示日期
    /**
     * Fixed when the formatter is built, not looked up again on each call.
     */
    CalendarDay today = CalendarDay.today();
    String todayString;

    public DeviceSettingCalendarDayFormatter(String todayString) {
        this.todayString = todayString;
    }

    public List<CalendarDay> getSelectedDates() {
        return selectedDates;
    }

    public void setSelectedDates(List<CalendarDay> selectedDates) {
        this.selectedDates.clear();
        this.selectedDates.addAll(selectedDates);
    }

    @NonNull
    @Override
    public String format(@NonNull CalendarDay day) {
        // material-calendarview 1.4.3 formats without the day view (no checked state, plain text).
        return day.equals(today) ? todayString : dateFormat.format(day.getDate());
    }

    @NonNull
    public CharSequence format(@NonNull CheckedTextView ct,@NonNull CalendarDay day) {
        if (day == null || ct == null) {
            return null;
        }
        // Today's text is coloured only when its cell is not checked.
        if(day.equals(today)){
            if (ct.isChecked()){
                return todayString;
            }else
            return Html.fromHtml("<font color='#12a76b'>" + todayString + "</font>");
        }
        //有颜色规定
        else if (ct.isChecked() && selectedDates != null && selectedDates.size()>0 && day.isAfter(selectedDates.get(0)) && day.isBefore(selectedDates.get(selectedDates.size() - 1))) {
            // Reached for a checked day strictly between the first and last selected dates, so for
            // [3, 4, 5, 6] only checked days 4 and 5 get here; range ends and unchecked days fall
            // through to plain text.
            return Html.fromHtml("<font color='#333333'>" + dateFormat.format(day.getDate()) + "</font>");
        }else {
            return dateFormat.format(day.getDate());
        }
    }
}
