/*
 * Lets the user create or edit one timed period (a begin time, an end time and a set of repeat
 * days) and hands it back to the calling activity through setResult. onCreate reads the mode
 * flags, the period to edit, its list position and the whole list from the starting Intent; when
 * no period is passed it builds a 9:00 to 18:00 default and hides the delete button. The inline
 * pickers write their times straight into mTimeClockData. Repeat days are chosen in
 * DeviceSettingTimerDayRepeatActivity, passed there and back as a single byte, and kept as a
 * seven-entry list of 0/1 flags. Save checks time order and compares the period with the other
 * list entries before returning it, while delete returns it flagged for removal after a confirm
 * dialog.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.TimeClockData;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.timepicker.wheel.widget.TimePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingTimerEditActivity extends BaseActivity {

    /**
     * Extra keys shared with the caller. The first five are read from the starting Intent.
     * INTENT_POSITION, INTENT_EDIT_IS_DELETE and INTENT_RESULT_TIME_DATA are also written into the
     * result bundle.
     */
    public static final String INTENT_IS_FROM_GIF = "isFromGIF";
    public static final String INTENT_IS_FROM_CLOUD = "isFromCloud";
    public static final String INTENT_TIME_DATA = "timeData";
    public static final String INTENT_TIME_LIST_DATA = "timeList";
    public static final String INTENT_POSITION = "timeDataPosition";
    public static final String INTENT_EDIT_IS_DELETE = "isItemDeleted";
    public static final String INTENT_RESULT_TIME_DATA = "resultTimeData";

    /**
     * Matched in onActivityResult to tell the repeat-day picker's reply apart from other results.
     */
    private static final int REQUEST_CODE_REPEAT_DAY = 1;

    /**
     * Both flags are read from the Intent before initView runs, because initView uses them to pick
     * the tracking event and whether the tip text is shown.
     */
    private boolean mIsGIFSetting = false;
    private boolean mIsCloudSetting = false;

    private LinearLayout mBeginTimeItem;
    private LinearLayout mEndTimeItem;
    private LinearLayout mRepeatDayItem;
    private Button mDeleteButton;

    private TextView mBeginTimeTextVew;
    private TextView mEndTimeTextView;
    private TextView mRepeatDayTextView;

    private LinearLayout mBeginTimePickerContainer;
    private LinearLayout mEndTimePickerContainer;

    private TimePicker mBeginTimePicker;
    private TimePicker mEndTimePicker;

    private TextView mBeginTimePickerOKTextView;
    private TextView mEndTimePickerOKTextView;

    private TextView mGIFAlarmTipsTextView;

    /**
     * All periods of the caller's list. It is used only for the duplicate check on save and the
     * "keep at least one" checks on delete.
     */
    private ArrayList<TimeClockData> mTimerList;

    /**
     * The period being edited. The setters change it in place, so whatever is returned on save or
     * delete carries every edit made so far.
     */
    private TimeClockData mTimeClockData;
    /**
     * Index of the edited period in mTimerList, or -1 when the caller sent none. With -1, the
     * duplicate check compares the period against every entry.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_device_setting_timer_edit);

        enableCustomToolbar();
        setCustomTitleText(R.string.device_setting_timer_editTimer_title);
        setCustomLeftText(R.string.cancel);
        setCustomRightText(R.string.save);

        // Must come before initView, since initView branches on these flags.
        mIsGIFSetting = getIntent().getBooleanExtra(INTENT_IS_FROM_GIF, false);
        mIsCloudSetting = getIntent().getBooleanExtra(INTENT_IS_FROM_CLOUD, false);

        // Views are looked up before listeners are attached and before updateViewWithData fills
        // them.
        initView();
        addClickListener();

        mTimeClockData = getIntent().getParcelableExtra(INTENT_TIME_DATA);
        mPosition = getIntent().getIntExtra(INTENT_POSITION, -1);
        mTimerList = getIntent().getParcelableArrayListExtra(INTENT_TIME_LIST_DATA);
        if (mTimeClockData == null) {
            mTimeClockData = initDefaultTimeData();
            // A new period has nothing to delete. INVISIBLE hides the button but keeps its space
            // in the layout.
            mDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            mDeleteButton.setVisibility(View.VISIBLE);
        }
        updateViewWithData(mTimeClockData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REPEAT_DAY) {
                // If the picker sent no byte, 0x7c is used, the same pattern as the default
                // period. Through daysByte2days it becomes [0,1,1,1,1,1,0].
                Byte resultByte = data.getByteExtra("resultRepeatDay", (byte) 0x7c);
                mTimeClockData.setDays(daysByte2days(resultByte));
                mRepeatDayTextView.setText(DeviceSettingTimerMainActivity.byteToDayString(resultByte));
            }
        }
    }

    // Day i of the list is stored in bit (7 - i) of the byte; bit 0 is unused.
    public static byte days2daysByte(List<Integer> days) {
        int result = 0;
        for (int i = 0; i < 7; i++) {
            // The compound assignment turns the double from Math.pow back into int. For example,
            // [1,0,0,0,0,0,1] gives 128 + 2 = 130, which the byte cast stores as -126. The list
            // needs at least seven entries or get throws.
            result += days.get(i) * Math.pow(2, 7 - i);
        }
        return (byte) result;
    }

    /**
     * Inverse of days2daysByte: it returns seven 0/1 entries, where entry i is bit (7 - i) of the
     * byte.
     */
    public static ArrayList<Integer> daysByte2days(Byte dayByte) {
        ArrayList<Integer> result = new ArrayList<Integer>(7);
        int temp;
        for (int i = 0; i < 7; i++) {
            // The Byte is unboxed and sign-extended to int. Sign extension only touches bits 8 and
            // up, so masking with 0x80 after shifting left by i still isolates bit (7 - i). For
            // 0x7c, i = 1 gives 0xf8 & 0x80 = 0x80, so the entry is 1; i = 6 gives 0x1f00 & 0x80 =
            // 0, so the entry is 0.
            temp = (dayByte << i) & 0x80;
            if (temp == 0x80) {
                result.add(1);
            } else {
                result.add(0);
            }
        }
        return result;
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        // Cancel returns no data, so the caller's list stays unchanged. The edits made to
        // mTimeClockData are only handed back on save or delete.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCustomRightClicked(View v) {
        int beginTimeHour = mTimeClockData.getFrom().getHour();
        int beginTimeMin = mTimeClockData.getFrom().getMin();
        int endTimeHour = mTimeClockData.getTo().getHour();
        int endTimeMin = mTimeClockData.getTo().getMin();

        Byte days = days2daysByte(mTimeClockData.getDays());
        if (days == null) {
            System.out.println("days null");
        } else {
            System.out.println("days not null");
        }

        // The begin time must be strictly earlier on the same day. For example, 18:00 to 9:00
        // fails on the hour check, and 9:30 to 9:30 fails on the minute check because the minutes
        // are equal.
        if (beginTimeHour > endTimeHour) {
            showErrorDialog(getResources().getString(R.string.device_setting_timer_beginOverEndError));
        } else if (beginTimeHour == endTimeHour && beginTimeMin >= endTimeMin) {
            showErrorDialog(getResources().getString(R.string.device_setting_timer_beginOverEndError));
        } else if (checkTimeIsDuplicated(mTimerList, mTimeClockData, mPosition)) {
            showErrorDialog(getResources().getString(R.string.device_setting_timer_duplicateError));
        } else {
            // The result holds the edited period and its position. Without INTENT_EDIT_IS_DELETE
            // the caller sees a save rather than a delete.
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(INTENT_RESULT_TIME_DATA, mTimeClockData);
            bundle.putInt(INTENT_POSITION, mPosition);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void initView() {
        mBeginTimeItem = (LinearLayout) findViewById(R.id.timerEdit_beginTimeItem);
        mEndTimeItem = (LinearLayout) findViewById(R.id.timerEdit_endTimeItem);
        mRepeatDayItem = (LinearLayout) findViewById(R.id.timerEdit_dayRepeatItem);
        mDeleteButton = (Button) findViewById(R.id.timerEdit_delete_Button);

        mBeginTimeTextVew = (TextView) findViewById(R.id.timerEdit_beginTime_textView);
        mEndTimeTextView = (TextView) findViewById(R.id.timerEdit_endTime_textView);
        mRepeatDayTextView = (TextView) findViewById(R.id.timerEdit_dayRepeat_textView);

        mBeginTimePickerContainer = (LinearLayout) findViewById(R.id.timerEdit_beginTimePicker_container);
        mEndTimePickerContainer = (LinearLayout) findViewById(R.id.timerEdit_endTimePicker_container);

        mBeginTimePicker = (TimePicker) findViewById(R.id.timerEdit_beginTimePicker_picker);
        mEndTimePicker = (TimePicker) findViewById(R.id.timerEdit_endTimePicker_picker);

        mBeginTimePickerOKTextView = (TextView) findViewById(R.id.timerEdit_beginTimePicker_okTextView);
        mEndTimePickerOKTextView = (TextView) findViewById(R.id.timerEdit_endTimePicker_okTextView);

        mGIFAlarmTipsTextView = (TextView) findViewById(R.id.timeEdit_tips_textView);

        // Both pickers start hidden; the matching item row shows or hides each one.
        mBeginTimePickerContainer.setVisibility(View.GONE);
        mEndTimePickerContainer.setVisibility(View.GONE);


        // Each of the three modes logs its own tracking event with the same ifOwner parameter.
        // Only the GIF mode shows the extra tip text.
        if (mIsGIFSetting == true) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ifOwner", TrackInfo.getIfOwner());
            trackEventWithOpenIDAndTime("addTimingGIFAlarm", "setting", map);
            mGIFAlarmTipsTextView.setVisibility(View.VISIBLE);
        } else if (mIsCloudSetting == true) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ifOwner", TrackInfo.getIfOwner());
            trackEventWithOpenIDAndTime("addTimingCamera", "setting", map);
            mGIFAlarmTipsTextView.setVisibility(View.GONE);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ifOwner", TrackInfo.getIfOwner());
            trackEventWithOpenIDAndTime("AddTimingCloudVideo", "setting", map);
            mGIFAlarmTipsTextView.setVisibility(View.GONE);
        }
    }

    private void addClickListener() {
        mBeginTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row again closes the picker without applying it; only the OK text
                // writes the picked time.
                if (mBeginTimePickerContainer.getVisibility() == View.GONE) {
                    mBeginTimePickerContainer.setVisibility(View.VISIBLE);
                } else {
                    mBeginTimePickerContainer.setVisibility(View.GONE);
                }
            }
        });

        mEndTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEndTimePickerContainer.getVisibility() == View.GONE) {
                    mEndTimePickerContainer.setVisibility(View.VISIBLE);
                } else {
                    mEndTimePickerContainer.setVisibility(View.GONE);
                }
            }
        });

        // Copies the picker's current value into the model and the label, then closes the picker
        // through setBeginTime.
        mBeginTimePickerOKTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = mBeginTimePicker.getHour();
                int min = mBeginTimePicker.getMinute();
                setBeginTime(hour, min);
            }
        });

        mEndTimePickerOKTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = mEndTimePicker.getHour();
                int min = mEndTimePicker.getMinute();
                setEndTime(hour, min);
            }
        });

        mRepeatDayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current days are packed into one byte for the picker. Its answer comes back
                // in onActivityResult under "resultRepeatDay".
                Intent intent = new Intent(DeviceSettingTimerEditActivity.this,
                        DeviceSettingTimerDayRepeatActivity.class);
                intent.putExtra("repeatDay",
                        Byte.valueOf(days2daysByte(mTimeClockData.getDays())));
                startActivityForResult(intent, REQUEST_CODE_REPEAT_DAY);
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list with one entry or fewer can never be emptied from here; a toast is shown
                // instead.
                if (mTimerList.size() <= 1) {
                    ToastUtil.showShortToast(getBaseContext(),
                            "\u5220\u9664\u5931\u8d25\n\u9700\u81f3\u5c11\u8bbe\u7f6e\u4e00\u4e2a\u5b9a\u65f6\u65f6\u6bb5");
                } else {
                    // Counts enabled entries (getIsEnable() == 1) and notes whether the one being
                    // edited is among them. For example, with three entries where only index 1 is
                    // enabled and mPosition is 1, the count is 1 and this entry is enabled, so
                    // deletion is refused; with mPosition 2 the confirm dialog opens instead.
                    int enableCount = 0;
                    boolean isThisEnable = false;
                    for (int i = 0; i < mTimerList.size(); i++) {
                        if (mTimerList.get(i).getIsEnable() == 1) {
                            if (i == mPosition) {
                                isThisEnable = true;
                            }
                            enableCount++;
                        }
                    }
                    if (enableCount <= 1 && isThisEnable == true) {
                        ToastUtil.showShortToast(getBaseContext(),
                                "\u5220\u9664\u5931\u8d25\n\u9700\u81f3\u5c11\u8bbe\u7f6e\u4e00\u4e2a\u5b9a\u65f6\u65f6\u6bb5");
                    } else {
                        showRemoveConfirmDialog();
                    }
                }
            }
        });
    }

    /**
     * Writes into the existing from-entity instead of replacing it, then refreshes the label and
     * closes the picker.
     */
    private void setBeginTime(int hour, int min) {
        mTimeClockData.getFrom().setHour(hour);
        mTimeClockData.getFrom().setMin(min);
        String newTimeString = DeviceSettingTimerMainActivity.timeToString(hour, min);
        mBeginTimeTextVew.setText(newTimeString);
        mBeginTimePickerContainer.setVisibility(View.GONE);
    }

    /**
     * Same as setBeginTime, applied to the to-entity and the end picker.
     */
    private void setEndTime(int hour, int min) {
        mTimeClockData.getTo().setHour(hour);
        mTimeClockData.getTo().setMin(min);
        String newTimeString = DeviceSettingTimerMainActivity.timeToString(hour, min);
        mEndTimeTextView.setText(newTimeString);
        mEndTimePickerContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the labels and sets both pickers to the period's times, so an opened picker starts at
     * the saved value.
     */
    private void updateViewWithData(TimeClockData timeData) {
        String beginSting = DeviceSettingTimerMainActivity.timeToString(timeData.getFrom().getHour(),
                timeData.getFrom().getMin());
        String endSting = DeviceSettingTimerMainActivity.timeToString(timeData.getTo().getHour(),
                timeData.getTo().getMin());
        // The repeat label is built from the packed byte, the same form that onActivityResult
        // receives from the picker.
        Byte dayByte = days2daysByte(timeData.getDays());
        String repeatSting = DeviceSettingTimerMainActivity.byteToDayString(dayByte);

        mBeginTimeTextVew.setText(beginSting);
        mEndTimeTextView.setText(endSting);
        mRepeatDayTextView.setText(repeatSting);

        mBeginTimePicker.setTime(mTimeClockData.getFrom().getHour(), mTimeClockData.getFrom().getMin());
        mEndTimePicker.setTime(mTimeClockData.getTo().getHour(), mTimeClockData.getTo().getMin());
    }

    /**
     * Default for a new period: 9:00 to 18:00, enabled, with the day list unpacked from 0x7c.
     */
    private TimeClockData initDefaultTimeData() {
        Byte days = (byte)0x7c;
        TimeClockData.TimeEntity fromTime = new TimeClockData.TimeEntity();
        fromTime.setMin(0);
        fromTime.setHour(9);
        TimeClockData.TimeEntity toTime = new TimeClockData.TimeEntity();
        toTime.setMin(0);
        toTime.setHour(18);
        TimeClockData timeClockData = new TimeClockData();
        timeClockData.setDays(daysByte2days(days));
        timeClockData.setFrom(fromTime);
        timeClockData.setTo(toTime);
        timeClockData.setIsEnable(1);
        return timeClockData;
    }

    private void showErrorDialog(String errorMessage) {
        NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("提示", errorMessage,
                getResources().getString(R.string.forgotPassword_IKown),
                new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                    }
                });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Time setting Error");
        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // dialog fragment's state may be lost instead.
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns true as soon as any other entry's contains accepts the new period. An empty list or
     * a list holding only the edited entry gives false.
     */
    private boolean checkTimeIsDuplicated(ArrayList<TimeClockData> timerList, TimeClockData newTimeData, int position) {
        boolean isDuplicated = false;
        for (int i = 0; i < timerList.size(); i++) {
            if (i == position) {
                continue;
            }
            if (timerList.get(i).contains(newTimeData)) {
                isDuplicated = true;
                break;
            }
        }
        return isDuplicated;
    }

    private void showRemoveConfirmDialog() {
        NormalSelectDialog removeConformDialog = new NormalSelectDialog();
        removeConformDialog.setCancelId(R.string.cancel);
        removeConformDialog.setConfirmId(R.string.dialog_ok);
        removeConformDialog.setNormalSelectDialog(null,
                getResources().getString(R.string.device_setting_timer_conformToRemoveThisTimer),
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        // Same result as save, plus INTENT_EDIT_IS_DELETE set to true, so the
                        // caller removes the entry at mPosition instead of storing it.
                        Intent returnIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(INTENT_RESULT_TIME_DATA, mTimeClockData);
                        bundle.putInt(INTENT_POSITION, mPosition);
                        bundle.putBoolean(INTENT_EDIT_IS_DELETE, true);
                        returnIntent.putExtras(bundle);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }

                    @Override
                    public void OnNormalSelectCancel() {

                    }
                });
        removeConformDialog.show(this, "confirmRemoveTimerDialog");
    }

}
