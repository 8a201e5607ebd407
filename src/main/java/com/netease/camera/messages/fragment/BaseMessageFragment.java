/*
 * Base fragment that lays out a content container and an error page, which has its own
 * pull-to-refresh, and shows only one of the two at a time. Subclasses must call
 * super.onCreateView before addContentView, because that call creates the container. They
 * implement onErrorViewBeginRefresh for pulls on the error page and call onErrorViewEndRefresh
 * when the load is done.
 */
package com.netease.camera.messages.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.view.refresh.BGARefreshLayout;

public abstract class BaseMessageFragment extends Fragment {
    private View mRootView;
    private TextView mErrorTipsTextView; // 错误标题文字
    private ImageView mErrorImageView; // 错误图标
    private TextView mErrorDescriptionTextView; // 错误描述文字
    private ViewGroup mContentContainer; // 内容容器
    private BGARefreshLayout mErrorRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call inflates a new root and rebinds all the view fields.
        mRootView = inflater.inflate(R.layout.fragment_base_message, container, false);

        mContentContainer = (ViewGroup) mRootView.findViewById(R.id.baseFragment_container);
        mErrorTipsTextView = (TextView) mRootView.findViewById(R.id.baseFragment_errorTips_textView);
        mErrorImageView = (ImageView) mRootView.findViewById(R.id.base_fragment_error_imageview);
        mErrorDescriptionTextView = (TextView) mRootView.findViewById(R.id.baseFragment_errorDescription_textView);
        mErrorRefreshLayout = (BGARefreshLayout) mRootView.findViewById(R.id.message_error_refreshLayout);
        // The delegate field is set at construction, so it is already non-null when it is assigned
        // here.
        mErrorRefreshLayout.setDelegate(mErrorViewRefreshDelegate);

        return mRootView;
    }

    public void addContentView(View view) {
        mContentContainer.addView(view);
    }

    public ViewGroup getContentViewContainer() {
        return mContentContainer;
    }

    public void showErrorView(int titleTipsRes, int descriptionTipsRes, int imageViewDrawableId) {
        // Ids of 0 or less become empty text; for example, (0, desc, 0) gives no title, the
        // description and the default image.
        String tipsTitleText = titleTipsRes <= 0 ? "" : CamApplication.Instance().getResources()
                .getString(titleTipsRes);
        String tipsDescriptionText = descriptionTipsRes <= 0 ? "" : CamApplication.Instance().getResources()
                .getString(descriptionTipsRes);

        showErrorView(tipsTitleText, tipsDescriptionText, imageViewDrawableId);
    }

    public void showErrorView(String titleTipsString, String descriptionString, int imageViewDrawableId) {
        mErrorRefreshLayout.setVisibility(View.VISIBLE);

        // An empty title hides the title view, while the description view stays visible with empty
        // text.
        if (titleTipsString == null || titleTipsString.equals("")) {
            mErrorTipsTextView.setText("");
            mErrorTipsTextView.setVisibility(View.GONE);
        } else {
            mErrorTipsTextView.setText(titleTipsString);
            mErrorTipsTextView.setVisibility(View.VISIBLE);
        }

        if (descriptionString == null || descriptionString.equals("")) {
            mErrorDescriptionTextView.setText("");
        } else {
            mErrorDescriptionTextView.setText(descriptionString);
        }

        // Zero or a negative id selects the default error image.
        if (imageViewDrawableId <= 0) {
            mErrorImageView.setImageResource(R.drawable.error_base);
        } else {
            mErrorImageView.setImageResource(imageViewDrawableId);
        }

        // The content and the error page are never shown together.
        hideContentView();
    }

    public void showContentView() {
        mContentContainer.setVisibility(View.VISIBLE);
        hideErrorView();
    }

    private void hideErrorView() {
        mErrorRefreshLayout.setVisibility(View.GONE);
    }

    private void hideContentView() {
        mContentContainer.setVisibility(View.GONE);
    }

    private BGARefreshLayout.BGARefreshLayoutDelegate mErrorViewRefreshDelegate = new BGARefreshLayout.BGARefreshLayoutDelegate() {
        @Override
        public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
            onErrorViewBeginRefresh();
        }

        @Override
        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
            // The error page never loads more.
            return false;
        }
    };

    /**
     * 错误页开始下拉刷新时回调
     */
    public abstract void onErrorViewBeginRefresh();

    public void onErrorViewEndRefresh() {
        // The null check allows this to be called before onCreateView has run.
        if (mErrorRefreshLayout != null) {
            mErrorRefreshLayout.endRefreshing();
        }
    }
}
