/*
 * Decorates the inner days of a selected date range in a material-calendarview. The calendar asks
 * shouldDecorate for each visible day, and for each day that passes, decorate sets a flat colour
 * drawable, built once from a colour resource, as the selection background. The first and last
 * days are left out here; RangeDaysSideDecorator covers those.
 */
package com.netease.camera.deviceSetting.calendarDecorator;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.netease.camera.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 给选择的一段范围内的每一个日期添加边框或者背景的装饰
 */
public class RangeDaysRangeDecorator implements DayViewDecorator {

    private final Drawable selectedRangeDayDrawable;
    private final Calendar calendar = Calendar.getInstance();
    private Context mContext;

    private List<CalendarDay> selectedDates=new ArrayList<>();

    public RangeDaysRangeDecorator(Context mContext) {
        this.mContext = mContext;
        selectedRangeDayDrawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_f0f0f0));
    }

    public List<CalendarDay> getSelectedDates() {
        return selectedDates;
    }

    /**
     * Replaces the contents rather than the list object, so a list returned earlier by
     * getSelectedDates sees the new dates; a null argument throws from addAll.
     */
    public void setSelectedDates(List<CalendarDay> selectedDates) {
        this.selectedDates.clear();
        this.selectedDates.addAll(selectedDates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        if (null != selectedDates && selectedDates.size() >= 2) {
            // The list must be in ascending order, and a day passes only if it is itself in the
            // list and lies strictly after the first entry and before the last. For [3, 4, 5, 6],
            // days 4 and 5 are decorated, and days missing from the list stay plain.
            if (selectedDates.contains(day) && day.isAfter(selectedDates.get(0)) && day.isBefore(selectedDates.get(selectedDates.size() - 1))) {
                return true;
            } else
                return false;
        } else
            return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedRangeDayDrawable);
    }
}
