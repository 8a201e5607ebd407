/*
 * Shows a list of scanned WiFi networks in a full-width, transparent-backed dialog and passes the
 * tapped entry to a WiFiListDialogListener before closing. setWiFiListDialog must supply the list
 * and listener before show adds the fragment, because onCreateView hands mWifiScanList to the
 * adapter. The adapter reports row taps back through onAdapterItemClicked.
 */
package com.netease.camera.deviceSetting.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.WifiData;

import java.util.ArrayList;
import java.util.List;

public class WiFiListDialog extends DialogFragment implements WiFiNameAdapter.WiFiNameAdapterDelegate{
    private WiFiListDialogListener mListener;


    public void setWiFiListDialog(List<WifiData> wifiList,WiFiListDialogListener listener){

        // A null list becomes an empty one so the adapter always receives a list; a non-null list
        // is used as passed, not copied.
        if(wifiList == null){
            mWifiScanList = new ArrayList<>();
        }else {
            mWifiScanList = wifiList;
        }
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Rebuilt by the system after recreation, it would lack setWiFiListDialog's list and
        // listener, so it closes; the user opens the list again.
        if (savedInstanceState != null) dismissAllowingStateLoss();
        // An outside touch closes the dialog without calling the listener, whose interface has
        // only an item callback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the dialog window exists and widens it to the full width; the transparent
        // background lets the layout draw its own edges.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wifiListDialogView = inflater.inflate(R.layout.dialog_wifilist, container, false);
        mRecyclerView = wifiListDialogView.findViewById(R.id.WiFiList_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this dialog as its delegate, so row taps come back to
        // onAdapterItemClicked.
        WiFiNameAdapter adapter = new WiFiNameAdapter(inflater,mWifiScanList,this);
        mRecyclerView.setAdapter(adapter);

        return wifiListDialogView;
    }

    private List<WifiData> mWifiScanList = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public void show(FragmentActivity activity, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The caller's tag names the fragment in the manager; commitAllowingStateLoss lets show
        // run even after the activity has saved its state.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAdapterItemClicked(WifiData wifiData) {
        // The listener hears the pick first and the dialog then closes; with no listener set, a
        // tap just closes it.
        if(mListener != null){
            mListener.onItemClicked(wifiData);
        }
        dismiss();
    }

    public interface WiFiListDialogListener{
        void onItemClicked(WifiData wifiData);
    }

}
