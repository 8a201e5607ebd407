/*
 * Dialog that lets the user pick up to a set number of past or current days and returns them as
 * sorted midnight timestamps. The maximum count comes from the fragment's arguments in onCreate.
 * onCreateView sets up the calendar, caps selectable dates at today and attaches a decorator whose
 * list holds the chosen days. Each tap on a date edits that list, refusing any new pick past the
 * limit. OK turns the list into times for the listener, while Cancel or the back key only call
 * onCancel; every path dismisses the dialog.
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
import com.netease.camera.sdFlvReplay.calendarDecorator.MultiDaysSelectionDecorator;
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

public class WsMultiSelectionCalendarDialog extends DialogFragment implements View.OnClickListener {
    private MaterialCalendarView mMaterialCalendarView;
    private TextView mOkButton,mCancelButton;

    public static final String PARAM_MAX_SELECTION_COUNT="PARAM_MAX_SELECTION_COUNT";
    public static final String INIT_SELECTED_RANGE_START="INIT_SELECTED_RANGE_START";

    private MultiDaysSelectionDecorator mMultiDaysSelectionDecorator;
    private DatesSelectedListener mDatesSelectedListener;
    private Calendar currentTimebarStartDate;
    /**
     * Default limit, replaced in onCreate by the argument value or 7 when it is absent.
     */
    private int maxSelectionCount=7;

    public WsMultiSelectionCalendarDialog setDateSelectedListener(DatesSelectedListener listener){
        mDatesSelectedListener=listener;
        return this;
    }

    public WsMultiSelectionCalendarDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the dialog needs an arguments Bundle set
        // before it is created.
        maxSelectionCount=getArguments().getInt(PARAM_MAX_SELECTION_COUNT,7);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        // Removes the title bar; the feature must be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_websocket_multiselection_calendar, container, false);
        mMaterialCalendarView =(MaterialCalendarView) view.findViewById(R.id.ws_datepicker);
        // multiple selection mode
        mMaterialCalendarView.setSelectionMode(2);
        mOkButton=(TextView)view.findViewById(R.id.ws_datepicker_ok);
        mCancelButton=(TextView)view.findViewById(R.id.ws_datepicker_cancel);
        mMultiDaysSelectionDecorator=new MultiDaysSelectionDecorator(getContext());
        // Starts from an empty widget selection; the decorator list is copied from it further
        // down, so both begin in step.
        mMaterialCalendarView.clearSelection();
        mMaterialCalendarView.setTitleAnimationOrientation(1);
        mMaterialCalendarView.setTileWidthDp(40);
        mMaterialCalendarView.setTileHeightDp(30);
        mMaterialCalendarView.setShowOtherDates(7);
        CharSequence[] s= getResources().getTextArray(R.array.custom_weekdays);
        mMaterialCalendarView.setWeekDayFormatter(new ArrayWeekDayFormatter(s));
        mMaterialCalendarView.addDecorator(mMultiDaysSelectionDecorator);
        //set date selection limiter
        Calendar calendar=Calendar.getInstance();
        // Today's date is the upper bound, so future days cannot be selected.
        mMaterialCalendarView .state()
                .edit()
                .setMaximumDate(calendar.getTime()).commit();

        //init date selection
        mMultiDaysSelectionDecorator.setSelectedDates(mMaterialCalendarView.getSelectedDates());
        // Redraws so the decorator's freshly copied list is shown.
        mMaterialCalendarView.invalidateDecorators();

        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mMaterialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Live list from the decorator, so the edits below change what it paints.
                List<CalendarDay> selectedDates= mMultiDaysSelectionDecorator.getSelectedDates();
                // Turning on a day when the limit is reached is undone in the widget: with a limit
                // of 7 and seven days chosen, an eighth tap unselects that day and the list stays
                // at seven.
                if(selected && selectedDates.size()>= maxSelectionCount) {
                    mMaterialCalendarView.setDateSelected(date, false);
                    mMaterialCalendarView.invalidateDecorators();
                    return;
                }
                // Toggles the day in the list so it follows the widget's own selected state.
                if(selectedDates.contains(date)){
                    selectedDates.remove(date);
                }
                else{
                    selectedDates.add(date);
                }
                mMaterialCalendarView.invalidateDecorators();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back acts like Cancel; returning true consumes the key so the default back
                // handling does not also dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mDatesSelectedListener != null){
                        mDatesSelectedListener.onCancel();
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
     * Adds the fragment only if it is not already added, so repeated calls do not stack dialogs;
     * committing while allowing state loss lets it be shown even after the activity's state was
     * saved.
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
                List<CalendarDay> days=mMultiDaysSelectionDecorator.getSelectedDates();
                List<Long> times=new ArrayList<>();
                long time;
                for(CalendarDay day:days){
                    // Builds a local-time GregorianCalendar at 00:00:00 from the day's year, month
                    // and day fields.
                    time=new GregorianCalendar(day.getYear(),day.getMonth(),day.getDay(),0,0,0).getTimeInMillis();
                    times.add(time);
                }
                // Orders the times ascending, so the listener gets the earliest day first whatever
                // order the days were tapped in.
                Collections.sort(times, new Comparator<Long>() {
                    @Override public int compare(Long o1, Long o2) {
                        return o1 == o2 ? 0 : o1 > o2 ? 1 : -1;
                    }
                });
                // With no listener the choice is discarded and the dialog just closes.
                if(mDatesSelectedListener != null){
                    mDatesSelectedListener.onDatesSelected(times);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ws_datepicker_cancel:
                if(mDatesSelectedListener != null){
                    mDatesSelectedListener.onCancel();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Callback for the dialog's result: chosen day start times in ascending order, or a cancel.
     */
    public interface DatesSelectedListener{
        void onDatesSelected(List<Long> times);
        void onCancel();
    }


}
