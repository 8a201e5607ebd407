/*
 * RecyclerView adapter that shows the SSID of each WifiData in a list supplied by the caller and
 * reports taps back through a delegate. The adapter keeps the list reference it was given rather
 * than a copy, so the caller owns that list and must notify the adapter after changing it. Each
 * holder inflates one row; binding sets the SSID and attaches a new click listener.
 */
package com.netease.camera.deviceSetting.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.WifiData;

import java.util.List;

class WiFiNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //wifi列表
    private List<WifiData> mWifiScanList;
    //点击监听
    private WiFiNameAdapterDelegate mDelegate;
    private LayoutInflater mInflater;

    /**
     * The list must not be null, because getItemCount reads its size. The delegate may be null, in
     * which case taps are ignored.
     */
    public WiFiNameAdapter(LayoutInflater inflater,List<WifiData> list,WiFiNameAdapterDelegate delegate){
        mWifiScanList = list;
        mDelegate = delegate;
        mInflater = inflater;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_wifi_name_dialog, parent, false);
        return new WiFiNameItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((WiFiNameItemViewHolder)holder).mWifiNameTextView.setText(mWifiScanList.get(position).SSID);
        // The listener captures the position from this bind and reads the list again when clicked,
        // so it reports whatever item sits at that index at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDelegate!=null){
                    mDelegate.onAdapterItemClicked(mWifiScanList.get(position));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mWifiScanList.size();
    }



    private static class WiFiNameItemViewHolder extends RecyclerView.ViewHolder{
        TextView mWifiNameTextView;

        public WiFiNameItemViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder, so binding only has to set text.
            mWifiNameTextView = (TextView)itemView.findViewById(R.id.itemWifi_name_textView);
        }
    }


    interface WiFiNameAdapterDelegate{
        /**
         * 当列表子项被点击时
         */
        void onAdapterItemClicked(WifiData data);
    }






}
