/*
 * Decorates the two end days of a selected date range, using a drawable resource as their
 * selection background. material-calendarview calls shouldDecorate per day and calls decorate on
 * those that pass. The dates are kept in this class's own list, which setSelectedDates clears and
 * refills.
 */
package com.netease.camera.deviceSetting.calendarDecorator;

import android.content.Context;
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
 * 给选择的一段范围内的起点和终点添加边框或者背景的装饰
 */
public class RangeDaysSideDecorator implements DayViewDecorator {

    private Drawable selectedPointDayDrawable = null;
    private Context mContext;
    private final Calendar calendar = Calendar.getInstance();

    private List<CalendarDay> selectedDates=new ArrayList<>();

    public RangeDaysSideDecorator(Context mContext) {
        this.mContext = mContext;
        selectedPointDayDrawable=ContextCompat.getDrawable(mContext,R.drawable.bg_calender_select_side);
    }

    public List<CalendarDay> getSelectedDates() {
        return selectedDates;
    }

    public void setSelectedDates(List<CalendarDay> selectedDates) {
        this.selectedDates.clear();
        this.selectedDates.addAll(selectedDates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only the first and last entries count, whatever order the list is in. With one entry,
        // that single day is decorated; an empty list decorates nothing.
        if (null != selectedDates&& !selectedDates.isEmpty()) {
            return selectedDates.get(0).equals(day) || selectedDates.get(selectedDates.size() - 1).equals(day);
        }

        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedPointDayDrawable);
    }
}
