/*
 * Shows a guest's view of a shared camera's settings: its name, an offline notice and a
 * receive-alarm switch, plus actions to rename the camera and to remove the shared camera. A
 * single DeviceSettingInfoAction, created with the device id from the intent, loads the settings,
 * holds the local alarm value and pushes the settings back when the user leaves through back(). A
 * successful load fills the views via fillParams, and name changes reported by the action's
 * data-changed listener refresh the shortened title. Deleting asks for confirmation, posts
 * DeviceDeletedEvent and then closes the screens above the home tab.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingInfoAction;
import com.netease.camera.deviceSetting.datainfo.ConfigEntityData;
import com.netease.camera.deviceSetting.datainfo.DeviceSettingConfigTransferData;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.deviceSetting.event.DeviceDeletedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description : 贵宾查看设置主界面
 */
public class DeviceSettingGuestViewMainActivity extends BaseActivity {
    /**
     * 摄像机设备名称TextView
     */
    private TextView mCamNameTextView = null;
    /**
     * Made visible only when the loaded config reports onlineStatus -1.
     */
    private TextView mOfflineTextView = null;

    /**
     * 摄像机名称
     */
    private String mCamNamStr = null;
    /**
     * Display form of the name, cut to 9 chars plus "..." when the name is longer than 10 chars.
     */
    private String mCamNamShortCutStr = null;

    /**
     * DeviceSettingInfoAction,设备设置主界面上所有的动作都在该类里实现
     */
    private DeviceSettingInfoAction mDeviceSettingInfoAction = null;
    /**
     * 设备ID字符串
     */
    private String mDeviceIdStr = null;
    /**
     * The alarm row and its divider are shown only for online devices whose shareGif is non-null
     * and non-zero.
     */
    private SwitchButton mReceiveAlarmMessageSwitchButton = null;
    private View mReceiveAlarmMessageDividerView = null;
    private View mReceiveAlarmMessageRelativeLayout = null;


    /**
     * 启动本界面的入口
     *
     * @param context   上下文
     * @param deviceIdStr 设备ID
     */
    public static void startRecordActivity(Context context, String deviceIdStr) {
        Intent intent = new Intent(context, DeviceSettingGuestViewMainActivity.class);
        // The id travels under the key "mDeviceIdStr", which onCreate reads back.
        intent.putExtra("mDeviceIdStr", deviceIdStr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_setting_guest_view_main);
        setToolbarTitle(R.string.device_setting_main_activityname);
        mDeviceIdStr = getIntent().getStringExtra("mDeviceIdStr");
        // Created before loadParams and the listeners, all of which use it.
        mDeviceSettingInfoAction = new DeviceSettingInfoAction(mDeviceIdStr);
        // fillParams uses views that initView finds afterwards, so this order relies on the load
        // answering asynchronously.
        loadParams();
        initDatachangeListener();
        initView();
        initViewListener();
    }

    private void initView() {
        mCamNameTextView = (TextView) findViewById(R.id.device_setting_guest_view_name_textview);
        mOfflineTextView = (TextView) findViewById(R.id.device_setting_guest_view_offline_textview);
        mOfflineTextView.setVisibility(View.GONE);
        mReceiveAlarmMessageRelativeLayout = findViewById(R.id.device_setting_guest_view_alarm_on_off_relativelayout);
        mReceiveAlarmMessageDividerView = findViewById(R.id.device_setting_guest_view_alarm_on_off_dividerview);
        mReceiveAlarmMessageSwitchButton = (SwitchButton) findViewById(R.id.device_setting_guest_view_receive_alarm_message_switchbutton);
    }

    private void initViewListener() {
        mReceiveAlarmMessageSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only updates the action's local value as 1 or 0; asynUpdateDeviceSettingInfo in
                // back() sends it.
                mDeviceSettingInfoAction.setCurrentAlarmSwitch(checked ? 1 : 0);
            }
        });
    }

    /**
     * 监听参数修改
     */
    private void initDatachangeListener() {
        mDeviceSettingInfoAction.setDeviceSettingInfoListener(new DeviceSettingInfoAction.DeviceSettingInfoDataChangedListener() {
            @Override
            public void dataChanged(DeviceSettingInfoAction deviceSettingInfoData, ArrayList<String> arrayList) {
                // Keys are matched case-insensitively, and only "name" is handled; other keys are
                // ignored.
                for (String changedDataItem : arrayList) {
                    if (changedDataItem.equalsIgnoreCase("name")) {
                        mCamNamStr = deviceSettingInfoData.getName();
                        setCameName(mCamNamStr);
                    }
                }
            }
        });

    }

    public void setCameName(String mCamNamStr) {
        // The name must not be null. A name longer than 10 chars is cut, e.g. the 12-char
        // "ABCDEFGHIJKL" becomes "ABCDEFGHI...", while a 10-char name is shown whole.
        if (mCamNamStr.length() > 10) {
            mCamNamShortCutStr = mCamNamStr.substring(0, 9) + "...";
        } else {
            mCamNamShortCutStr = mCamNamStr;
        }
        mCamNameTextView.setText(mCamNamShortCutStr);
    }

    /**
     * 加载参数
     */
    private void loadParams() {
        // Shows the loading state until fillParams calls showContent, or until a failure shows a
        // tip.
        showLoading();
        mDeviceSettingInfoAction.asynloadDeviceSettingInfo(mDeviceIdStr,
                new CommonResponseListener<DeviceSettingConfigTransferData>() {
                    @Override
                    public void onSuccessListener(DeviceSettingConfigTransferData deviceSettingConfigTransferData) {
                        // Hands the loaded data to the action before the views are filled.
                        mDeviceSettingInfoAction.setInfo(deviceSettingConfigTransferData);
                        fillParams(deviceSettingConfigTransferData);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        // showContent is called only in fillParams, so on failure a tip with the
                        // mapped error message is shown instead of the content.
                        setTipMessage(ErrorProcessor.getErrorMsg(error));
                        showTip();
                    }
                });
    }

    /**
     * 填充参数
     */
    private void fillParams(DeviceSettingConfigTransferData deviceSettingConfigTransferData) {
        ConfigEntityData configEntityData = deviceSettingConfigTransferData.getConfig();
        // The shareGif check below runs afterwards and sets the alarm row visibility last; it
        // keeps the row hidden for offline devices.
        if (deviceSettingConfigTransferData.getConfig().getOnlineStatus() == -1) {
            mReceiveAlarmMessageRelativeLayout.setVisibility(View.GONE);
            mReceiveAlarmMessageDividerView.setVisibility(View.GONE);

            mOfflineTextView.setVisibility(View.VISIBLE);
        }
        setCameName(configEntityData.getName());
        // Checked only when alarmSwitch equals 1; any other value leaves the switch off.
        mReceiveAlarmMessageSwitchButton.setCheckedImmediately(configEntityData.getAlarmSwitch() == 1 ? true : false);

        // getShareGif is checked for null before the comparison, so a missing value hides the row
        // just as 0 does.
        if (configEntityData.getOnlineStatus() != -1 && configEntityData.getShareGif() != null && configEntityData.getShareGif() != 0) {
            mReceiveAlarmMessageRelativeLayout.setVisibility(View.VISIBLE);
            mReceiveAlarmMessageDividerView.setVisibility(View.VISIBLE);
        } else {
            mReceiveAlarmMessageRelativeLayout.setVisibility(View.GONE);
            mReceiveAlarmMessageDividerView.setVisibility(View.GONE);
        }
        showContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // back() may already have nulled the action, hence the check.
        if (mDeviceSettingInfoAction != null) {
            mDeviceSettingInfoAction.clearResource();
        }
    }

    /**
     * 删除设备
     */
    private void del() {
        // Shows the waiting state with no callback until the delete answers.
        showWaiting(null);
        mDeviceSettingInfoAction.asynDelSharedCamByGuest(mDeviceIdStr, new CommonResponseListener<SimpleResponseData>() {
            @Override
            public void onSuccessListener(SimpleResponseData responseData) {
                ToastUtil.showToast(DeviceSettingGuestViewMainActivity.this, getString(R.string.delsuccess), 200);
                // Posted with the device id right away, before the 200 ms delay.
                EventBus.getDefault().post(new DeviceDeletedEvent(mDeviceIdStr));

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // After 200 ms the waiting state ends, and TabHomeActivity's simple class
                        // name is passed to ActivityManager.finishAboveActivity.
                        dismissWaiting(null);
                        ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                    }
                }, 200);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissWaiting(null);
                ToastUtil.showToast(DeviceSettingGuestViewMainActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
            }
        });
    }

    /**
     * 点击删除按钮
     *
     * @param v 当前view
     */
    public void onClickForDel(View v) {
        // Confirming runs del() and then dismisses the dialog; cancelling only dismisses it.
        final NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setNormalSelectDialog(
                NormalSelectDialog.ID_NONE, R.string.device_setting_main_deltitle,
                R.string.device_setting_main_delyes, R.string.device_setting_main_delno,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        del();
                        dialog.dismiss();
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        dialog.dismiss();
                    }
                });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "del");//必须用commitAllowingStateLoss(),否则会报IllegalStateException
        transaction.commitAllowingStateLoss();
    }

    private void back() {
        // Tracks the exit with the ifOwner value on every call, even when the action is already
        // gone.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("exitSetting", "setting", map);
        if (mDeviceSettingInfoAction != null) {
            // Stops a pending load, then pushes the current settings, such as the alarm switch.
            // A failure is shown to the user. Nulling the action makes repeat calls a no-op.
            mDeviceSettingInfoAction.cancelLoadDeviceSettingInfo();
            mDeviceSettingInfoAction.asynUpdateDeviceSettingInfo(mDeviceIdStr,
                    new CommonResponseListener<SimpleResponseData>() {

                        @Override
                        public void onSuccessListener(SimpleResponseData responseData) {

                        }

                        @Override
                        public void onFailedListener(VolleyError error) {
                            // Uses the application context, which outlives this activity.
                            ToastUtil.showToast(getApplicationContext(), ErrorProcessor.getErrorMsg(error), 3000);
                        }
                    });
            mDeviceSettingInfoAction.clearResource();
            mDeviceSettingInfoAction = null;
        }
    }

    @Override
    public void onBackPressed(MenuItem item) {
        back();
        super.onBackPressed(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs back() before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击设备名称响应函数
     *
     * @param v 当前view
     */
    public void onClickForDeviceName(View v) {
        Intent intent = new Intent();
        // Sets the keys "name" and "deviceId", which DeviceSettingGuestDeviceNameActivity reads;
        // the name comes from the action.
        intent.putExtra("name", mDeviceSettingInfoAction.getName());
        intent.putExtra("deviceId", mDeviceIdStr);
        intent.setClass(this, DeviceSettingGuestDeviceNameActivity.class);
        startActivity(intent);
    }
}
