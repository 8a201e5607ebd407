/*
 * Builds BaseFragment's layout and switches it to the loading state, then returns the base root
 * without adding any custom content.
 */
package com.netease.camera.global.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;

public class HomeTab2MessageCenterFragment extends BaseFragment {

    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_ljftest, container, false);
        // Replaces the custom-view container that super.onCreateView made visible with the loading
        // container, before the view is returned.
        showViewType(BaseFragmentShowType.LOADING_STATE, null, null, null);
        return rootView;
    }
}
