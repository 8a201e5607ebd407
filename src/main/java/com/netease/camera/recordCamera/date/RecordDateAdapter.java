/*
 * Backs a date list or grid for choosing recording days, keeping a per-position selection flag and
 * an optional per-position enabled flag beside the date strings. The constructor marks at most one
 * starting position as selected, getView colours each cell from those two flags, and
 * toggleSelection changes the flags and redraws. In single-select mode getSelectedDate reads back
 * the one chosen date; in multi-select mode it returns an empty string.
 */
package com.netease.camera.recordCamera.date;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.ColorUtil;

import java.util.List;

/**
 * 录像日历adapter
 */
public class RecordDateAdapter extends BaseAdapter {

    List<String> dates;
    Context context;
    /**
     * Indexed by the same positions as dates; null means every date is enabled, otherwise it must
     * be at least as long as dates.
     */
    Boolean[] enabledItems;
    private boolean multiSelect = false;
    /**
     * Sized once from dates at construction, so dates must not change length afterwards.
     */
    private boolean[] selected;

    public RecordDateAdapter(Context context, List<String> dates, int position, Boolean[] enabledItems, boolean multiSelect) {
        this.enabledItems = enabledItems;
        this.context = context;
        this.dates = dates;
        this.multiSelect = multiSelect;
        selected = new boolean[dates.size()];

        // A negative position selects nothing; with five dates and position 2 only selected[2] is
        // true, and a position past the end also selects nothing.
        if (position < 0) {
            for (int i = 0; i < dates.size(); i++) {
                selected[i] = false;
            }
        } else {
            for (int i = 0; i < dates.size(); i++) {
                if (i == position) {
                    selected[i] = true;
                } else {
                    selected[i] = false;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_date, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.record_date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set in both branches because a recycled view may still show another
        // position's date.
        if (selected[position]) {
            holder.dateText.setText(dates.get(position));
            holder.dateText.setTextColor(ColorUtil.getResourcesColor(context, R.color.colorWhite));
            holder.dateText.setBackgroundResource(R.drawable.shape_record_date_tv_layout);
        } else {
            holder.dateText.setText(dates.get(position));
            holder.dateText.setTextColor(ColorUtil.getResourcesColor(context, R.color.color_333333));
            holder.dateText.setBackgroundColor(ColorUtil.getResourcesColor(context, R.color.colorWhite));
        }
        // A disabled date is greyed with a white background even when selected, overriding the
        // highlighted style set just above.
        if (enabledItems != null) {
            if (!enabledItems[position]) {
                holder.dateText.setTextColor(ColorUtil.getResourcesColor(context, R.color.color_B2B2B2));
                holder.dateText.setBackgroundColor(ColorUtil.getResourcesColor(context, R.color.colorWhite));
            }
        }

        return convertView;
    }

    public void toggleSelection(int position) {
        // Disabled or already selected dates are ignored, so a selected date can never be cleared
        // here and the next line always sets the flag to true.
        if ((enabledItems != null && !enabledItems[position]) || selected[position]) {
            return;
        }
        selected[position] = selected[position] ? false : true;
        // In single-select mode choosing a date clears all others, keeping at most one selected.
        if (!multiSelect) {
            for (int i = 0; i < dates.size(); i++) {
                if (position != i) {
                    selected[i] = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selected date, or an empty string if none is selected.
     */
    public String getSelectedDate() {
        String selectedDate = "";
        if (!multiSelect) {
            for (int i = 0; i < dates.size(); i++) {
                if (selected[i] == true) {
                    Log.d("zr", dates.get(i));
                    selectedDate = dates.get(i);
                }
            }
        }
        return selectedDate;
    }


    /**
     * Caches the date TextView on the row view through setTag, so recycled rows skip findViewById.
     */
    static class ViewHolder {

        TextView dateText;
    }
}
