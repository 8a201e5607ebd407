/*
 * Dialog in which the user picks one day and receives it together with the days before it, as one
 * range of DAYS_RANGE_COUNT days. One decorator paints the picked day and another paints the
 * earlier days it computes, and both are updated together on every tap. The picked day is kept
 * across recreation through the saved instance state; on a fresh show it comes from the calendar
 * passed to show. OK sends the range as sorted midnight timestamps to the listener, while Cancel
 * or back sends onCancel; every path dismisses the dialog.
 */
package com.netease.camera.sdFlvReplay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.sdFlvReplay.calendarDecorator.DaySelectionDecorator;
import com.netease.camera.sdFlvReplay.calendarDecorator.DaysPostSelectionDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class WsRangeCalendarDialog extends DialogFragment implements View.OnClickListener {
    private MaterialCalendarView mMaterialCalendarView;
    private TextView mOkButton,mCancelButton;
    /**
     * Static and shared with DaysPostSelectionDecorator, which reads it to know how many earlier
     * days to list; a new value affects every instance.
     */
    public static int DAYS_RANGE_COUNT=7;

    public static final String INIT_SELECTED_RANGE_START="INIT_SELECTED_RANGE_START";

    private Calendar currentTimebarStartDate;

    /**
     * The picked range end; restored from saved state, or set from currentTimebarStartDate on a
     * fresh show.
     */
    private CalendarDay selectedRangeStartDay;
    private DaySelectionDecorator mDaySelectionDecorator;
    private DaysPostSelectionDecorator mDaysPostSelectionDecorator;
    private RangeDateSelectedListener mRangeDateSelectedListener;

    public DaySelectionDecorator getmDaySelectionDecorator() {
        return mDaySelectionDecorator;
    }

    public DaysPostSelectionDecorator getmDaysPostSelectionDecorator() {
        return mDaysPostSelectionDecorator;
    }

    /**
     * Sets the shared range length, so it must run before onCreateView builds the decorators for
     * the new count to take effect.
     */
    public WsRangeCalendarDialog setDateSelectedListener(RangeDateSelectedListener listener, int daysRangeCount){
        mRangeDateSelectedListener=listener;
        DAYS_RANGE_COUNT=daysRangeCount;
        return this;
    }

    public WsRangeCalendarDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the picked day only when none is held yet, so a value already in the instance
        // is not overwritten.
        if(savedInstanceState != null && selectedRangeStartDay == null){
            selectedRangeStartDay = savedInstanceState.getParcelable(INIT_SELECTED_RANGE_START);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a day exists; with no saved value, onCreateView falls back to
        // currentTimebarStartDate.
        if(selectedRangeStartDay != null){
            outState.putParcelable(INIT_SELECTED_RANGE_START, selectedRangeStartDay);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_websocket_range_calendar, container, false);
        mMaterialCalendarView =(MaterialCalendarView) view.findViewById(R.id.ws_datepicker);
        mOkButton=(TextView)view.findViewById(R.id.ws_datepicker_ok);
        mCancelButton=(TextView)view.findViewById(R.id.ws_datepicker_cancel);
        mDaySelectionDecorator =new DaySelectionDecorator(getContext());
        mDaysPostSelectionDecorator =new DaysPostSelectionDecorator(getContext());
        mMaterialCalendarView.clearSelection();
        mMaterialCalendarView.setTitleAnimationOrientation(1);
        mMaterialCalendarView.setTileWidthDp(40);
        mMaterialCalendarView.setTileHeightDp(30);
        mMaterialCalendarView.setShowOtherDates(7);
        CharSequence[] s= getResources().getTextArray(R.array.custom_weekdays);
        mMaterialCalendarView.setWeekDayFormatter(new ArrayWeekDayFormatter(s));
        mMaterialCalendarView.addDecorator(mDaySelectionDecorator);
        mMaterialCalendarView.addDecorator(mDaysPostSelectionDecorator);
        //set date selection limiter
        Calendar calendar=Calendar.getInstance();
        // Caps the calendar at today's date, so the picked day and the days before it are never in
        // the future.
        mMaterialCalendarView .state()
                .edit()
                .setMaximumDate(calendar.getTime()).commit();

        //init date selection
        if(selectedRangeStartDay==null){
            // On a fresh show this needs a non-null currentTimebarStartDate from show; after a
            // restore the saved day is used and the widget's selection is not set here.
            selectedRangeStartDay=CalendarDay.from(currentTimebarStartDate);
            mMaterialCalendarView.setSelectedDate(selectedRangeStartDay);
        }
        // Both decorators get the same day so the picked tile and the earlier days stay one range.
        mDaySelectionDecorator.setSelectedDate(selectedRangeStartDay);
        mDaysPostSelectionDecorator.setSelectedDate(selectedRangeStartDay);
        mMaterialCalendarView.invalidateDecorators();

        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mMaterialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Any tap moves the range: the tapped day becomes its end and the earlier days are
                // recomputed.
                selectedRangeStartDay=date;
                mDaySelectionDecorator.setSelectedDate(date);
                mDaysPostSelectionDecorator.setSelectedDate(date);
                mMaterialCalendarView.invalidateDecorators();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back acts like Cancel; returning true consumes the key so the default back
                // handling does not also dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mRangeDateSelectedListener != null){
                        mRangeDateSelectedListener.onCancel();
                    }
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Adds the fragment only if it is not already added; the calendar given here seeds the first
     * picked day.
     */
    public void show(Calendar currentTimebarStartDate1,FragmentActivity activity,String mTag){
        if(!isAdded()){
            currentTimebarStartDate =currentTimebarStartDate1;
            FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
            ft.add(this,mTag);
            ft.commitAllowingStateLoss();
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ws_datepicker_ok:
                // Reads from the decorators, which hold the same day as the field and the days
                // computed from it.
                CalendarDay selectedDay= mDaySelectionDecorator.getSelectedDate();
                List<CalendarDay> postDays= mDaysPostSelectionDecorator.getPostDays();
                List<Long> times=new ArrayList<>();
                // The picked day's local start of day at 00:00:00, built from its year, month and
                // day fields.
                long time = new GregorianCalendar(selectedDay.getYear(),selectedDay.getMonth(),selectedDay.getDay() ,0,0,0).getTimeInMillis();
                times.add(time);
                for(CalendarDay day:postDays){
                    time=new GregorianCalendar(day.getYear(),day.getMonth(),day.getDay(),0,0,0).getTimeInMillis();
                    times.add(time);
                }
                // With a count of 7 and the 10th picked, the seven times for the 4th through the
                // 10th end up earliest first.
                Collections.sort(times, new Comparator<Long>() {
                    @Override public int compare(Long o1, Long o2) {
                        return o1 == o2 ? 0 : o1 > o2 ? 1 : -1;
                    }
                });
                if(mRangeDateSelectedListener != null){
                    mRangeDateSelectedListener.onRangeDateSelected(times);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ws_datepicker_cancel:
                if(mRangeDateSelectedListener != null){
                    mRangeDateSelectedListener.onCancel();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Callback for the range result: day start times in ascending order, or a cancel.
     */
    public interface RangeDateSelectedListener {
        void onRangeDateSelected(List<Long> times);
        void onCancel();
    }
}
