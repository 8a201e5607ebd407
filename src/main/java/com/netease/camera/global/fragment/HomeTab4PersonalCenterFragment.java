/*
 * A home-page tab that returns the base fragment's view and has it show the default empty-state
 * message. It also serves as the pull-to-refresh delegate: it shows a toast when a refresh begins
 * and starts no load-more.
 */
package com.netease.camera.global.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;

public class HomeTab4PersonalCenterFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * 简单展示个人中心标签页布局，用于app首页
     */
    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mTextView = (TextView) inflater.inflate(R.layout.fragment_ljftest, container, false).findViewById(R.id.ljf_test_tv);
        mTextView.setText(mTextView.getText() + "哈哈哈");

        // A null custom view with DEFAULT_EMPTY_STATE_MESSAGE makes the base class show its
        // empty-state mode, using the third argument as the message text.
        showViewType(BaseFragmentShowType.DEFAULT_EMPTY_STATE_MESSAGE, null, "我的个人中心消息dasfdsfadsfadsfadsfadsfadsfadsfadsfasdfds", null);

        return view;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        ToastUtil.showShortToast(getContext(), "begin refreshing");
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        return false;
    }




}
