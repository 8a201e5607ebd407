/*
 * Calendar decorator that paints, in a light color, the days before a chosen day, so the chosen
 * day plus these make one range of WsRangeCalendarDialog.DAYS_RANGE_COUNT days. setSelectedDate
 * rebuilds the list of earlier days, and shouldDecorate tests each tile against the span from the
 * oldest to the newest of them. Because the count is a static field of the dialog, changing it
 * there changes how many days this class produces.
 */
package com.netease.camera.sdFlvReplay.calendarDecorator;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.netease.camera.R;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Highlights the days preceding the selected day with a colored background
 */
public class DaysPostSelectionDecorator implements DayViewDecorator {

    private final Calendar calendar = Calendar.getInstance();
    private Context mContext;
    private CalendarDay selectedDate= CalendarDay.today();;
    /**
     * Days before the selected one, newest first: index 0 is the day before, the last entry is the
     * oldest.
     */
    private List<CalendarDay> postDays=new ArrayList<>();
    private final Drawable selectedPostDaysDrawable;

    public DaysPostSelectionDecorator(Context mContext) {
        this.mContext=mContext;
        selectedPostDaysDrawable=new ColorDrawable(mContext.getResources().getColor(R.color.color_f0f0f0));
    }

    public List<CalendarDay> getPostDays() {
        return postDays;
    }

    /**
     * Static version of the same list, built for any given day without touching an instance.
     */
    public static List<CalendarDay> getDefaultSelectedPostDays(CalendarDay defaultSelectedDay){
        List<CalendarDay> postDays=new ArrayList<>();
        Calendar postCalendar;
        for(int i=1;i<WsRangeCalendarDialog.DAYS_RANGE_COUNT;i++){
            postCalendar=Calendar.getInstance();
            // Steps back i whole days of 86,400,000 ms from the chosen day's time.
            postCalendar.setTimeInMillis(defaultSelectedDay.getDate().getTime()-i*86400*1000);
            if(!postCalendar.before(CalendarDay.today()) && postCalendar.equals(CalendarDay.today())){
            }
            // Ends the loop at the first computed day later than today's calendar value.
            if(postCalendar.getTimeInMillis()>CalendarDay.today().getCalendar().getTimeInMillis()){
                break;
            }
            postDays.add(CalendarDay.from(postCalendar));
        }
        return postDays;
    }

    public void setSelectedDate(CalendarDay selectedDate) {
        // Cleared first so days from an earlier selection do not stay in the range.
        postDays.clear();
        this.selectedDate = selectedDate;
        Calendar postCalendar;
        for(int i=1;i<WsRangeCalendarDialog.DAYS_RANGE_COUNT;i++){
            postCalendar=Calendar.getInstance();
            postCalendar.setTimeInMillis(selectedDate.getDate().getTime()-i*86400*1000);
            if(!postCalendar.before(CalendarDay.today()) && postCalendar.equals(CalendarDay.today())){
            }
            if(postCalendar.getTimeInMillis()>CalendarDay.today().getCalendar().getTimeInMillis()){
                break;
            }
            postDays.add(CalendarDay.from(postCalendar));
        }
    }

    @Override
    public boolean shouldDecorate(CalendarDay day){
        if(postDays==null || postDays.size()<=0)
            return false;
        // With a count of 7 and the 10th selected, the list runs from the 9th down to the 4th, so
        // this asks whether the day falls between the 4th and the 9th.
        return day.isInRange(postDays.get(postDays.size()-1),postDays.get(0));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedPostDaysDrawable);
    }
}
