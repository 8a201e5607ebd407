/*
 * Shows a list of timer periods, each row with its start–end time, its days and an on/off switch,
 * and passes row taps to a delegate. The list given to the constructor is held by reference, so
 * the add, update and delete methods change the caller's list and then notify the RecyclerView.
 * Each entry stores its days as seven 0/1 flags, and the static helpers convert between that list
 * and the packed byte that the activity's day formatter takes.
 */
package com.netease.camera.deviceSetting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.activity.DeviceSettingTimerMainActivity;
import com.netease.camera.deviceSetting.datainfo.TimeClockData;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingTimerMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private DeviceSettingTimerMainAdapterDelete mDelegate;
    private ArrayList<TimeClockData> mTimerList;

    public DeviceSettingTimerMainAdapter(Context context,
                                         ArrayList<TimeClockData> list,
                                         DeviceSettingTimerMainAdapterDelete deleteDelegate) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.mDelegate = deleteDelegate;
        this.mTimerList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_timer_setting, parent, false);
        return new TimerItemViewHolder(itemView);
    }

    /**
     * Packs seven 0/1 flags into bits 7 down to 1, with days.get(0) in the high bit and bit 0 left
     * clear, so the list needs at least seven entries. For [1,0,0,0,0,0,1] the sum is 128 + 2 =
     * 130, which the cast turns into the byte -126.
     */
    public static byte days2daysByte(List<Integer> days) {
        int daysByte = 0x00;
        for (int i = 0; i < 7; i++) {
            daysByte += days.get(i) * Math.pow(0x02, 7 - i);
        }
        return (byte) daysByte;
    }

    /**
     * Reverses days2daysByte. Shifting left by i moves bit 7-i into bit 7, so i from 0 to 6 reads
     * bits 7 to 1 and ignores bit 0. For 0x82 the result is [1,0,0,0,0,0,1]. The Byte is unboxed,
     * so null fails.
     */
    public static ArrayList<Integer> daysByte2days(Byte b) {
        ArrayList<Integer> days = new ArrayList<Integer>(7);
        for (int i = 0; i < 7; i++) {
            if ((0x80 & (b << i)) == 0x80){
                days.add(1);
            } else {
                days.add(0);
            }
        }
        return days;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TimerItemViewHolder timerItemViewHolder = (TimerItemViewHolder) holder;
        final TimeClockData timeClockData = mTimerList.get(position);
        final String from = DeviceSettingTimerMainActivity.timeToString(timeClockData.getFrom().getHour(), timeClockData.getFrom().getMin());
        final String to = DeviceSettingTimerMainActivity.timeToString(timeClockData.getTo().getHour(), timeClockData.getTo().getMin());
        String dayString = DeviceSettingTimerMainActivity.byteToDayString(days2daysByte(timeClockData.getDays()));
        timerItemViewHolder.mTimeTitle.setText(from + " - " + to);
        timerItemViewHolder.mDayTitle.setText(dayString);

        // Clears any checked-change listener before the switch is set from this entry's state.
        timerItemViewHolder.mSwitchButton.setOnCheckedChangeListener(null);
        timerItemViewHolder.mSwitchButton.setCheckedImmediately(timeClockData.getIsEnable() == 1);

        // Toggle taps are handled by the visible cover view, which changes the data first and then
        // sets the switch to match.
        timerItemViewHolder.mCoverView.setVisibility(View.VISIBLE);
        timerItemViewHolder.mCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning a period on is always allowed. Turning one off needs more than one
                // enabled entry, so at least one period stays on: with two enabled either can be
                // turned off, and with one the toast is shown instead.
                if (checkTimeClockEnabled() || timeClockData.getIsEnable() == 0){

                    timeClockData.setIsEnable(timeClockData.getIsEnable() == 1 ? 0 : 1);
                    timerItemViewHolder.mSwitchButton.setCheckedImmediately(timeClockData.getIsEnable() == 1);

                } else {
                    ToastUtil.showShortToast(AppContextUtil.getContext(), "关闭失败\n需至少设置一个定时时段");
                }
            }
        });

        // position is the one captured at this bind. deleteTimeClockData rebinds the later rows so
        // their captured positions stay current.
        timerItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onItemClicked(timeClockData, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTimerList.size();
    }

    public ArrayList<TimeClockData> getTimerList() {
        return this.mTimerList;
    }

    public void addTimeClockData(TimeClockData timeClockData) {
        this.mTimerList.add(timeClockData);
        notifyItemInserted(mTimerList.size() - 1);
    }

    /**
     * Replaces the entry in place, so the list size and the other positions stay the same.
     */
    public void updateTimeClockData(TimeClockData timeClockData, int position) {
        this.mTimerList.remove(position);
        this.mTimerList.add(position, timeClockData);
        notifyItemChanged(position);
    }

    /**
     * After the removal every later row moves up one. The range change rebinds those rows and
     * refreshes the positions their click listeners captured. For example, removing index 1 from
     * four entries rebinds indices 1 and 2 of the remaining three.
     */
    public void deleteTimeClockData(TimeClockData timeClockData, int position) {
        this.mTimerList.remove(position);
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position, mTimerList.size() - position);
    }

    /**
     * Counts the entries whose isEnable is 1 and reports whether more than one is enabled. An
     * empty list gives false.
     */
    private boolean checkTimeClockEnabled() {
        int count = 0;
        for (TimeClockData timeClockData : mTimerList) {
            count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
        }
        return count > 1;
    }


    private static class TimerItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeTitle;
        TextView mDayTitle;
        View mBackgroundView;
        SwitchButton mSwitchButton;
        View mCoverView;

        public TimerItemViewHolder(View itemView) {
            super(itemView);
            mTimeTitle = (TextView) itemView.findViewById(R.id.timerSettingItem_timeTitle);
            mDayTitle = (TextView) itemView.findViewById(R.id.timerSettingItem_dayTitle);
            mSwitchButton = (SwitchButton) itemView.findViewById(R.id.timerSettingItem_switchButton);
            mCoverView = itemView.findViewById(R.id.timerSettingItem_coverView);
        }
    }


    public interface DeviceSettingTimerMainAdapterDelete {
        void onItemClicked(TimeClockData timeClockData, int position);
    }

}
