/*
 * Base for fragments that share one inflated layout: a toolbar above five stacked content
 * containers, of which exactly one is visible at a time. onCreateView must run first, because
 * every other method reads the view fields it assigns; subclasses call super.onCreateView, add
 * their own content through showViewType, and return the base root. showViewType records the new
 * state in currentShowType and then calls setOnlyVisibleViewGroup, which hides all five containers
 * and reveals the chosen one; showContentView, showLoading, showEmptyView and showLoginPromptView
 * are shortcuts to it. Toolbar clicks are routed to two overridable hooks, and a single loading
 * dialog is shown and dismissed alongside a public visibility flag.
 */
package com.netease.camera.global.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.LjfLoadingFDialog;
import com.netease.camera.global.view.LoadingView;

/**
 * 抽象通用功能：toolbar
 */

public abstract class BaseFragment extends Fragment {

    /**
     * Each constant selects one of the five containers in showViewType; CUSTOM_VIEW is the only
     * state in which getViewGroupContainer returns a container.
     */
    public static enum BaseFragmentShowType {CUSTOM_VIEW, LOADING_STATE, DEFAULT_EMPTY_STATE_MESSAGE, CUSTOM_EMPTY_STATE_MESSAGE, LOGIN_PROMPT}

    /**
     * Starts as CUSTOM_VIEW to match the container that onCreateView makes visible; only
     * showViewType changes it afterwards.
     */
    private BaseFragmentShowType currentShowType = BaseFragmentShowType.CUSTOM_VIEW;
    private View mRootView;
    private ImageButton mToolBarRightImgBtn;
    private View mToolBarContainer;
    private TextView mToolBarTitle;
    private TextView mToolBarLeftText;
    private ImageButton mToolBarLeftImgBtn;
    private TextView mToolBarRightText;
    private String mTitle;
    private ViewGroup showTypeCustomViewContainer;
    private LoadingView showTypeLoadingStateContainer;
    private ViewGroup showTypeDefaultEmptyStateMessageContainer;
    private ViewGroup showTypeCustomEmptyStateMessageContainer;
    private ViewGroup showTypeLoginPromptContainer;
    private ImageView mEmptyImageView;
    private TextView mEmptyStateTextView;
    /**
     * One dialog instance is reused for every show and dismiss call made by this fragment.
     */
    protected LjfLoadingFDialog mLoadingFDialog = new LjfLoadingFDialog();
    /**
     * Set true after each show and set false only when dismissLoadingDialog finds the dialog
     * added, so it reflects these calls rather than the dialog's own state.
     */
    public boolean isLoadingDialogVisible = false;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the view that onCreateView
        // returns; every field below is looked up inside this root.
        mRootView = inflater.inflate(R.layout.fragment_base, container, false);
        mToolBarContainer = mRootView.findViewById(R.id.base_fragment_toolbar_layout);
        mToolBarTitle = (TextView) mRootView.findViewById(R.id.base_fragment_toolbar_title_txt);
        mToolBarLeftText = (TextView) mRootView.findViewById(R.id.base_fragment_toolbar_left_txv);
        mToolBarLeftImgBtn = (ImageButton) mRootView.findViewById(R.id.base_fragment_toolbar_left_btn);
        mToolBarRightText = (TextView) mRootView.findViewById(R.id.base_fragment_toolbar_right_txv);
        mToolBarRightImgBtn = (ImageButton) mRootView.findViewById(R.id.base_fragment_toolbar_right_btn);
        // Must come after the four toolbar views are found, because it sets a listener on each of
        // them.
        addToolbarClickListener();

        showTypeCustomViewContainer = (ViewGroup) mRootView.findViewById(R.id.base_fragment_custom_view_container);
        showTypeLoadingStateContainer = (LoadingView) mRootView.findViewById(R.id.base_fragment_loading_view);
        showTypeDefaultEmptyStateMessageContainer = (ViewGroup) mRootView.findViewById(R.id.base_fragment_empty_msg_container);
        showTypeCustomEmptyStateMessageContainer = (ViewGroup) mRootView.findViewById(R.id.base_fragment_custom_empty_message_container);
        mEmptyImageView = (ImageView) mRootView.findViewById(R.id.base_fragment_error_imageview);
        mEmptyStateTextView = (TextView) mRootView.findViewById(R.id.base_fragment_empty_msg_tv);
        showTypeLoginPromptContainer = (ViewGroup) mRootView.findViewById(R.id.base_fragment_login_prompt_view_container);
        // Makes the custom-view container the visible one, matching the default value of
        // currentShowType.
        setOnlyVisibleViewGroup(showTypeCustomViewContainer);
        return mRootView;

    }

    public BaseFragmentShowType getCurrentShowType() {
        return currentShowType;
    }

    /**
     * Returns null in every state other than CUSTOM_VIEW, so callers must check the state or the
     * result before adding views.
     */
    public ViewGroup getViewGroupContainer() {
        if (currentShowType == BaseFragmentShowType.CUSTOM_VIEW) {
            return showTypeCustomViewContainer;
        }

        return null;
    }

    /**
     * Matching is by reference against the five fields, so it works only after onCreateView. Null
     * input, or any group that is not one of the five, throws a RuntimeException before any
     * visibility changes.
     */
    private void setOnlyVisibleViewGroup(ViewGroup visibleViewGroup) {
        if (visibleViewGroup == null) {
            throw new RuntimeException("The param of setOnlyVisibleViewGroup(ViewGroup visibleViewGroup) should NOT be null!");
        }

        if (visibleViewGroup == showTypeCustomViewContainer
                || visibleViewGroup == showTypeLoadingStateContainer
                || visibleViewGroup == showTypeDefaultEmptyStateMessageContainer
                || visibleViewGroup == showTypeCustomEmptyStateMessageContainer
                || visibleViewGroup == showTypeLoginPromptContainer) {
            // INVISIBLE rather than GONE keeps every container in the layout, so switching states
            // does not resize the area; the chosen one is made visible again last.
            showTypeCustomViewContainer.setVisibility(View.INVISIBLE);
            showTypeLoadingStateContainer.setVisibility(View.INVISIBLE);
            showTypeDefaultEmptyStateMessageContainer.setVisibility(View.INVISIBLE);
            showTypeCustomEmptyStateMessageContainer.setVisibility(View.INVISIBLE);
            showTypeLoginPromptContainer.setVisibility(View.INVISIBLE);

            visibleViewGroup.setVisibility(View.VISIBLE);
        } else {
            throw new RuntimeException("The param of setOnlyVisibleViewGroup(ViewGroup visibleViewGroup) should be one of 5 existed ViewGroup!");
        }
    }

    /**
     * Synchronized on the fragment instance. For CUSTOM_VIEW, CUSTOM_EMPTY_STATE_MESSAGE and
     * LOGIN_PROMPT, a non-null view replaces all children of the target container. emptyMessage
     * and emptyStateImg are read only for DEFAULT_EMPTY_STATE_MESSAGE. A null viewType throws
     * NullPointerException at the switch.
     */
    public synchronized void showViewType(BaseFragmentShowType viewType, View view, String emptyMessage, Drawable emptyStateImg) {
        switch (viewType) {
            case CUSTOM_VIEW:
                currentShowType = BaseFragmentShowType.CUSTOM_VIEW;

                setOnlyVisibleViewGroup(showTypeCustomViewContainer);

                // A null view leaves whatever was added earlier, so showContentView(null) re-shows
                // the previous content unchanged.
                if (view != null) {
                    showTypeCustomViewContainer.removeAllViews();
                    showTypeCustomViewContainer.addView(view);
                }
                break;
            case LOADING_STATE:
                currentShowType = BaseFragmentShowType.LOADING_STATE;

                setOnlyVisibleViewGroup(showTypeLoadingStateContainer);

                break;
            case DEFAULT_EMPTY_STATE_MESSAGE:
                currentShowType = BaseFragmentShowType.DEFAULT_EMPTY_STATE_MESSAGE;

                setOnlyVisibleViewGroup(showTypeDefaultEmptyStateMessageContainer);

                // A null message or image keeps the text or drawable set by an earlier call or by
                // the layout.
                if (emptyMessage != null) {
                    mEmptyStateTextView.setText(emptyMessage);
                }

                if (emptyStateImg != null) {
                    mEmptyImageView.setImageDrawable(emptyStateImg);
                }

                break;
            case CUSTOM_EMPTY_STATE_MESSAGE:
                currentShowType = BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE;

                setOnlyVisibleViewGroup(showTypeCustomEmptyStateMessageContainer);

                if (view != null) {
                    showTypeCustomEmptyStateMessageContainer.removeAllViews();
                    showTypeCustomEmptyStateMessageContainer.addView(view);
                }

                break;
            case LOGIN_PROMPT:
                currentShowType = BaseFragmentShowType.LOGIN_PROMPT;

                setOnlyVisibleViewGroup(showTypeLoginPromptContainer);

                if (view != null) {
                    showTypeLoginPromptContainer.removeAllViews();
                    showTypeLoginPromptContainer.addView(view);
                }

                break;
            // Unreachable for a non-null value while the enum has only these five constants.
            default:
                break;
        }
    }

    public void showContentView(View contentView) {
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, contentView, null, null);
    }

    public void showLoading() {
        showViewType(BaseFragmentShowType.LOADING_STATE, null, null, null);
    }

    /**
     * The retry listener is attached to the whole empty-state container, so a tap anywhere in it
     * triggers the listener. A null listener leaves any earlier listener in place.
     */
    public void showEmptyView(String emptyMessage, View.OnClickListener onClickRetryListener) {
        showViewType(BaseFragmentShowType.DEFAULT_EMPTY_STATE_MESSAGE, null, emptyMessage, null);

        if (onClickRetryListener != null) {
            showTypeDefaultEmptyStateMessageContainer.setOnClickListener(onClickRetryListener);
        }
    }

    public void showLoginPromptView(View view) {
        showViewType(BaseFragmentShowType.LOGIN_PROMPT, view, null, null);
    }

    public void showLoadingDialog() {

        // Shown with the fragment's current activity, so this is meant to be called while the
        // fragment is attached; the flag is set only after the call returns.
        mLoadingFDialog.show(getActivity(), "LoadingFDialog");
        isLoadingDialogVisible = true;
    }

    public void dismissLoadingDialog() {
        // When the dialog is not added, nothing happens and isLoadingDialogVisible keeps its
        // previous value.
        if (mLoadingFDialog.isAdded()) {
            mLoadingFDialog.dismissAllowingStateLoss();
            isLoadingDialogVisible = false;
        }
    }


    public void showToolBar(boolean show) {
        // GONE removes the toolbar from layout, so the content below moves up into its space.
        mToolBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Leaves room for the status bar above the toolbar on API 19+
    public void setToolBarPadding() {
        if (Build.VERSION.SDK_INT >= 19) {
            // The values are absolute, so repeated calls give the same result; for example, a
            // toolbar height of 48 and a status bar height of 24 give a 72-tall container whose
            // content starts 24 from the top. The LinearLayout params assume the toolbar's parent
            // is a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CamApplication.TOOL_BAR_HEIGHT + CamApplication.STATUS_BAR_HEIGHT);
            mToolBarContainer.setPadding(0, CamApplication.STATUS_BAR_HEIGHT, 0, 0);
            mToolBarContainer.setLayoutParams(params);
        }
    }

    public void showToolBarRightTextView(boolean show) {
        // Text and image button on the same side are exclusive: showing one hides the other, and
        // passing false hides both.
        mToolBarRightText.setVisibility(show ? View.VISIBLE : View.GONE);
        mToolBarRightImgBtn.setVisibility(View.GONE);
    }

    public void showToolBarLeftTextView(boolean show) {
        mToolBarLeftText.setVisibility(show ? View.VISIBLE : View.GONE);
        mToolBarLeftImgBtn.setVisibility(View.GONE);
    }

    public void showToolBarRightImageBtn(boolean show) {
        mToolBarRightText.setVisibility(View.GONE);
        mToolBarRightImgBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showToolBarLeftImageBtn(boolean show) {
        mToolBarLeftText.setVisibility(View.GONE);
        mToolBarLeftImgBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setToolbarTitle(int resId) {
        // getString needs the fragment to be attached to a context, or it throws.
        mToolBarTitle.setText(getString(resId));
    }

    public void setToolBarRightText(int resId) {
        mToolBarRightText.setText(getString(resId));
    }

    public void setToolbarLeftText(int resId) {
        mToolBarLeftText.setText(getString(resId));
    }

    public void setToolBarRightImage(int resId) {
        mToolBarRightImgBtn.setImageResource(resId);
    }

    public void setToolBarLeftImage(int resId) {
        mToolBarLeftImgBtn.setImageResource(resId);
    }

    /**
     * Enables or disables both right-side views together, whichever of them is visible.
     */
    public void setToolBarRightViewEnabled(boolean enable) {
        mToolBarRightText.setEnabled(enable);
        mToolBarRightImgBtn.setEnabled(enable);
    }

    /**
     * No-op hook for subclasses; both right-side views call it, so an override tells them apart by
     * the view argument.
     */
    public void onToolbarRightViewClick(View view) {
    }

    public void onToolbarLeftViewClick(View view) {
    }

    /**
     * Wires the text and the image button on each side to the same hook for that side, so
     * subclasses handle one callback per side.
     */
    private void addToolbarClickListener() {
        mToolBarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarRightViewClick(view);
            }
        });
        mToolBarRightImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarRightViewClick(view);
            }
        });
        mToolBarLeftImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarLeftViewClick(view);
            }
        });
        mToolBarLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarLeftViewClick(view);
            }
        });
    }
}
