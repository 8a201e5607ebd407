/*
 * Shows the timers taken from the intent extra and opens the editor either for a tapped row or for
 * a new timer. The editor's result is applied to the adapter as a delete, an update or an append.
 * The adapter holds the live list: both the edit and add paths send it along, and leaving the
 * screen returns that same list with RESULT_OK. The static helpers format a time as hh:mm and turn
 * a repeat-day bit mask into a label.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.adapter.DeviceSettingTimerMainAdapter;
import com.netease.camera.deviceSetting.datainfo.TimeClockData;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.util.AppContextUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The timer list of one schedule (camera on/off, alarm or cloud recording). Rows are edited,
 * added and deleted through DeviceSettingTimerEditActivity; leaving the screen hands the list
 * back to the settings screen under "resultTimerList".
 */
public class DeviceSettingTimerMainActivity extends BaseActivity
        implements DeviceSettingTimerMainAdapter.DeviceSettingTimerMainAdapterDelete {

    public static final String INTENT_TIMER_LIST = "timerList";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_RESULT_TIMER_LIST = "resultTimerList";

    /**
     * Both codes get the same handling in onActivityResult; only the position in the result
     * decides between an add and an update.
     */
    private static final int REQUEST_CODE_EDIT_TIMER = 1;
    private static final int REQUEST_CODE_ADD_TIMER = 2;

    private RecyclerView mRecyclerView;
    private TextView mNoDataTextView;
    private DeviceSettingTimerMainAdapter mAdapter;
    /**
     * False when the title extra is missing or differs from the alarm label; it is passed to the
     * editor on both the edit and add paths.
     */
    private boolean mIsGIFSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_setting_timer_main);

        String title = getIntent().getStringExtra(INTENT_TITLE);
        // The alarm schedule is the one whose timers also drive the GIF alarm tips of the editor.
        mIsGIFSetting = getString(R.string.device_setting_main_alarm_timing).equals(title);

        enableCustomToolbar();
        if (title != null) {
            setCustomTitleText(title);
        } else {
            setCustomTitleText(R.string.device_setting_timer_mainTitle);
        }
        setCustomLeftText(R.string.back);
        setCustomRightText(R.string.device_setting_timer_add);

        // A missing extra becomes an empty list, so the adapter never gets null and the
        // empty-state text shows.
        ArrayList<TimeClockData> timerList = getIntent().getParcelableArrayListExtra(INTENT_TIMER_LIST);
        if (timerList == null) {
            timerList = new ArrayList<TimeClockData>();
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.timerMain_recyclerView);
        mNoDataTextView = (TextView) findViewById(R.id.timerMain_noData_textView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceSettingTimerMainAdapter(this, timerList, this);
        mRecyclerView.setAdapter(mAdapter);
        updateNoDataView();
    }

    /**
     * "9, 5" gives "09:05".
     */
    public static String timeToString(int hour, int min) {
        // Locale.US keeps the digits ASCII whatever the device language is. Values are not
        // range-checked, so 25 and 70 give "25:70".
        return String.format(Locale.US, "%02d:%02d", hour, min);
    }

    /**
     * Turns the repeat-day mask (bit 7 = Sunday ... bit 1 = Saturday, bit 0 unused) into a label:
     * every day, workdays, weekend, or the list of the chosen days.
     */
    public static String byteToDayString(byte days) {
        Context context = AppContextUtil.getContext();
        // The & widens the byte to an int and clears bit 0 along with the sign-extended high bits.
        // For example, (byte)0xff is -1, and -1 & 0xfe is 254, the every-day mask.
        int mask = days & 0xfe;
        if (mask == 0xfe) {
            return context.getString(R.string.device_setting_timer_everyday);
        } else if (mask == 0x7c) {
            return context.getString(R.string.device_setting_timer_workday);
        } else if (mask == 0x82) {
            return context.getString(R.string.device_setting_timer_weekend);
        } else if (mask == 0) {
            return context.getString(R.string.device_setting_timer_noRepeat);
        }
        int[] dayNames = {R.string.device_setting_timer_sunday, R.string.device_setting_timer_monday,
                R.string.device_setting_timer_tuesday, R.string.device_setting_timer_wednesday,
                R.string.device_setting_timer_thursday, R.string.device_setting_timer_friday,
                R.string.device_setting_timer_saturday};
        StringBuilder builder = new StringBuilder();
        // Monday first, Sunday last, as a week is read.
        for (int n = 1; n <= 7; n++) {
            // n runs from 1 to 7, so i runs 1 to 6 and then 0, which puts Sunday (i = 0, bit 0x80)
            // last; i also indexes dayNames, whose order matches. For mask 0x42, i = 1 matches
            // 0x40 and i = 6 matches 0x02, giving the Monday and Saturday labels joined by a
            // space.
            int i = n % 7;
            if ((mask & (0x80 >> i)) != 0) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(context.getString(dayNames[i]));
            }
        }
        return builder.toString();
    }

    @Override
    public void onItemClicked(TimeClockData timeClockData, int position) {
        Intent intent = new Intent(this, DeviceSettingTimerEditActivity.class);
        intent.putExtra(DeviceSettingTimerEditActivity.INTENT_TIME_DATA, timeClockData);
        intent.putExtra(DeviceSettingTimerEditActivity.INTENT_POSITION, position);
        // The whole current list goes along with the row and its position. The position extra in
        // the result is what onActivityResult uses to find the row again.
        intent.putParcelableArrayListExtra(DeviceSettingTimerEditActivity.INTENT_TIME_LIST_DATA, mAdapter.getTimerList());
        intent.putExtra(DeviceSettingTimerEditActivity.INTENT_IS_FROM_GIF, mIsGIFSetting);
        startActivityForResult(intent, REQUEST_CODE_EDIT_TIMER);
    }

    @Override
    protected void onCustomRightClicked(View v) {
        // No time data: the editor starts a new timer with its defaults.
        Intent intent = new Intent(this, DeviceSettingTimerEditActivity.class);
        // Position -1 is out of range for the adapter, so if the result carries it back,
        // onActivityResult appends the timer.
        intent.putExtra(DeviceSettingTimerEditActivity.INTENT_POSITION, -1);
        intent.putParcelableArrayListExtra(DeviceSettingTimerEditActivity.INTENT_TIME_LIST_DATA, mAdapter.getTimerList());
        intent.putExtra(DeviceSettingTimerEditActivity.INTENT_IS_FROM_GIF, mIsGIFSetting);
        startActivityForResult(intent, REQUEST_CODE_ADD_TIMER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An editor that is cancelled, or that finishes without data, leaves the list unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT_TIMER || requestCode == REQUEST_CODE_ADD_TIMER) {
            TimeClockData timeClockData = data.getParcelableExtra(DeviceSettingTimerEditActivity.INTENT_RESULT_TIME_DATA);
            int position = data.getIntExtra(DeviceSettingTimerEditActivity.INTENT_POSITION, -1);
            boolean isDeleted = data.getBooleanExtra(DeviceSettingTimerEditActivity.INTENT_EDIT_IS_DELETE, false);
            // A delete with an out-of-range position is dropped. A non-delete with such a position
            // is appended, so an edit whose position no longer fits becomes an add.
            if (isDeleted) {
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    mAdapter.deleteTimeClockData(timeClockData, position);
                }
            } else if (position >= 0 && position < mAdapter.getItemCount()) {
                mAdapter.updateTimeClockData(timeClockData, position);
            } else {
                mAdapter.addTimeClockData(timeClockData);
            }
            // Refreshed after every accepted result, so the empty text follows the deletion of the
            // last row and an add to an empty list.
            updateNoDataView();
        }
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        returnTimerList();
    }

    @Override
    public void onBackPressed() {
        // super is not called, because returnTimerList finishes the activity itself. Back
        // therefore always reports RESULT_OK with the list, even when nothing changed.
        returnTimerList();
    }

    private void returnTimerList() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(INTENT_RESULT_TIMER_LIST, mAdapter.getTimerList());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateNoDataView() {
        mNoDataTextView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
