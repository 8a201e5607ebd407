/*
 * Shows a reorderable list of Wi-Fi entries by SSID, marking the one in use with a tick and the
 * others with an arrow. Taps on entries not in use go to a delegate with the entry's current
 * index, which is found by SSID. Drag moves reorder the held list and tell the delegate that the
 * order needs saving. The list given to the constructor is held by reference, and the add, update
 * and delete methods edit it before notifying the RecyclerView.
 */
package com.netease.camera.deviceSetting.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.itemTouchHelper.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceSettingWifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private LayoutInflater mInflater;
    private DeviceSettingWifiListAdapterDelegate mDelegate;
    private ArrayList<WiFiEntity> mWifiList;

    public DeviceSettingWifiListAdapter(Context context, ArrayList<WiFiEntity> list, DeviceSettingWifiListAdapterDelegate delegate) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.mDelegate = delegate;
        this.mWifiList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_wifisetting, parent, false);
        return new WifiItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WifiItemViewHolder wifiItemViewHolder = (WifiItemViewHolder)holder;
        final WiFiEntity wiFiEntity = mWifiList.get(position);
        final boolean isUsed = wiFiEntity.isIsUsing();
        wifiItemViewHolder.mWiFiNameTextView.setText(wiFiEntity.getSsid());
        if (isUsed){
            wifiItemViewHolder.mArrowImageView.setVisibility(View.INVISIBLE);
            wifiItemViewHolder.mTickImageView.setVisibility(View.VISIBLE);
        } else {
            wifiItemViewHolder.mArrowImageView.setVisibility(View.VISIBLE);
            wifiItemViewHolder.mTickImageView.setVisibility(View.INVISIBLE);
        }

        wifiItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the in-use entry are ignored. The index is looked up by SSID at tap time
                // because moves are reported with notifyItemMoved, which does not rebind rows, so
                // the bound position can be stale after a drag. A result of -1 means the entry is
                // no longer in the list.
                if (!isUsed && mDelegate != null) {
                    int position = findWifiItemPosition(wiFiEntity);
                    if (position >= 0) {
                        mDelegate.onItemClicked(wiFiEntity, position);
                    }
                }
            }
        });

        wifiItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Gives a 100 ms vibration as long-press feedback and returns false, which leaves
                // the long click unconsumed.
                Vibrator vibrator = (Vibrator)CamApplication.Instance().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWifiList.size();
    }

    @Override
    public boolean onItemMove(int sourcePosition, int toPosition) {
        // Moves the item by swapping neighbours one step at a time, so each item in between shifts
        // by one. Moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
        if(sourcePosition< toPosition)
            for(int i=sourcePosition;i< toPosition;i++)
                Collections.swap(mWifiList,i,i+1);
        else
            for(int i=sourcePosition;i>toPosition;i--)
                Collections.swap(mWifiList,i,i-1);

        notifyItemMoved(sourcePosition, toPosition);
        // Every move reports true, which means the new order should be saved.
        if (mDelegate != null) {
            mDelegate.onItemOrderChanged(true);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public ArrayList<WiFiEntity> getWifiList() {
        return this.mWifiList;
    }

    /**
     * Appends to the current list and announces the new range starting at the old size. For
     * example, adding two items to three inserts them at indices 3 and 4.
     */
    public void initWiFiData(ArrayList<WiFiEntity> wifiList) {
        int initSize = this.mWifiList.size();
        this.mWifiList.addAll(wifiList);
        notifyItemRangeInserted(initSize, wifiList.size());
    }

    /**
     * New entries go to the top of the list, so every existing row shifts down by one.
     */
    public void addWiFiData(WiFiEntity wiFiEntity) {
        this.mWifiList.add(0, wiFiEntity);
        notifyItemRangeInserted(0, 1);
    }

    public void updateWiFiData(WiFiEntity wiFiEntity, int position) {
        this.mWifiList.remove(position);
        this.mWifiList.add(position, wiFiEntity);
        notifyItemChanged(position);
    }

    /**
     * No range change is sent after the removal, because tap handling looks up positions by SSID
     * and later rows need no rebind.
     */
    public void deleteWifiData(WiFiEntity wiFiEntity, int position) {
        this.mWifiList.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Returns the first index whose SSID equals the entry's, so the earliest match wins when SSIDs
     * repeat, or -1 if none matches.
     */
    public int findWifiItemPosition(WiFiEntity wiFiEntity) {
        for(int index = 0; index<mWifiList.size(); index++) {
            if (mWifiList.get(index).getSsid().equals(wiFiEntity.getSsid())) {
                return index;
            }
        }
        return -1;
    }

    private static class WifiItemViewHolder extends RecyclerView.ViewHolder {
        TextView mWiFiNameTextView;
        ImageView mArrowImageView;
        ImageView mTickImageView;

        public WifiItemViewHolder(View itemView) {
            super(itemView);
            mWiFiNameTextView = (TextView) itemView.findViewById(R.id.wifiSettingItem_wifiName_textView);
            mArrowImageView = (ImageView) itemView.findViewById(R.id.wifiSettingItem_arrowImageView);
            mTickImageView = (ImageView) itemView.findViewById(R.id.wifiSettingItem_redTickImageView);
        }
    }


    public interface  DeviceSettingWifiListAdapterDelegate {
        void onItemClicked(WiFiEntity wifiEntity, int position);
        void onItemOrderChanged(boolean needToSave);
    }
}
