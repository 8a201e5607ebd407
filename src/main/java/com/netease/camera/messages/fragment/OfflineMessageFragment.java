package com.netease.camera.messages.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.camera.R;

/**
 * The offline tab of the message screen. The server keeps no offline-device messages for the
 * app, so the tab shows its empty state; pulling it down just ends the refresh.
 */
public class OfflineMessageFragment extends BaseMessageFragment {

    private final Handler mMainHandler = new Handler();

    public OfflineMessageFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        showErrorView(R.string.message_has_no_offlineMessage_titleTips, 0, R.drawable.icon_main_caveat_no_msg);
        return rootView;
    }

    /**
     * Nothing to fetch: the refresh ends once the pull has been shown.
     */
    @Override
    public void onErrorViewBeginRefresh() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onErrorViewEndRefresh();
            }
        });
    }
}
