/*
 * Shows one of three message lists at a time inside message_container and keeps the toolbar, the
 * tab header buttons and the delete-all bar in step with it. The three list fragments are built
 * once in the constructor and reused; switchFragment swaps the chosen one in and restyles the
 * headers and toolbar around mSelectedTabId, the state everything else reads. A push carried in an
 * intent is parsed first to choose the tab and refresh that list, then switchFragment shows it.
 * While the view exists, RedPointManager calls back to set red dots on the alarm and OliveCam
 * headers.
 */
package com.netease.camera.messages.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.messages.view.RedPointButtonItem;
import com.netease.camera.pushNotification.datainfo.PushNotificationData;
import com.netease.camera.redPoint.manager.RedPointManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages tab: the same three lists as MessageActivity (alarm, offline, OliveCam), shown in
 * the home tabs or in MessageFragmentActivity. The toolbar's right text toggles the alarm list's
 * edit mode; the left button, when shown, is reported to the listener.
 */
public class MessageFragment extends BaseFragment implements RedPointManager.RedPointDataChangedListener {

    /**
     * Told only about left toolbar clicks, and only when one has been set through
     * setFragmentListener.
     */
    public interface MessageFragmentListener {
        void onToolbarLeftViewClicked();
    }

    /**
     * These indices are both positions in mFragmentArr and the values held in mSelectedTabId, so
     * the constructor must add the fragments in exactly this order.
     */
    private static final int ALARM_TAB_INDEX = 0;
    private static final int OFFLINE_TAB_INDEX = 1;
    private static final int OLIVECAM_TAB_INDEX = 2;

    /**
     * Kept on the fragment, not the view, so a recreated view reopens the last tab.
     */
    private int mSelectedTabId = ALARM_TAB_INDEX;

    private RedPointButtonItem mAlarmMessageHeaderItem;
    private RedPointButtonItem mOfflineMessageHeaderItem;
    private RedPointButtonItem mOliveCamMessageHeaderItem;
    /**
     * On the alarm tab this bar is hidden by moving it down by its own height, not by visibility,
     * so it can slide back in.
     */
    private LinearLayout mDeleteAllLinearLayout;

    private ArrayList<BaseMessageFragment> mFragmentArr;
    private MessageFragmentListener mFragmentListener;
    private View mRootView;
    /**
     * The host's intent is applied once per fragment instance; without this every new view would
     * jump back to the push's tab and refresh that list again.
     */
    private boolean mHasReadHostIntent = false;

    /**
     * The three lists are built with the fragment, so getMessageFragmentByTabIndex works before
     * the view exists.
     */
    public MessageFragment() {
        mFragmentArr = new ArrayList<>();
        AlarmMessageFragment alarmMessageFragment = new AlarmMessageFragment();
        // Only the alarm list is handed a reference to this fragment.
        alarmMessageFragment.setMessageFragment(this);
        mFragmentArr.add(ALARM_TAB_INDEX, alarmMessageFragment);
        mFragmentArr.add(OFFLINE_TAB_INDEX, new OfflineMessageFragment());
        mFragmentArr.add(OLIVECAM_TAB_INDEX, new OliveCamMessageFragment());
    }

    public void setFragmentListener(MessageFragmentListener listener) {
        mFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        showToolBar(true);
        setToolBarPadding();
        setToolbarTitle(R.string.message_title);
        setToolBarRightText(R.string.edit);
        showToolBarRightTextView(true);
        // Edit is shown but starts disabled; setNoAlarmMessageState disables it again.
        setToolBarRightViewEnabled(false);

        View contentView = inflater.inflate(R.layout.activity_message, container, false);
        showContentView(contentView);
        initView(contentView);
        addAllViewListener();

        // Registering before reading means any later change arrives through onRedPointDataChanged.
        // If data is already fetched it is applied now; otherwise it is requested and dots appear
        // only when the callback fires.
        RedPointManager.getInstance().registerListener(this);
        if (RedPointManager.getInstance().hasGetRedPointInfoFromNet()) {
            checkNeedShowRedPoint(RedPointManager.getInstance().getNewData(), RedPointManager.getInstance().getOldData());
        } else {
            RedPointManager.getInstance().requestRedPointInfo();
        }

        // The host's own intent may carry a push (MessageFragmentActivity started from a
        // notification, or the home screen opened on this tab); later ones come in onNewIntent.
        if (!mHasReadHostIntent && getActivity() != null && getActivity().getIntent() != null) {
            mHasReadHostIntent = true;
            refreshUINotificationCome(getActivity().getIntent());
        }

        // Runs after the intent is read, so a push's tab wins over the remembered one.
        switchFragment(mSelectedTabId);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the manager stops calling into header
        // items of a destroyed view.
        RedPointManager.getInstance().unRegisterListener(this);
        // A null root view means "no view"; onNewIntent and setNoAlarmMessageState check it before
        // touching views.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        // The alarm and OliveCam lists are cancelled when the fragment itself goes, not when its
        // view does; the offline list has no cancel.
        super.onDestroy();
        ((AlarmMessageFragment) mFragmentArr.get(ALARM_TAB_INDEX)).cancel();
        ((OliveCamMessageFragment) mFragmentArr.get(OLIVECAM_TAB_INDEX)).cancel();
    }

    /**
     * Without a view only the tab choice and list refresh are recorded; the switch then happens in
     * the next onCreateView.
     */
    public void onNewIntent(Intent intent) {
        refreshUINotificationCome(intent);
        if (mRootView != null) {
            switchFragment(mSelectedTabId);
        }
    }

    @Override
    public void onToolbarLeftViewClick(View view) {
        if (mFragmentListener != null) {
            mFragmentListener.onToolbarLeftViewClicked();
        }
    }

    @Override
    public void onToolbarRightViewClick(View view) {
        // Edit mode exists only on the alarm tab; the other tabs hide the right toolbar text.
        if (mSelectedTabId == ALARM_TAB_INDEX) {
            AlarmMessageFragment alarmMessageFragment = (AlarmMessageFragment) mFragmentArr.get(ALARM_TAB_INDEX);
            // The list fragment owns the edit flag; this only flips what it reports.
            boolean isEditable = !alarmMessageFragment.getEditable();
            alarmMessageFragment.setEditable(isEditable);

            if (isEditable) {
                setToolBarRightText(R.string.cancel);
                // Slides the bar from its height to 0 in 200 ms; with a bar 120 px tall,
                // translationY goes 120 → 0, and back to 120 on cancel.
                ObjectAnimator.ofFloat(mDeleteAllLinearLayout, "translationY",
                        mDeleteAllLinearLayout.getHeight(), 0f).setDuration(200).start();
            } else {
                setToolBarRightText(R.string.edit);
                ObjectAnimator.ofFloat(mDeleteAllLinearLayout, "translationY",
                        0f, mDeleteAllLinearLayout.getHeight()).setDuration(200).start();
            }
        }
    }

    private void refreshUINotificationCome(Intent intent) {
        String pushContentString = intent.getStringExtra("pushContent");
        // A missing or empty extra means the intent is not from a push, and nothing changes.
        if (pushContentString != null && !pushContentString.equals("")) {
            PushNotificationData.ContentData contentData = JSON.parseObject(pushContentString, PushNotificationData.ContentData.class);

            // Compared ignoring case; GIF selects the alarm tab, SYSTEM the OliveCam tab, and any
            // other type leaves tab and lists unchanged.
            if ("GIF".equalsIgnoreCase(contentData.getMessageType())) {
                mSelectedTabId = ALARM_TAB_INDEX;
                ((AlarmMessageFragment) mFragmentArr.get(ALARM_TAB_INDEX)).notificationComeRefresh();
            } else if ("SYSTEM".equalsIgnoreCase(contentData.getMessageType())) {
                mSelectedTabId = OLIVECAM_TAB_INDEX;
                ((OliveCamMessageFragment) mFragmentArr.get(OLIVECAM_TAB_INDEX)).notificationComeRefresh();
            }
        }
    }

    private void initView(View contentView) {
        mAlarmMessageHeaderItem = (RedPointButtonItem) contentView.findViewById(R.id.message_alarm_headerItem);
        mOfflineMessageHeaderItem = (RedPointButtonItem) contentView.findViewById(R.id.message_offline_headerItem);
        mOliveCamMessageHeaderItem = (RedPointButtonItem) contentView.findViewById(R.id.message_olivecam_headerItem);

        mDeleteAllLinearLayout = (LinearLayout) contentView.findViewById(R.id.message_deleteAll);
        // Posted so it runs after layout: before that getHeight is 0 and the bar would not move.
        // It is skipped while editing, so a view rebuilt in edit mode keeps the bar showing.
        mDeleteAllLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mDeleteAllLinearLayout != null && !((AlarmMessageFragment) mFragmentArr.get(ALARM_TAB_INDEX)).getEditable()) {
                    mDeleteAllLinearLayout.setTranslationY(mDeleteAllLinearLayout.getHeight());
                }
            }
        });

        Context context = contentView.getContext();
        // The cast applies before dividing by 2: on a 1080 px screen at density 3, (1080 − 108) /
        // 2 gives 486 px for each of the alarm and OliveCam headers; the offline header's width is
        // not changed here.
        int itemWidth = (int) (DeviceUtil.getScreenWidthPx(context) - 36 * DeviceUtil.getDensity(context)) / 2;
        LinearLayout.LayoutParams alarmLayoutParams = (LinearLayout.LayoutParams) mAlarmMessageHeaderItem.getLayoutParams();
        alarmLayoutParams.width = itemWidth;
        LinearLayout.LayoutParams olivecamLayoutParams = (LinearLayout.LayoutParams) mOliveCamMessageHeaderItem.getLayoutParams();
        olivecamLayoutParams.width = itemWidth;
    }

    private void addAllViewListener() {
        mAlarmMessageHeaderItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current tab does nothing and records no event; the offline tab
                // records none at all.
                if (mSelectedTabId != ALARM_TAB_INDEX) {
                    switchFragment(ALARM_TAB_INDEX);
                    trackEvent("clickAlarmMessageTab");
                }
            }
        });

        mOfflineMessageHeaderItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedTabId != OFFLINE_TAB_INDEX) {
                    switchFragment(OFFLINE_TAB_INDEX);
                }
            }
        });

        mOliveCamMessageHeaderItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedTabId != OLIVECAM_TAB_INDEX) {
                    switchFragment(OLIVECAM_TAB_INDEX);
                    trackEvent("clickSystemMessageTab");
                }
            }
        });

        mDeleteAllLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted here; deletion waits for the dialog's confirm callback.
                showClearConfirmDialog(getResources().getString(R.string.message_alarm_clearDialogTitle));
            }
        });
    }

    private void trackEvent(String event) {
        // Events are recorded only when the host is a BaseActivity; otherwise they are dropped.
        if (getActivity() instanceof BaseActivity) {
            Map<String, String> trackProperty = new HashMap<>();
            trackProperty.put("ifOwner", TrackInfo.getIfOwner());
            ((BaseActivity) getActivity()).trackEventWithOpenIDAndTime(event, "message", trackProperty);
        }
    }

    private void switchFragment(int targetId) {
        // The tab is recorded before any view work, so toolbar clicks see the new tab at once.
        mSelectedTabId = targetId;
        BaseMessageFragment targetFragment = mFragmentArr.get(targetId);

        switch (targetId) {
            case OFFLINE_TAB_INDEX:
                showToolBarRightTextView(false);
                // INVISIBLE keeps the bar's space in the layout.
                mDeleteAllLinearLayout.setVisibility(View.INVISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(false);
                mOfflineMessageHeaderItem.getButton().setSelected(true);
                mOliveCamMessageHeaderItem.getButton().setSelected(false);
                break;
            case OLIVECAM_TAB_INDEX:
                showToolBarRightTextView(false);
                mDeleteAllLinearLayout.setVisibility(View.INVISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(false);
                mOfflineMessageHeaderItem.getButton().setSelected(false);
                mOliveCamMessageHeaderItem.getButton().setSelected(true);

                mAlarmMessageHeaderItem.setButtonTextColor(R.color.color_999999);
                mOliveCamMessageHeaderItem.setButtonTextColor(R.color.colorWhite);
                break;
            case ALARM_TAB_INDEX:
            // Only 0 to 2 get here; any other index would already have thrown at the
            // mFragmentArr.get above.
            default:
                showToolBarRightTextView(true);
                mDeleteAllLinearLayout.setVisibility(View.VISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(true);
                mOfflineMessageHeaderItem.getButton().setSelected(false);
                mOliveCamMessageHeaderItem.getButton().setSelected(false);

                mAlarmMessageHeaderItem.setButtonTextColor(R.color.colorWhite);
                mOliveCamMessageHeaderItem.setButtonTextColor(R.color.color_999999);
                break;
        }

        // Replace takes the old list out of the container, but the instance stays in mFragmentArr
        // and comes back on the next switch. Allowing state loss lets a switch made after the
        // state is saved, as from onNewIntent, go through without throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.message_container, targetFragment).commitAllowingStateLoss();
    }

    private void showClearConfirmDialog(String message) {
        NormalSelectDialog messageDialog = new NormalSelectDialog();
        messageDialog.setCancelId(R.string.cancel);
        messageDialog.setConfirmId(R.string.dialog_ok);
        messageDialog.setNormalSelectDialog(null, message, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                AlarmMessageFragment fragment = (AlarmMessageFragment) mFragmentArr.get(ALARM_TAB_INDEX);
                // Deletes, leaves edit mode in the list, then resets the toolbar and bar to match.
                fragment.deleteAll();
                fragment.setEditable(false);

                setNoAlarmMessageState();
                trackEvent("confirmDeleteAllAlarmMessage");
            }

            @Override
            public void OnNormalSelectCancel() {
            }
        });
        messageDialog.show(getActivity(), "confirmClearMessageDialog");
    }

    /**
     * Leaves edit mode with no alarm left: Edit is disabled and the delete-all bar hidden at once.
     */
    public void setNoAlarmMessageState() {
        // Without a view there is no toolbar or bar to reset, so the call does nothing.
        if (mRootView == null) {
            return;
        }
        setToolBarRightViewEnabled(false);
        setToolBarRightText(R.string.edit);
        // Jumps off screen with no animation, unlike the Edit/Cancel toggle.
        mDeleteAllLinearLayout.setTranslationY(mDeleteAllLinearLayout.getHeight());
    }

    public int getmSelectedTabId() {
        return mSelectedTabId;
    }

    public Fragment getMessageFragmentByTabIndex(int index) {
        // Any index outside 0 to 2 gives null instead of throwing.
        if (index < 0 || index >= mFragmentArr.size()) {
            return null;
        }
        return mFragmentArr.get(index);
    }

    /**
     * Null until onCreateView has run.
     */
    public RedPointButtonItem getmAlarmMessageHeaderItem() {
        return mAlarmMessageHeaderItem;
    }

    public RedPointButtonItem getmOliveCamMessageHeaderItem() {
        return mOliveCamMessageHeaderItem;
    }

    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        checkNeedShowRedPoint(newData, oldData);
    }

    private void checkNeedShowRedPoint(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        // Needs the header views and both snapshots; if any is missing the dots are left as they
        // are.
        if (mAlarmMessageHeaderItem == null || newData == null || oldData == null) {
            return;
        }
        // A dot shows only when the new time is strictly later: 1200 over 1000 shows it, equal
        // times hide it. The offline header gets no dot.
        mAlarmMessageHeaderItem.setShowRedPoint(newData.getAlarmMessageTime() > oldData.getAlarmMessageTime());
        mOliveCamMessageHeaderItem.setShowRedPoint(newData.getOliveCamMessageTime() > oldData.getOliveCamMessageTime());
    }
}
