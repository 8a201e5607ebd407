/*
 * Calendar decorator that paints one chosen day's selection background with a color resource. The
 * owner sets the day with setSelectedDate and must then invalidate the calendar's decorators. The
 * calendar asks shouldDecorate for each tile and calls decorate on the ones that match.
 */
package com.netease.camera.sdFlvReplay.calendarDecorator;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.netease.camera.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Highlights the selected day with a colored background
 */
public class DaySelectionDecorator implements DayViewDecorator {

    private final Calendar calendar = Calendar.getInstance();
    private Context mContext;

    /**
     * Starts as today, so today's tile is painted until setSelectedDate is called.
     */
    private CalendarDay selectedDate= CalendarDay.today();

    private final Drawable selectedDayDrawable;

    public DaySelectionDecorator(Context mContext) {
        this.mContext=mContext;
        selectedDayDrawable=new ColorDrawable(mContext.getResources().getColor(R.color.color_12a76b));
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(CalendarDay selectedDate) {
        this.selectedDate = selectedDate;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Plain CalendarDay equality, so exactly one day matches; if the selected date is set to
        // null, no day matches.
        return day.equals(selectedDate);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedDayDrawable);
    }
}
