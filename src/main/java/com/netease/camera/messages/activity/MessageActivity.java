/*
 * Hosts three message tabs, alarm, offline and OliveCam, and shows one fragment at a time in a
 * single container. onCreate builds the views and fragments, registers for red-point updates,
 * reads any push payload to choose the starting tab, and then shows that tab. onNewIntent repeats
 * the push handling for an activity that is already running. The alarm tab also has an edit mode:
 * the right toolbar text toggles it and slides a delete-all bar in or out, and a confirm dialog
 * clears every alarm message. Red dots on the tab headers come from comparing the new and old
 * timestamps held by RedPointManager.
 */
package com.netease.camera.messages.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.messages.fragment.AlarmMessageFragment;
import com.netease.camera.messages.fragment.BaseMessageFragment;
import com.netease.camera.messages.fragment.OfflineMessageFragment;
import com.netease.camera.messages.fragment.OliveCamMessageFragment;
import com.netease.camera.messages.view.RedPointButtonItem;
import com.netease.camera.pushNotification.datainfo.PushNotificationData;
import com.netease.camera.redPoint.manager.RedPointManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity implements RedPointManager.RedPointDataChangedListener {

    /**
     * These indexes serve both as positions in mFragmentArr and as values of mSelectedTabId.
     * initView adds the fragments at exactly these positions.
     */
    private final int ALARM_TAB_INDEX = 0;
    private final int OFFLINE_TAB_INDEX = 1;
    private final int OLIVECAM_TAB_INDEX = 2;

    /**
     * Starts at 0, the alarm tab, unless a push payload picks another tab.
     */
    private int mSelectedTabId;

    private RedPointButtonItem mAlarmMessageHeaderItem;
    private RedPointButtonItem mOfflineMessageHeaderItem;
    private RedPointButtonItem mOliveCamMessageHeaderItem;

    private ArrayList<BaseMessageFragment> mFragmentArr;

    private LinearLayout mDeleteAllLinearLayout;

    public MessageActivity(){
        mSelectedTabId = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_message);

        enableCustomToolbar();
        setCustomTitleText(R.string.message_title);
        setCustomLeftDrawable(R.drawable.icon_back_white);
        setCustomRightText(R.string.edit);
        // The Edit action starts disabled. setNoAlarmMessageState disables it again after the
        // alarm messages are cleared.
        setToolBarRightEditTextEnabled(false);

        initView();
        addAllViewListener();

        //红点
        RedPointManager.getInstance().registerListener(this);
        if (RedPointManager.getInstance().hasGetRedPointInfoFromNet()){
            checkNeedShowRedPoint(RedPointManager.getInstance().getNewData(), RedPointManager.getInstance().getOldData());
        }else {
            RedPointManager.getInstance().requestRedPointInfo();
        }

        // Must follow initView, because it calls into the fragments in mFragmentArr. It may change
        // mSelectedTabId, which switchFragment then uses.
        refreshUINotificationCome(getIntent());

        switchFragment(mSelectedTabId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        refreshUINotificationCome(intent);
        // When the activity is reused for a new push, the payload is read again and the chosen tab
        // is shown again.
        switchFragment(mSelectedTabId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops RedPointManager from calling back into a destroyed activity. Only
        // the alarm and OliveCam fragments are cancelled. The offline fragment has no such call
        // here.
        RedPointManager.getInstance().unRegisterListener(this);
        ((AlarmMessageFragment)mFragmentArr.get(ALARM_TAB_INDEX)).cancel();
        ((OliveCamMessageFragment)mFragmentArr.get(OLIVECAM_TAB_INDEX)).cancel();

        Map<String, String> trackProperty = new HashMap<>();
        trackProperty.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("exitMessage", "message", trackProperty);
    }

    @Override
    protected void onCustomLeftClicked(View view) {
        finish();
    }

    @Override
    protected void onCustomRightClicked(View v) {
        super.onCustomRightClicked(v);

        // Edit mode exists only on the alarm tab. switchFragment hides the right text on the other
        // tabs.
        if (mSelectedTabId == ALARM_TAB_INDEX){
            AlarmMessageFragment alarmMessageFragment = (AlarmMessageFragment)mFragmentArr.get(ALARM_TAB_INDEX);
            boolean isEditable = !alarmMessageFragment.getEditable();
            alarmMessageFragment.setEditable(isEditable);

            if (isEditable){
                setCustomRightText(R.string.cancel);
                // The bar slides up from an offset equal to its own height to 0 over 200 ms. For
                // example, a 120 px bar moves from 120 to 0, and leaving edit mode reverses this.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDeleteAllLinearLayout,
                        "translationY", mDeleteAllLinearLayout.getHeight(), 0f).setDuration(200);
                objectAnimator.start();
            }else {
                setCustomRightText(R.string.edit);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDeleteAllLinearLayout,
                        "translationY", 0f, mDeleteAllLinearLayout.getHeight()).setDuration(200);
                objectAnimator.start();
            }
        }
    }

    public void refreshUINotificationCome(Intent intent){
        String pushContentString = intent.getStringExtra("pushContent");
        // The push payload is ContentData JSON. "GIF" selects the alarm tab and "SYSTEM" the
        // OliveCam tab, in any letter case. Other types, or a missing or empty extra, leave the
        // tab unchanged.
        if (pushContentString != null && !pushContentString.equals("")){
            PushNotificationData.ContentData contentData = JSON.parseObject(pushContentString, PushNotificationData.ContentData.class);

            if (contentData.getMessageType().equalsIgnoreCase("GIF")){
                // The values 0 and 2 match ALARM_TAB_INDEX and OLIVECAM_TAB_INDEX.
                mSelectedTabId = 0;
                ((AlarmMessageFragment)mFragmentArr.get(ALARM_TAB_INDEX)).notificationComeRefresh();
            }else if (contentData.getMessageType().equalsIgnoreCase("SYSTEM")){
                mSelectedTabId = 2;
                ((OliveCamMessageFragment)mFragmentArr.get(OLIVECAM_TAB_INDEX)).notificationComeRefresh();
            }
        }
    }

    private void initView(){
        mAlarmMessageHeaderItem = (RedPointButtonItem)findViewById(R.id.message_alarm_headerItem);
        mOfflineMessageHeaderItem = (RedPointButtonItem)findViewById(R.id.message_offline_headerItem);
        mOliveCamMessageHeaderItem = (RedPointButtonItem)findViewById(R.id.message_olivecam_headerItem);

        mFragmentArr = new ArrayList<>();
        mFragmentArr.add(ALARM_TAB_INDEX, new AlarmMessageFragment());
        mFragmentArr.add(OFFLINE_TAB_INDEX, new OfflineMessageFragment());
        mFragmentArr.add(OLIVECAM_TAB_INDEX, new OliveCamMessageFragment());

        mDeleteAllLinearLayout = (LinearLayout)findViewById(R.id.message_deleteAll);
        // The post runs after layout, when getHeight() returns the real height. Run directly here,
        // the height would still be 0 and the bar would not be pushed off screen.
        mDeleteAllLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                mDeleteAllLinearLayout.setTranslationY(mDeleteAllLinearLayout.getHeight());
            }
        });

        // Each header gets half of the screen width left after taking 36 dp. For example, at 1080
        // px and density 3: (1080 − 108)/2 = 486 px. The offline item's width is not changed here.
        int itemWidth = (int) (DeviceUtil.getScreenWidthPx(this)-36*DeviceUtil.getDensity(this))/2;
        LinearLayout.LayoutParams alarmLayoutParams = (LinearLayout.LayoutParams) mAlarmMessageHeaderItem.getLayoutParams();
        alarmLayoutParams.width = itemWidth;
        LinearLayout.LayoutParams olivecamLayoutParams = (LinearLayout.LayoutParams) mOliveCamMessageHeaderItem.getLayoutParams();
        olivecamLayoutParams.width = itemWidth;
    }

    private void addAllViewListener(){
        mAlarmMessageHeaderItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the fragment is not
                // replaced and no event is tracked. The offline tab sends no tracking event.
                if (mSelectedTabId != ALARM_TAB_INDEX){
                    switchFragment(ALARM_TAB_INDEX);

                    Map<String, String> trackProperty = new HashMap<>();
                    trackProperty.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("clickAlarmMessageTab", "message", trackProperty);
                }
            }
        });

        mOfflineMessageHeaderItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedTabId != OFFLINE_TAB_INDEX){
                    switchFragment(OFFLINE_TAB_INDEX);
                }
            }
        });

        mOliveCamMessageHeaderItem.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedTabId != OLIVECAM_TAB_INDEX){
                    switchFragment(OLIVECAM_TAB_INDEX);

                    Map<String, String> trackProperty = new HashMap<>();
                    trackProperty.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("clickSystemMessageTab", "message", trackProperty);
                }
            }
        });

        mDeleteAllLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only when the user confirms the dialog.
                showClearConfirmDialog(getResources().getString(R.string.message_alarm_clearDialogTitle));
            }
        });
    }

    public void setToolBarRightEditTextEnabled(boolean enabled){
        getCustomRightText().setEnabled(enabled);
    }

    /**
     * For the alarm and OliveCam tabs, this also calls RedPointManager with -1 whether the dot is
     * being shown or hidden. The offline tab only toggles its dot.
     */
    public void setShowRedPoint(int selectedTabId, boolean is){
        if (selectedTabId == ALARM_TAB_INDEX){
            mAlarmMessageHeaderItem.setShowRedPoint(is);

            RedPointManager.getInstance().updateAlarmMessageTime(-1);
        }else if (selectedTabId == OFFLINE_TAB_INDEX){
            mOfflineMessageHeaderItem.setShowRedPoint(is);

        }else if (selectedTabId == OLIVECAM_TAB_INDEX){
            mOliveCamMessageHeaderItem.setShowRedPoint(is);

            RedPointManager.getInstance().updateOlivecamMessageTime(-1);
        }
    }

    /**
     * The same fragment instances from mFragmentArr are reused on every switch. The offline case
     * leaves the alarm and OliveCam text colors as they were last set.
     */
    private void switchFragment(int targetId){
        mSelectedTabId = targetId;

        BaseMessageFragment targetFragment = mFragmentArr.get(targetId);

        switch (targetId){
            case ALARM_TAB_INDEX:
                showCustomRightText(true);
                mDeleteAllLinearLayout.setVisibility(View.VISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(true);
                mOfflineMessageHeaderItem.getButton().setSelected(false);
                mOliveCamMessageHeaderItem.getButton().setSelected(false);

                mAlarmMessageHeaderItem.setButtonTextColor(R.color.colorWhite);
                mOliveCamMessageHeaderItem.setButtonTextColor(R.color.color_999999);
                break;
            case OFFLINE_TAB_INDEX:
                showCustomRightText(false);
                mDeleteAllLinearLayout.setVisibility(View.INVISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(false);
                mOfflineMessageHeaderItem.getButton().setSelected(true);
                mOliveCamMessageHeaderItem.getButton().setSelected(false);
                break;
            case OLIVECAM_TAB_INDEX:
                showCustomRightText(false);
                mDeleteAllLinearLayout.setVisibility(View.INVISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(false);
                mOfflineMessageHeaderItem.getButton().setSelected(false);
                mOliveCamMessageHeaderItem.getButton().setSelected(true);

                mAlarmMessageHeaderItem.setButtonTextColor(R.color.color_999999);
                mOliveCamMessageHeaderItem.setButtonTextColor(R.color.colorWhite);
                break;
            default:
                showCustomRightText(true);
                mDeleteAllLinearLayout.setVisibility(View.VISIBLE);

                mAlarmMessageHeaderItem.getButton().setSelected(true);
                mOfflineMessageHeaderItem.getButton().setSelected(false);
                mOliveCamMessageHeaderItem.getButton().setSelected(false);
                break;
        }

        // replace removes whatever fragment was in the container. A plain commit throws if it runs
        // after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.message_container, targetFragment).commit();
    }

    private void showClearConfirmDialog(String message){
        NormalSelectDialog messageDialog = new NormalSelectDialog();
        messageDialog.setCancelId(R.string.cancel);
        messageDialog.setConfirmId(R.string.dialog_ok);
        messageDialog.setNormalSelectDialog(null, message, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                // The fragment deletes its messages and leaves edit mode first.
                // setNoAlarmMessageState then resets the toolbar and hides the bar.
                AlarmMessageFragment fragment = ((AlarmMessageFragment)mFragmentArr.get(ALARM_TAB_INDEX));
                fragment.deleteAll();
                fragment.setEditable(false);

                setNoAlarmMessageState();

                Map<String, String> trackProperty = new HashMap<>();
                trackProperty.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("confirmDeleteAllAlarmMessage", "message", trackProperty);
            }

            @Override
            public void OnNormalSelectCancel() {
            }
        });
        messageDialog.show(this, "confirmClearMessageDialog");
    }

    /**
     * Unlike the edit toggle, this hides the bar at once, with no animation, by moving it down by
     * its own height.
     */
    public void setNoAlarmMessageState(){
        setToolBarRightEditTextEnabled(false);
        setCustomRightText(R.string.edit);

        mDeleteAllLinearLayout.setTranslationY(mDeleteAllLinearLayout.getHeight());
    }

    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        checkNeedShowRedPoint(newData, oldData);
    }

    /**
     * A tab's dot is shown only when its new timestamp is strictly greater than the old one; equal
     * values hide it. The offline dot is not handled here.
     */
    private void checkNeedShowRedPoint(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData){
        if (newData.getAlarmMessageTime() > oldData.getAlarmMessageTime()){
            mAlarmMessageHeaderItem.setShowRedPoint(true);
        }else {
            mAlarmMessageHeaderItem.setShowRedPoint(false);
        }

        if (newData.getOliveCamMessageTime() > oldData.getOliveCamMessageTime()){
            mOliveCamMessageHeaderItem.setShowRedPoint(true);
        }else {
            mOliveCamMessageHeaderItem.setShowRedPoint(false);
        }
    }
}
