/*
 * Shows a calendar in a dialog for picking either one day or a run of days, and reports the pick
 * to a DatesSelectedListener as midnight times in milliseconds. One of the two static show methods
 * fills the fields before the fragment is added: mode, bounds, initial days and the range cap.
 * onCreateView then applies those fields to the calendar. Each change of selection is pushed to
 * the two range decorators and the day formatter together, followed by one redraw, so what is
 * drawn matches the stored list. OK reads the list back from the range decorator, and OK, Cancel
 * and Back each close the dialog after calling the listener if one is set.
 */
package com.netease.camera.deviceSetting.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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
import com.netease.camera.deviceSetting.calendarDecorator.RangeDaysRangeDecorator;
import com.netease.camera.deviceSetting.calendarDecorator.RangeDaysSideDecorator;
import com.netease.camera.deviceSetting.calendarFormatter.DeviceSettingCalendarDayFormatter;
import com.netease.camera.deviceSetting.calendarFormatter.DeviceSettingCalendarWeekFormatter;
import com.netease.camera.global.util.ToastUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class DeviceSettingDateSelectedDialog extends DialogFragment implements View.OnClickListener {
    public static final String PARAM_MAX_SELECTION_COUNT = "PARAM_MAX_SELECTION_COUNT";
    public static final String PARAM_SELECT_MODE = "PARAM_SELECT_MODE";
    public static final String INIT_SELECTED_RANGE_START = "INIT_SELECTED_RANGE_START";

    /**
     * Largest number of days a range may hold; onRangeSelected trims longer ranges to this, and
     * only showRangeSelectedDialog changes the default.
     */
    private int maxSelectionCount = 7;
    // 1 = single selection, 3 = range selection
    private int selectMode = 1;
    /**
     * Days to preselect, filled by the show methods before the view exists and applied once in
     * onCreateView; later picks live on the calendar and decorators, not here.
     */
    private List<CalendarDay> mSelectDates = new ArrayList<>();


    private DatesSelectedListener mDatesSelectedListener;
    /**
     * Returns this so calls can be chained; the listener is optional, and each use of it is
     * null-checked.
     */
    public DeviceSettingDateSelectedDialog setDateSelectedListener(DatesSelectedListener selectedListener) {
        this.mDatesSelectedListener = selectedListener;
        return this;
    }

    private RangeDaysRangeDecorator rangeDaysSelectionDecorator;
    private RangeDaysSideDecorator rangeDaysSideDecorator;
    private MaterialCalendarView mMaterialCalendarView;
    private TextView mOkButton;
    private TextView mCancelButton;
    private DeviceSettingCalendarDayFormatter dayFormatter;

    /**
     * Bounds passed to the calendar's state in onCreateView; in range mode maxSelectDate is also
     * the one day that may not start a range. The show methods accept null for either.
     */
    private CalendarDay minSelectDate;
    private CalendarDay maxSelectDate;

    public DeviceSettingDateSelectedDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after recreation, it would lack the show method's fields and
        // listener, so it closes; the user opens the picker again.
        if (savedInstanceState != null) dismissAllowingStateLoss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches must not close the picker, because that path would not call the
        // listener's onCancel.
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature has to run before the dialog's content is set, which happens after the
        // fragment's view is created, so it is called here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_websocket_multiselection_calendar, container, false);
        mMaterialCalendarView = view.findViewById(R.id.ws_datepicker);
        // Any mode other than 1 gets the calendar's range selection.
        if(selectMode == 1) {
            mMaterialCalendarView.setSelectionMode(1);
        }else{
            mMaterialCalendarView.setSelectionMode(3);
        }

        mOkButton = view.findViewById(R.id.ws_datepicker_ok);
        mCancelButton = view.findViewById(R.id.ws_datepicker_cancel);

        rangeDaysSelectionDecorator = new RangeDaysRangeDecorator(this.getContext());
        rangeDaysSideDecorator = new RangeDaysSideDecorator(this.getContext());

        mMaterialCalendarView.addDecorator(rangeDaysSelectionDecorator);
        mMaterialCalendarView.addDecorator(rangeDaysSideDecorator);

        // Preselects the show method's days before the formatter and decorators read
        // getSelectedDates below, so all of them start from the same list.
        setSelectedDates(mMaterialCalendarView, mSelectDates);

        mMaterialCalendarView.setTitleAnimationOrientation(1);
        mMaterialCalendarView.setTileWidthDp(40);
        mMaterialCalendarView.setTileHeightDp(30);
        mMaterialCalendarView.setShowOtherDates(7);

        mMaterialCalendarView.setWeekDayFormatter(new DeviceSettingCalendarWeekFormatter(this.getResources().getTextArray(R.array.custom_weekdays)));

        dayFormatter = new DeviceSettingCalendarDayFormatter(this.getResources().getString(R.string.device_setting_main_calender_today));
        mMaterialCalendarView.setDayFormatter(dayFormatter);
        dayFormatter.setSelectedDates(mMaterialCalendarView.getSelectedDates());

        // week starts on Monday, limited to the min/max selectable dates
        mMaterialCalendarView.state().edit()
                .setFirstDayOfWeek(2)
                .setMinimumDate(minSelectDate).setMaximumDate(maxSelectDate)
                .commit();

        // After the bounds commit, the decorators take the calendar's selection, then one redraw
        // and a state check set whether OK starts enabled; a range with fewer than two days shows
        // a prompt toast at once.
        rangeDaysSelectionDecorator.setSelectedDates(mMaterialCalendarView.getSelectedDates());
        rangeDaysSideDecorator.setSelectedDates(mMaterialCalendarView.getSelectedDates());

        mMaterialCalendarView.invalidateDecorators();
        checkRangeSelectState(mMaterialCalendarView.getSelectedDates());

        ColorStateList txtColor = getResources().getColorStateList(R.color.selector_device_setting_calendar_txt_textview);
        mOkButton.setTextColor(txtColor);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mMaterialCalendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                // A range longer than the cap keeps its first maxSelectionCount days: with a cap
                // of 7 and a 10-day drag, indices 9, 8 and 7 are removed, counting down so the
                // lower indices stay valid.
                if (dates != null && dates.size() > maxSelectionCount) {
                    for (int i = dates.size() - 1; i >= maxSelectionCount; i--) {
                        dates.remove(dates.get(i));
                    }
                }

                // Unselects the trimmed days on the calendar; the helper fires no listener, so
                // this does not re-enter onRangeSelected or onDateSelected.
                setSelectedDates(widget, dates);
                rangeDaysSelectionDecorator.setSelectedDates(dates);
                rangeDaysSideDecorator.setSelectedDates(dates);
                dayFormatter.setSelectedDates(dates);
                widget.invalidateDecorators();
                checkRangeSelectState(dates);
            }
        });

        mMaterialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

                List<CalendarDay> selectDates = widget.getSelectedDates();

                boolean canDraw = true;
                if (selectMode == 3) {
                    // 判断起始日期不能选择结束日期
                    if (selectDates != null && selectDates.size() == 1 && selectDates.get(0).equals(maxSelectDate)) {
                        // A range cannot start on maxSelectDate, since no later day is selectable
                        // to end it. The lone day is unselected, an error toast is shown and OK is
                        // disabled.
                        selectDates = new ArrayList<>();
                        setSelectedDates(widget, selectDates);

                        ToastUtil.showShortToast(getActivity(),R.string.device_setting_main_flow_census_dialog_invalid_start_day);
                        // canDraw false skips checkRangeSelectState below, whose empty-list branch
                        // would follow with its own prompt toast.
                        canDraw = false;
                        mOkButton.setEnabled(false);
                    }
                }

                // The decorators and formatter get the list even when it was just cleared, so the
                // refused start day is drawn unselected.
                rangeDaysSelectionDecorator.setSelectedDates(selectDates);
                rangeDaysSideDecorator.setSelectedDates(selectDates);
                dayFormatter.setSelectedDates(selectDates);
                widget.invalidateDecorators();

                if(canDraw) {
                    checkRangeSelectState(selectDates);
                }
            }
        });

        // Back is consumed and handled like Cancel: the listener hears onCancel before the dialog
        // closes, which the default cancel would not do.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mDatesSelectedListener != null) mDatesSelectedListener.onCancel();
                    DeviceSettingDateSelectedDialog.this.dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Only range mode controls OK here. Zero or one selected day prompts for the start or end day
     * and disables OK, and two or more days enable it. In single mode OK is left as it is.
     */
    private void checkRangeSelectState(List<CalendarDay> dates) {
        if(selectMode == 3) {
            if (dates == null || dates.size() == 0) {
                ToastUtil.showShortToast(getActivity(),R.string.device_setting_main_flow_census_dialog_select_start_day);
                mOkButton.setEnabled(false);
            } else if (dates.size() == 1) {
                ToastUtil.showShortToast(getActivity(),R.string.device_setting_main_flow_census_dialog_select_end_day);
                mOkButton.setEnabled(false);
            }else{
                mOkButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ws_datepicker_ok: {
                // The range decorator holds the last list pushed by onCreateView or the listeners,
                // which is the trimmed or cleared selection, so it is read instead of the
                // calendar.
                List<CalendarDay> realSelectedData = rangeDaysSelectionDecorator.getSelectedDates();

                List<Long> selectedTimeList = new ArrayList<>();
                for (CalendarDay item : realSelectedData) {
                    // Each day becomes local midnight in milliseconds via GregorianCalendar, which
                    // is given the day's year, month and day unchanged.
                    GregorianCalendar calendar = new GregorianCalendar(item.getYear(), item.getMonth(), item.getDay(), 0, 0, 0);
                    selectedTimeList.add(calendar.getTimeInMillis());
                }

                Collections.sort(selectedTimeList, new Comparator<Long>() {
                    @Override
                    public int compare(Long long1, Long long2) {
                        return long1 == long2 ? 0 : (long1 > long2 ? 1 : -1);
                    }
                });

                // The listener is told before the dialog is dismissed; dismissAllowingStateLoss
                // lets the close go through even after the activity's state has been saved.
                if (mDatesSelectedListener != null) mDatesSelectedListener.onDatesSelected(selectedTimeList);
                DeviceSettingDateSelectedDialog.this.dismissAllowingStateLoss();

            }
            break;
            case R.id.ws_datepicker_cancel:
                if (mDatesSelectedListener != null) mDatesSelectedListener.onCancel();
                DeviceSettingDateSelectedDialog.this.dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Selects exactly the given days on the calendar (material-calendarview 1.4.3 has no
     * setSelectedDates(List)); like the list setter it notifies no listener.
     */
    private static void setSelectedDates(MaterialCalendarView view, List<CalendarDay> dates) {
        // Loops over a copy because setDateSelected(day, false) can change the calendar's selected
        // list while it is being read. Days found in both lists stay selected, so only the
        // difference changes.
        for (CalendarDay day : new ArrayList<>(view.getSelectedDates())) {
            if (!dates.contains(day)) view.setDateSelected(day, false);
        }
        for (CalendarDay day : dates) view.setDateSelected(day, true);
    }

    /**
     * onDatesSelected gets one millisecond time per picked day; onCancel covers both the Cancel
     * button and Back.
     */
    public interface DatesSelectedListener {
        void onDatesSelected(List<Long> selectedTimeList);
        void onCancel();
    }

    /**
     * Fields are set directly on the new instance before it is added, which is why onCreate
     * dismisses a copy rebuilt by the system. The given day is preselected, the fragment is added
     * with an empty tag, and commitAllowingStateLoss avoids an exception if the activity's state
     * is already saved.
     */
    public static void showSingleSelectedDialog(FragmentActivity activity , @Nullable CalendarDay minSelectedDay, @Nullable CalendarDay maxSelectedDay,@Nullable CalendarDay defSelectedDay,DatesSelectedListener datesSelectedListener) {
        DeviceSettingDateSelectedDialog dialog = new DeviceSettingDateSelectedDialog();
        dialog.selectMode = 1;
        dialog.setDateSelectedListener(datesSelectedListener);

        dialog.mSelectDates.clear();
        dialog.mSelectDates.add(defSelectedDay);

        dialog.minSelectDate = minSelectedDay;
        dialog.maxSelectDate = maxSelectedDay;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Range variant: maxLen becomes the cap for dragged ranges. A null defSelectedRange leaves
     * nothing preselected, so the dialog opens prompting for a start day with OK disabled.
     */
    public static void showRangeSelectedDialog(FragmentActivity activity, @Nullable CalendarDay minSelectedDay, @Nullable CalendarDay maxSelectedDay, @Nullable List<CalendarDay> defSelectedRange, int maxLen, DatesSelectedListener datesSelectedListener) {
        DeviceSettingDateSelectedDialog dialog = new DeviceSettingDateSelectedDialog();
        dialog.selectMode = 3;
        dialog.setDateSelectedListener(datesSelectedListener);
        dialog.maxSelectionCount = maxLen;
        dialog.minSelectDate = minSelectedDay;
        dialog.maxSelectDate = maxSelectedDay;

        dialog.mSelectDates.clear();
        if(defSelectedRange != null) dialog.mSelectDates.addAll(defSelectedRange);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "");
        transaction.commitAllowingStateLoss();
    }
}
