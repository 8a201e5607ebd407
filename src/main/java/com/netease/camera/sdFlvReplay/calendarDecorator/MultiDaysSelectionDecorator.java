/*
 * Calendar decorator that paints the selection background of every day in a list it holds. The
 * multi-selection dialog either replaces the list through setSelectedDates or edits it in place
 * through the list returned by getSelectedDates, then invalidates the calendar's decorators.
 */
package com.netease.camera.sdFlvReplay.calendarDecorator;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.netease.camera.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Highlights several selected days with a colored background
 */
public class MultiDaysSelectionDecorator implements DayViewDecorator {

    private final Calendar calendar = Calendar.getInstance();
    private Context mContext;

    /**
     * Owned by the decorator; it is never swapped for another list object, only cleared and
     * refilled.
     */
    private List<CalendarDay> selectedDates=new ArrayList<>();

    private final Drawable selectedDayDrawable;

    public MultiDaysSelectionDecorator(Context mContext) {
        this.mContext=mContext;
         selectedDayDrawable=new ColorDrawable(mContext.getResources().getColor(R.color.color_12a76b));
    }

    public List<CalendarDay> getSelectedDates() {
        // Returns the live list, so a caller's edits change what gets painted.
        return selectedDates;
    }

    public void setSelectedDates(List<CalendarDay> selectedDates) {
        // Copies the given days in, so later changes to the caller's list do not reach this one.
        this.selectedDates.clear();
        this.selectedDates.addAll(selectedDates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Uses CalendarDay equality; a day added twice still matches once.
        return selectedDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedDayDrawable);
    }
}
