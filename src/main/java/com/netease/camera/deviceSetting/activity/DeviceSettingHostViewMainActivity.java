/*
 * Shows and edits the settings of one camera, identified by the deviceId extra. onCreate builds a
 * DeviceSettingInfoAction for that id, registers a change listener on it, binds the views and
 * starts an asynchronous load; on success the response is stored and fillParams fills texts,
 * switches and row visibility. Row clicks open selection dialogs or the timer, Wi-Fi, rename,
 * hardware and alarm-area screens, and each choice is written into the action object, whose
 * listener reports changed setting names so the matching view can be redrawn and a tracking event
 * sent. The adjust methods recompute which rows are enabled from the camera, alarm and upload
 * switch values, where 2 selects timed mode, and must be rerun after any of those change. Leaving
 * with back cancels a pending load, starts asynUpdateDeviceSettingInfo for this device and drops
 * the action object.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.buyRecord.actvity.BuyRecordActivty;
import com.netease.camera.cameraRelated.personalCamera.event.FlowSwitchChangeEvent;
import com.netease.camera.deviceSetting.action.DeviceSettingInfoAction;
import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;
import com.netease.camera.deviceSetting.datainfo.ConfigEntityData;
import com.netease.camera.deviceSetting.datainfo.DeviceSettingConfigTransferData;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.deviceSetting.datainfo.TimeClockData;
import com.netease.camera.deviceSetting.dialog.DeviceSettingDialogFragment;
import com.netease.camera.deviceSetting.event.DeviceDeletedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceSettingHostViewMainActivity extends BaseActivity {
    /**
     * Text views holding the description strings the action object returns for the current values;
     * initView binds them, fillParams fills them after the first load, and the change listener
     * rewrites the relevant one when the action reports a new value by name.
     */
    private TextView mCameraNameTextView;
    private TextView mCameraSwitchTextView;
    private TextView mAlarmSwitchTextView;
    private TextView mAlarmAreaSettingTextView;
    private TextView mAlarmSensitivityTextView;
    private TextView mCloudSwitchTextView;
    private TextView mSpeakerVolumeTextView;
    private TextView mExposureModeTextView;
    private TextView mNvmodelTextView;
    private TextView mClarityTextView;
    /**
     * Switches for the two-state settings; fillParams sets them with setCheckedImmediately from
     * integer values where 1 means on, and the change listener later sets them with setChecked
     * when the matching setting name is reported.
     */
    private SwitchButton mCameraAudioSwitch;
    private SwitchButton mRotationSwitch;
    private SwitchButton mCloudvideoSwitch;
    private SwitchButton mExceptionalarmSwitch;
    private SwitchButton mStatuslightSwitch;


    /**
     * Section header texts; the audio and video headers are hidden when the device reports it is
     * offline, while the advanced header is left as the layout defines it.
     */
    private TextView mAudioSettingTextView;
    private TextView mVedioSettingTextView;
    private TextView mAdvanceSettingTextView;
    /**
     * Container of the audio rows, shown when the id says the device has a microphone module or is
     * of the SC18_B category, and hidden otherwise.
     */
    private ViewGroup mAudioSettingViewGroup;

    /**
     * Offline notice, hidden in initView and made visible only by the offline branch at the end of
     * fillParams.
     */
    private View mOfflineTextView;
    /**
     * Setting rows. Most have a matching line_ divider that is shown and hidden together with the
     * row, so a change to a row's visibility usually needs the same change on its divider.
     */
    private View cell_camera;
    private RelativeLayout cell_camera_switch_timing;
    private View cell_cloudvideo;
    private View cell_cloudvideo_timing;
    private View cell_buycloud;
    private View cell_rotation;
    private View cell_alarm_switch;
    private View cell_alarm_sensitivity;
    private View cell_alarm_timing;
    private View cell_speaker_volume;
    private View cell_audio;
    private View cell_exposure_mode;
    private View cell_nvmodel;
    private View cell_hardware;
    private View cell_statuslight;
    private View cell_wifi_settings;
    private View cell_clarity;
    private View cell_offline_alert;
    private View cell_flow_cencus_switch_setting;
    private View cell_alarm_area_setting;


    /**
     * Divider views, one per row, toggled alongside their rows in fillParams.
     */
    private View line_camera;
    private View line_cloudvideo;
    private View line_cloudvideo_timing;
    private View line_buycloud;
    private View line_rotation;
    private View line_alarm_switch;
    private View line_alarm_sensitivity;
    private View line_alarm_timing;
    private View line_speaker_volume;
    private View line_audio;
    private View line_exposure_mode;
    private View line_wifi_settings;
    private View line_hardware;
    private View line_statuslight;
    private View line_nvmodel;
    private View line_clarity;
    private View line_offline_alert;
    private View line_flow_cencus;
    private View line_camera_switch_timing;
    private TextView mFlowTextView;

    private static final String INFO_KEY = "device_setting_info";

    /**
     * Request codes for the three uses of the shared timer screen; onActivityResult switches on
     * them to decide which schedule and which switch the returned list belongs to. The alarm-area
     * screen returns under a code defined in its own activity.
     */
    private static final int REQUEST_CODE_DEVICE_TIMER_SETTING = 0x65;
    private static final int REQUEST_CODE_ALARM_TIMER_SETTING = 0x66;
    private static final int REQUEST_CODE_CLOUD_TIMER_SETTING = 0x67;

    /**
     * Device id read from the deviceId extra; it keys the action object, the SWJCatagoryUtil
     * capability checks, the delete call and the buy, alarm-area, Wi-Fi, hardware and rename
     * screens.
     */
    private String mDeviceIdStr = null;
    /**
     * Snapshot string from the intent, only forwarded to the buy and alarm-area screens.
     */
    private String mDeviceSnapShot;

    /**
     * Holds the loaded configuration and the edits made on this screen. back() sets it to null
     * after starting the upload, which is why the load callback and onDestroy check for null; code
     * that can run after back() must not assume it exists.
     */
    private DeviceSettingInfoAction mDeviceSettingInfoAction;
    /**
     * Attribute map reused for tracking events; most handlers clear it and put only the ifOwner
     * value before sending, so attributes from one event do not carry into the next.
     */
    private Map<String, String> mAttrMap = new HashMap<>();

    /**
     * Full name from the last load, passed unshortened to the buy screen; the shortened form kept
     * in the next field is what the name text view shows.
     */
    private String mCamNameStr;
    private String mCamNamShortCutStr;

    /**
     * Switch values saved just before a timer screen is opened from a selection dialog, so
     * onActivityResult can restore them when the user returns with no enabled schedule entry. They
     * start at -1 and hold the value from the latest dialog-driven opening.
     */
    private int lastCamSwitch = -1;
    private int lastAlarmSwitch = -1;
    private int lastCloudSwitch = -1;
    /**
     * Read from the freeRecordUse extra with default 0; any non-zero value hides the buy-cloud row
     * and its divider in fillParams.
     */
    private int mFreeRecordUse;

    /**
     * Entry point for other screens: packs the id, snapshot and free-record flag under the same
     * keys onCreate reads back, and starts this activity from the given context.
     */
    public static void startRecordActivity(Context context, String itemId, String deviceSnapshot, int freeRecordUse) {
        Intent intent = new Intent(context, DeviceSettingHostViewMainActivity.class);
        intent.putExtra("deviceId", itemId);
        intent.putExtra("deviceSnapshot", deviceSnapshot);
        intent.putExtra("freeRecordUse", freeRecordUse);
        context.startActivity(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters: the action must exist before loadParams and initDateChangeListener use it,
     * and the ifOwner attribute is seeded before any tracking. loadParams is started before
     * initView, so fillParams, which reads the views initView binds, relies on the load result
     * arriving after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_setting_host_view_main);
        setToolbarTitle(R.string.device_setting_main_activityname);

        mDeviceIdStr = getIntent().getStringExtra("deviceId");
        mDeviceSnapShot = getIntent().getStringExtra("deviceSnapshot");

        mFreeRecordUse = getIntent().getIntExtra("freeRecordUse", 0);

        mDeviceSettingInfoAction = new DeviceSettingInfoAction(mDeviceIdStr);

        loadParams();
        initDateChangeListener();
        mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
        initView();
        initViewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * clearResource runs only while the action object is still held; once back() has nulled it
     * this step is skipped.
     */
    @Override
    protected void onDestroy() {
        if (mDeviceSettingInfoAction != null) {
            mDeviceSettingInfoAction.clearResource();
        }
        super.onDestroy();
    }

    /**
     * Binds every field that fillParams, the adjust methods and the listeners use; it must run
     * before any of them touches a view, or they would find null fields.
     */
    private void initView() {
        mCameraNameTextView = (TextView) findViewById(R.id.device_setting_main_camera_name_textview);
        mCameraSwitchTextView = (TextView) findViewById(R.id.device_setting_main_camera_switch_state_textview);
        mAlarmSwitchTextView = (TextView) findViewById(R.id.device_setting_main_alarm_on_off_textview);
        mAlarmAreaSettingTextView = (TextView) findViewById(R.id.device_setting_main_alarm_setting_state);
        mAlarmSensitivityTextView = (TextView) findViewById(R.id.device_setting_main_sensitivity_status_textview);
        mCloudSwitchTextView = (TextView) findViewById(R.id.device_setting_main_cloudvideo_on_off_textview);
        mCloudvideoSwitch = (SwitchButton) findViewById(R.id.device_setting_main_cloudvideo_switch);


        cell_camera = findViewById(R.id.device_setting_main_camera_switch_relativelayout);
        cell_camera_switch_timing = (RelativeLayout) findViewById(R.id.device_setting_main_camera_timing_relativelayout);
        cell_cloudvideo = findViewById(R.id.device_setting_main_cloudvideo_relativelayout);
        cell_cloudvideo_timing = findViewById(R.id.device_setting_main_cloudvideo_timing_relativelayout);
        cell_buycloud = findViewById(R.id.device_setting_main_buycloud_relativelayout);
        cell_alarm_switch = findViewById(R.id.device_setting_main_alarm_on_off_relativelayout);
        cell_flow_cencus_switch_setting = findViewById(R.id.device_setting_main_flow_census_relativelayout);
        cell_alarm_timing = findViewById(R.id.device_setting_main_alarm_timing_relativelayout);
        cell_alarm_sensitivity = findViewById(R.id.device_setting_main_alarm_sensitivity_relativelayout);
        cell_alarm_area_setting = findViewById(R.id.device_setting_alarm_area_relativelayout);
        mAudioSettingViewGroup = (ViewGroup) findViewById(R.id.device_setting_audio_layout);
        mSpeakerVolumeTextView = (TextView) findViewById(R.id.device_setting_main_speaker_volume_state_textview);
        cell_audio = findViewById(R.id.device_setting_main_audio_onoff_relativelayout);
        cell_speaker_volume = findViewById(R.id.device_setting_main_speaker_volume_relativelayout);
        mExposureModeTextView = (TextView) findViewById(R.id.device_setting_main_exposure_mode_status_textview);
        mNvmodelTextView = (TextView) findViewById(R.id.device_setting_main_nightvisionmodel_status_textview);
        mClarityTextView = (TextView) findViewById(R.id.device_setting_main_clarity_status_textview);
        mCameraAudioSwitch = (SwitchButton) findViewById(R.id.device_setting_main_audio_switch);
        mRotationSwitch = (SwitchButton) findViewById(R.id.device_setting_main_rotation_switch);
        cell_rotation = findViewById(R.id.device_setting_main_rotation_relativelayout);
        cell_nvmodel = findViewById(R.id.device_setting_main_nightversionmodel_relativelayout);
        cell_clarity = findViewById(R.id.device_setting_main_clarity_relativelayout);
        cell_exposure_mode = findViewById(R.id.device_setting_main_exposure_mode_relativelayout);
        mExceptionalarmSwitch = (SwitchButton) findViewById(R.id.device_setting_main_exception_alarm_switch);
        mFlowTextView = (TextView) findViewById(R.id.device_setting_main_flow_switch_state_textview);


        mStatuslightSwitch = (SwitchButton) findViewById(R.id.device_setting_main_statuslight_switch);
        cell_offline_alert = findViewById(R.id.device_setting_main_exception_alarm_relativelayout);
        cell_statuslight = findViewById(R.id.device_setting_main_statuslight_relativelayout);
        cell_hardware = findViewById(R.id.device_setting_main_hardware_info_relativelayout);
        cell_wifi_settings = findViewById(R.id.device_setting_main_wifi_settings_relativelayout);

        mOfflineTextView = findViewById(R.id.device_setting_main_offline_textview);

        // The notice starts hidden; only an offline result in fillParams shows it.
        mOfflineTextView.setVisibility(View.GONE);


        //line
        line_audio = findViewById(R.id.device_setting_main_line_audio);
        line_camera = findViewById(R.id.device_setting_main_line_camera);
        line_cloudvideo = findViewById(R.id.device_setting_main_line_cloudvideo);
        line_cloudvideo_timing = findViewById(R.id.device_setting_main_line_cloudvideo_timing);
        line_buycloud = findViewById(R.id.device_setting_main_line_buycloud);
        line_hardware = findViewById(R.id.device_setting_main_line_hardware);
        line_nvmodel = findViewById(R.id.device_setting_main_line_nvmodel);
        line_clarity = findViewById(R.id.device_setting_main_line_clarity);
        line_rotation = findViewById(R.id.device_setting_main_line_rotation);
        line_statuslight = findViewById(R.id.device_setting_main_line_statuslight);
        line_camera_switch_timing = findViewById(R.id.device_setting_main_line_onoff_timing_setting);
        line_alarm_switch = findViewById(R.id.device_setting_main_line_alerm_on_off);
        line_alarm_sensitivity = findViewById(R.id.device_setting_main_line_alarm_sensitivity);
        line_alarm_timing = findViewById(R.id.device_setting_main_line_alerm_timing);
        line_speaker_volume = findViewById(R.id.device_setting_main_line_speaker_volume_setting);
        line_exposure_mode = findViewById(R.id.device_setting_main_line_exposure_mode);
        line_wifi_settings = findViewById(R.id.device_setting_main_line_wifi_settings);
        line_offline_alert = findViewById(R.id.device_setting_main_line_exception_alarm);
        line_flow_cencus = findViewById(R.id.device_setting_main_line_flow_cencus);

        mAudioSettingTextView = (TextView) findViewById(R.id.device_setting_main_audio_menu);
        mVedioSettingTextView = (TextView) findViewById(R.id.device_setting_main_vedio_menu);
        mAdvanceSettingTextView = (TextView) findViewById(R.id.device_setting_main_advance_menu);


        // The alarm-area state text starts hidden; later setText calls in fillParams, the change
        // listener and onActivityResult change its text but not its visibility.
        mAlarmAreaSettingTextView.setVisibility(View.GONE);

    }

    /**
     * Shows the loading state and requests the settings for this device. On success the response
     * is stored in the action object and the screen is filled; on failure the error message
     * becomes the tip text and the tip is shown, with no retry started from here.
     */
    private void loadParams() {
        showLoading();

        mDeviceSettingInfoAction.asynloadDeviceSettingInfo(mDeviceIdStr,
                new CommonResponseListener<DeviceSettingConfigTransferData>() {
                    @Override
                    public void onSuccessListener(DeviceSettingConfigTransferData response) {
                        // back() may have dropped the action object while the request was pending;
                        // in that case the response is ignored instead of filling a screen that is
                        // being left.
                        if (mDeviceSettingInfoAction != null) {
                            mDeviceSettingInfoAction.setInfo(response);
                            fillParams();
                        }
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        setTipMessage(ErrorProcessor.getErrorMsg(error));
                        showTip();
                    }
                });

    }


    /**
     * Fills every value view from the stored response, then sets row enabled states through the
     * adjust methods and row visibility through the blocks below. The visibility blocks run in
     * order and later ones override earlier ones, so their order defines the result; the offline
     * block runs last and wins over the others.
     */
    private void fillParams() {
        //        如果是有免费录制时间的用户，不显示购买云服务的代码
        if (mFreeRecordUse != 0) {
            cell_buycloud.setVisibility(View.GONE);
            line_buycloud.setVisibility(View.GONE);

        }

        // Requires setInfo to have stored a response; the capability checks below read this config
        // object.
        ConfigEntityData configEntityData = mDeviceSettingInfoAction.getmDeviceSettingConfigTransferData().getConfig();


        mCamNameStr = mDeviceSettingInfoAction.getName();
        // setCameName calls length() on the name, so the loaded name must not be null.
        setCameName(mCamNameStr);

        mClarityTextView.setText(mDeviceSettingInfoAction.getCurrentClearityDesc());
        // Settings arrive as integers; each switch treats 1 as on and any other value as off.
        mCameraAudioSwitch.setCheckedImmediately(mDeviceSettingInfoAction.getAudioSwitch() == 1);
        mRotationSwitch.setCheckedImmediately(mDeviceSettingInfoAction.getRotateSwitch() == 1);
        mStatuslightSwitch.setCheckedImmediately(mDeviceSettingInfoAction.getLightSwitch() == 1);
        mNvmodelTextView.setText(mDeviceSettingInfoAction.getCurrentNightVisionDesc());
        mCloudvideoSwitch.setCheckedImmediately(mDeviceSettingInfoAction.getUploadSwitch() == 1);
        mExceptionalarmSwitch.setCheckedImmediately(mDeviceSettingInfoAction.getIsRemind() == 1);


        // The cloud-video switch can be toggled only when getCanOpenRecord returns 0; any other
        // value leaves it shown but disabled.
        mCloudvideoSwitch.setEnabled(mDeviceSettingInfoAction.getCanOpenRecord() == 0);

        mCameraSwitchTextView.setText(mDeviceSettingInfoAction.getCurrentDeviceSwitchDesc());

        mAlarmSwitchTextView.setText(mDeviceSettingInfoAction.getCurrentAlarmSwitchDesc());
        mAlarmAreaSettingTextView.setText(mDeviceSettingInfoAction.getCurrentAlarmAreaSettingDesc());
        mAlarmSensitivityTextView.setText(mDeviceSettingInfoAction.getCurrentAlarmSensitivityDesc());

        mSpeakerVolumeTextView.setText(mDeviceSettingInfoAction.getCurrentSpeakerVolumeDesc());
        mExposureModeTextView.setText(mDeviceSettingInfoAction.getCurrentExposureModeDesc());

        mCloudSwitchTextView.setText(mDeviceSettingInfoAction.getCurrentUploadSwitchDesc());

        mFlowTextView.setText(mDeviceSettingInfoAction.getFlowSwitchSwitchDesc());

//       处理时间控制
        adjustOnOffTimingStatus();
        // These calls and the one above change only the enabled state, not visibility, so a
        // disabled row can still be shown and a hidden row can still be enabled.
        adjustCloudVedioStatus();
        adjustGIFAlarmStatus();
        adjustAlarmTimingStatus();
        adjustAlarmSensitivityStatus();
        adjustAlarmAreaSettingStatus();
        adjustCloudstatus();
        adjustFlowCensusSettingStatus();



        //设备有告警区域模块的时候才显示,否则隐藏
        if (configEntityData.getAlarmArea()) {
            cell_alarm_area_setting.setVisibility(View.VISIBLE);
        } else {
            cell_alarm_area_setting.setVisibility(View.GONE);
        }

//        流量统计开关的显示和隐藏
        if (configEntityData.getFlowSwitch() == -1) {
            // A flow switch value of -1 marks a device without flow counting, so the row and its
            // divider are removed; any other value shows them.
            cell_flow_cencus_switch_setting.setVisibility(View.GONE);
            line_flow_cencus.setVisibility(View.GONE);
        } else {
            cell_flow_cencus_switch_setting.setVisibility(View.VISIBLE);
            line_flow_cencus.setVisibility(View.VISIBLE);
        }


//        设定云录制时间段的显示和隐藏
        if (configEntityData.getCanScheduleRecord() == 1) {
            // canScheduleRecord equal to 1 is the same flag that gives the cloud dialog its
            // schedule-capable item list in onClickForSetCloudSWitch; any other value hides the
            // cloud timing row and divider.
            cell_cloudvideo_timing.setVisibility(View.VISIBLE);
            line_cloudvideo_timing.setVisibility(View.VISIBLE);
        } else {
            cell_cloudvideo_timing.setVisibility(View.GONE);
            line_cloudvideo_timing.setVisibility(View.GONE);
        }

//        夜间模式显示和隐藏
        if (mDeviceSettingInfoAction.getCurrentNightVisionDesc().equals("notshow")) {
            // The description string doubles as a flag: when the action returns the literal
            // "notshow" the night-vision row and divider are hidden.
            cell_nvmodel.setVisibility(View.GONE);
            line_nvmodel.setVisibility(View.GONE);
        } else {
            cell_nvmodel.setVisibility(View.VISIBLE);
            cell_nvmodel.setVisibility(View.VISIBLE);
        }

//        扬声器音量设置显示和隐藏
        if (configEntityData.getVolume() == null) {
            // The speaker row is decided up to four times: here by the config volume, then by the
            // microphone check, the SC18_B check and the offline check. Example: volume null,
            // device with a microphone module, not SC18_B, online: hidden here, shown again by the
            // microphone block, so the row ends up visible.
            cell_speaker_volume.setVisibility(View.GONE);
            line_speaker_volume.setVisibility(View.GONE);
        } else {
            cell_speaker_volume.setVisibility(View.VISIBLE);
            line_speaker_volume.setVisibility(View.VISIBLE);
        }

//        曝光模式的显示和隐藏
        if (configEntityData.getExposure() == null) {
            // A null exposure config hides the row; only the offline block below changes it again.
            cell_exposure_mode.setVisibility(View.GONE);
            line_exposure_mode.setVisibility(View.GONE);
        } else {
            cell_exposure_mode.setVisibility(View.VISIBLE);
            line_exposure_mode.setVisibility(View.VISIBLE);
        }

//        配置WiFi的显示和隐藏
        if (!SWJCatagoryUtil.hasWifiModule(mDeviceIdStr)) {
            // Wi-Fi support is decided from the device id alone, not from the loaded config; the
            // offline block can still hide the row.
            cell_wifi_settings.setVisibility(View.GONE);
            line_wifi_settings.setVisibility(View.GONE);
        } else {
            cell_wifi_settings.setVisibility(View.VISIBLE);
            line_wifi_settings.setVisibility(View.VISIBLE);
        }


        //根据当前设备是否有麦克风，来显示和隐藏音频设置模块
        if (SWJCatagoryUtil.hasMicroPhoneModule(mDeviceIdStr)) {
            // A microphone module shows the whole audio group and forces the speaker row visible,
            // overriding a null volume config from the earlier block.
            mAudioSettingViewGroup.setVisibility(View.VISIBLE);
            cell_speaker_volume.setVisibility(View.VISIBLE);
            line_speaker_volume.setVisibility(View.VISIBLE);
        } else {
            mAudioSettingViewGroup.setVisibility(View.GONE);
        }

        //SC18B 显示音频设置，但隐藏音量调节
        if (SWJCatagoryUtil.getCatagory(mDeviceIdStr).equals(SWJCatagoryUtil.SWJCatagory.SC18_B)) {
            // Runs after the microphone check, so for SC18_B devices the audio group is shown and
            // the speaker row hidden whatever the two previous blocks decided.
            mAudioSettingViewGroup.setVisibility(View.VISIBLE);
            cell_speaker_volume.setVisibility(View.GONE);
            line_speaker_volume.setVisibility(View.GONE);
        }

//        显示隐藏状态灯
        if (SWJCatagoryUtil.isDeviceSWJ(mDeviceIdStr)) {
            //是网络机
            cell_statuslight.setVisibility(View.GONE);
            line_statuslight.setVisibility(View.GONE);
        } else {
            // 非网络机
            cell_statuslight.setVisibility(View.VISIBLE);
            line_statuslight.setVisibility(View.VISIBLE);
        }


        //        设备不在线的时候隐藏大部分设置项
        if (-1 == configEntityData.getOnlineStatus()) {
            // An online status of -1 hides nearly all rows and the audio and video headers and
            // shows the offline notice. Rows not listed here, such as hardware info, and the
            // advanced header keep the visibility set above.
            mAudioSettingTextView.setVisibility(View.GONE);
            mVedioSettingTextView.setVisibility(View.GONE);
            cell_camera_switch_timing.setVisibility(View.GONE);
            line_camera_switch_timing.setVisibility(View.GONE);
            cell_offline_alert.setVisibility(View.GONE);
            line_offline_alert.setVisibility(View.GONE);
            cell_wifi_settings.setVisibility(View.GONE);
            line_wifi_settings.setVisibility(View.GONE);
            cell_alarm_switch.setVisibility(View.GONE);
            line_alarm_switch.setVisibility(View.GONE);
            cell_alarm_sensitivity.setVisibility(View.GONE);
            line_alarm_sensitivity.setVisibility(View.GONE);
            cell_alarm_timing.setVisibility(View.GONE);
            line_alarm_timing.setVisibility(View.GONE);
            cell_speaker_volume.setVisibility(View.GONE);
            line_speaker_volume.setVisibility(View.GONE);
            cell_exposure_mode.setVisibility(View.GONE);
            line_exposure_mode.setVisibility(View.GONE);
            cell_audio.setVisibility(View.GONE);
            line_audio.setVisibility(View.GONE);
            cell_camera.setVisibility(View.GONE);
            line_camera.setVisibility(View.GONE);
            cell_cloudvideo.setVisibility(View.GONE);
            line_cloudvideo.setVisibility(View.GONE);
            cell_cloudvideo_timing.setVisibility(View.GONE);
            line_cloudvideo_timing.setVisibility(View.GONE);
            cell_buycloud.setVisibility(View.GONE);
            line_buycloud.setVisibility(View.GONE);
            cell_nvmodel.setVisibility(View.GONE);
            line_nvmodel.setVisibility(View.GONE);
            cell_clarity.setVisibility(View.GONE);
            line_clarity.setVisibility(View.GONE);
            cell_rotation.setVisibility(View.GONE);
            line_rotation.setVisibility(View.GONE);
            cell_statuslight.setVisibility(View.GONE);
            line_statuslight.setVisibility(View.GONE);
            mOfflineTextView.setVisibility(View.VISIBLE);
            cell_flow_cencus_switch_setting.setVisibility(View.GONE);
            cell_alarm_area_setting.setVisibility(View.GONE);
        }

        // Switches from the loading state to the content; it is reached only from the success path
        // of loadParams.
        showContent();
    }


    /**
     * Sets the enabled flag on the view and, depth first, on every descendant, so a disabled row
     * also disables its switches and texts; a view that is not a group just gets its own flag.
     */
    private void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * The camera on/off timing row is usable only in timed mode (device switch 2); modes 0 and 1
     * disable it, and any other value leaves its state as it was.
     */
    private void adjustOnOffTimingStatus() {
        switch (mDeviceSettingInfoAction.getCurrentDeviceSwitch()) {
            case 0:
                setViewAndChildrenEnabled(cell_camera_switch_timing, false);

                break;
            case 1:
                setViewAndChildrenEnabled(cell_camera_switch_timing, false);
                break;
            case 2:
                setViewAndChildrenEnabled(cell_camera_switch_timing, true);
                break;
        }

    }

    /**
     * Cloud video is disabled while the camera switch is 0 and enabled for 1 and 2; other values
     * leave it unchanged.
     */
    private void adjustCloudVedioStatus() {
        switch (mDeviceSettingInfoAction.getCurrentDeviceSwitch()) {
            case 0:
                setViewAndChildrenEnabled(cell_cloudvideo, false);
                break;
            case 1:
                setViewAndChildrenEnabled(cell_cloudvideo, true);
                break;
            case 2:
                setViewAndChildrenEnabled(cell_cloudvideo, true);
                break;
        }
    }

    /**
     * The alarm switch row follows the camera switch: disabled for 0, enabled for 1 and 2,
     * unchanged for other values.
     */
    private void adjustGIFAlarmStatus() {
        if (mDeviceSettingInfoAction.getCurrentDeviceSwitch() == 0) {
            setViewAndChildrenEnabled(cell_alarm_switch, false);
        } else {
            switch (mDeviceSettingInfoAction.getCurrentDeviceSwitch()) {
                case 0:
                    setViewAndChildrenEnabled(cell_alarm_switch, false);
                    break;
                case 1:
                    setViewAndChildrenEnabled(cell_alarm_switch, true);
                    break;
                case 2:
                    setViewAndChildrenEnabled(cell_alarm_switch, true);
                    break;
            }

        }
    }

    /**
     * Alarm timing needs two conditions: camera switch not 0 and alarm switch 2. Example: camera 2
     * with alarm 1 gives disabled; camera 1 with alarm 2 gives enabled; camera 0 disables it
     * whatever the alarm value.
     */
    private void adjustAlarmTimingStatus() {
        if (mDeviceSettingInfoAction.getCurrentDeviceSwitch() == 0) {
            setViewAndChildrenEnabled(cell_alarm_timing, false);
        } else {
            switch (mDeviceSettingInfoAction.getCurrentAlarmSwitch()) {
                case 0:
                    setViewAndChildrenEnabled(cell_alarm_timing, false);
                    break;
                case 1:
                    setViewAndChildrenEnabled(cell_alarm_timing, false);
                    break;
                case 2:
                    setViewAndChildrenEnabled(cell_alarm_timing, true);
                    break;
            }

        }
    }

    /**
     * Sensitivity is editable when the camera switch is not 0 and the alarm switch is 1 or 2;
     * alarm 0 disables it, and other alarm values leave it unchanged.
     */
    private void adjustAlarmSensitivityStatus() {
        if (mDeviceSettingInfoAction.getCurrentDeviceSwitch() == 0) {
            setViewAndChildrenEnabled(cell_alarm_sensitivity, false);
        } else {
            switch (mDeviceSettingInfoAction.getCurrentAlarmSwitch()) {
                case 0:
                    setViewAndChildrenEnabled(cell_alarm_sensitivity, false);
                    break;
                case 1:
                    setViewAndChildrenEnabled(cell_alarm_sensitivity, true);
                    break;
                case 2:
                    setViewAndChildrenEnabled(cell_alarm_sensitivity, true);
                    break;
            }
        }
    }

    /**
     * Same rule as sensitivity, with cases 1 and 2 sharing one branch: camera not 0 and alarm 1 or
     * 2 enables the area row.
     */
    private void adjustAlarmAreaSettingStatus() {
        if (mDeviceSettingInfoAction.getCurrentDeviceSwitch() == 0) {
            setViewAndChildrenEnabled(cell_alarm_area_setting, false);
        } else {
            switch (mDeviceSettingInfoAction.getCurrentAlarmSwitch()) {
                case 0:
                    setViewAndChildrenEnabled(cell_alarm_area_setting, false);
                    break;
                case 1:
                case 2:
                    setViewAndChildrenEnabled(cell_alarm_area_setting, true);
                    break;
            }

        }
    }


    /**
     * Flow counting is editable whenever the camera switch is not 0; unlike the other adjust
     * methods this one sets a state for every value.
     */
    private void adjustFlowCensusSettingStatus() {
        setViewAndChildrenEnabled(cell_flow_cencus_switch_setting,
                mDeviceSettingInfoAction.getCurrentDeviceSwitch() == 0 ? false : true);
    }

    /**
     * The audio, rotation, status-light and exception-alarm switches write 1 when checked and 0
     * when unchecked straight into the action object, without a dialog or a confirmation step.
     */
    private void initViewListener() {

        mCameraAudioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDeviceSettingInfoAction.setAudioSwitch(isChecked ? 1 : 0);
            }
        });

        mRotationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDeviceSettingInfoAction.setRotateSwitch(isChecked ? 1 : 0);
            }
        });

        mStatuslightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDeviceSettingInfoAction.setLightSwitch(isChecked ? 1 : 0);
            }
        });

        mCloudvideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        mExceptionalarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDeviceSettingInfoAction.setIsRemind(isChecked ? 1 : 0);
            }
        });
    }

    /**
     * Builds the listener the action object calls with the names of changed settings. Names are
     * matched case-insensitively and handled one by one, so a single call can update several
     * views, and unknown names are skipped. Most branches reset the tracking map, send an event
     * for the new value, then refresh the matching view.
     */
    private void initDateChangeListener() {
        DeviceSettingInfoAction.DeviceSettingInfoDataChangedListener deviceSettingInfoDataChangedListener =
                new DeviceSettingInfoAction.DeviceSettingInfoDataChangedListener() {
                    @Override
                    public void dataChanged(DeviceSettingInfoAction deviceSettingInfoAction, ArrayList<String> changedNames) {
                        for (String changedName : changedNames) {
                            // The name branch sends no tracking event; it only redraws the
                            // shortened name.
                            if (changedName.equalsIgnoreCase("name")) {
                                setCameName(deviceSettingInfoAction.getName());
                            } else if (changedName.equalsIgnoreCase("clarity")) {
                                // 打点，清晰度
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                // Clarity 0, 1 and 2 map to the fluent, standard and high events;
                                // other values send nothing, but the text is still refreshed.
                                if (deviceSettingInfoAction.getCurrentClearity() == 0) {
                                    trackEventWithOpenIDAndTime("fluentDefinition", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentClearity() == 1) {
                                    trackEventWithOpenIDAndTime("standardDefinition", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentClearity() == 2) {
                                    trackEventWithOpenIDAndTime("highDefinition", "setting", mAttrMap);
                                }

                                mClarityTextView.setText(deviceSettingInfoAction.getCurrentClearityDesc());

                            } else if (changedName.equalsIgnoreCase("rotateSwitch")) {
                                // 打点 图像旋转
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getRotateSwitch() == 0) {
                                    trackEventWithOpenIDAndTime("closeRotatingPicture", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getRotateSwitch() == 1) {
                                    trackEventWithOpenIDAndTime("openRotatingPicture", "setting", mAttrMap);
                                }

                                // Switch states are reset from the action's value, so the view
                                // shows what the action holds rather than the last tap.
                                mRotationSwitch.setChecked(deviceSettingInfoAction.getRotateSwitch() == 1);
                            } else if (changedName.equalsIgnoreCase("lightSwitch")) {
                                // 打点 状态灯
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getLightSwitch() == 0) {
                                    trackEventWithOpenIDAndTime("closeLight", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getLightSwitch() == 1) {
                                    trackEventWithOpenIDAndTime("openLight", "setting", mAttrMap);
                                }
                                mStatuslightSwitch.setChecked(deviceSettingInfoAction.getLightSwitch() == 1);

                            } else if (changedName.equalsIgnoreCase("uploadSwitch")) {
                                // 打点 录像，比如有没有定时模式
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                // Upload values 0, 1 and 2 map to the close, open and timed
                                // events. Only 1 checks the switch, so timed mode shows an
                                // unchecked switch with the timed description beside it.
                                if (deviceSettingInfoAction.getUploadSwitch() == 0) {
                                    trackEventWithOpenIDAndTime("closeCloudVideo", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getUploadSwitch() == 1) {
                                    trackEventWithOpenIDAndTime("openCloudVideo", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getUploadSwitch() == 2) {
                                    trackEventWithOpenIDAndTime("TimingCloudVideo", "setting", mAttrMap);
                                }
                                mCloudvideoSwitch.setChecked(deviceSettingInfoAction.getUploadSwitch() == 1);

                                mCloudSwitchTextView.setText(deviceSettingInfoAction.getCurrentUploadSwitchDesc());

                            } else if (changedName.equalsIgnoreCase("nightVisionSwitch")) {
                                // 打点 夜视
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                // Night vision 0 is tracked as off, 1 as automatic and 2 as on;
                                // the description text is the only view updated.
                                if (deviceSettingInfoAction.getCurrentNightVision() == 0) {
                                    trackEventWithOpenIDAndTime("closeNightVisionMode", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentNightVision() == 1) {
                                    trackEventWithOpenIDAndTime("automaticNightVisionMode", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentNightVision() == 2) {
                                    trackEventWithOpenIDAndTime("openNightVisionMode", "setting", mAttrMap);
                                }

                                mNvmodelTextView.setText(deviceSettingInfoAction.getCurrentNightVisionDesc());

                            } else if (changedName.equalsIgnoreCase("audioSwitch")) {
                                // 打点 音频
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getAudioSwitch() == 0) {
                                    trackEventWithOpenIDAndTime("closeAudio", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getAudioSwitch() == 1) {
                                    trackEventWithOpenIDAndTime("openAudio", "setting", mAttrMap);
                                }
                                mCameraAudioSwitch.setChecked(deviceSettingInfoAction.getAudioSwitch() == 1);

                            } else if (changedName.equalsIgnoreCase("deviceSwitch")) {
                                // 打点 摄像头打开，有没有定时模式
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                // Camera values 0, 1 and 2 map to the close, open and timed
                                // events.
                                if (deviceSettingInfoAction.getCurrentDeviceSwitch() == 0) {
                                    trackEventWithOpenIDAndTime("closeCamera", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentDeviceSwitch() == 1) {
                                    trackEventWithOpenIDAndTime("openCamera", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentDeviceSwitch() == 2) {
                                    trackEventWithOpenIDAndTime("timingCamera", "setting", mAttrMap);
                                }
                                // Only the text and the area row are refreshed here; the other
                                // camera-dependent rows are re-evaluated by the dialog and
                                // timer-result handlers that set this value.
                                mCameraSwitchTextView.setText(deviceSettingInfoAction.getCurrentDeviceSwitchDesc());

                                //摄像头开关切换后更新告警区域的可用与否
                                adjustAlarmAreaSettingStatus();

                            } else if (changedName.equalsIgnoreCase("alarmSwitch")) {
                                // 打点 告警模式开关
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getCurrentAlarmSwitch() == 0) {
                                    trackEventWithOpenIDAndTime("closeGIFAlarm", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentAlarmSwitch() == 1) {
                                    trackEventWithOpenIDAndTime("openGIFAlarm", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentAlarmSwitch() == 2) {
                                    trackEventWithOpenIDAndTime("timingGIFAlarm", "setting", mAttrMap);
                                }
                                mAlarmSwitchTextView.setText(deviceSettingInfoAction.getCurrentAlarmSwitchDesc());

                            } else if (changedName.equalsIgnoreCase("alarmSensitivity")) {
                                // 打点 告警模式灵敏度
                                if (deviceSettingInfoAction.getCurrentAlarmSensitivity() == 0) {
                                    // Sensitivity index 0 maps to the high event, 1 to the middle
                                    // one and 2 to the low one.
                                    trackEventWithOpenIDAndTime("AlarmSetHigh", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentAlarmSensitivity() == 1) {
                                    trackEventWithOpenIDAndTime("AlarmSetMid", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentAlarmSensitivity() == 2) {
                                    trackEventWithOpenIDAndTime("AlarmSetLow", "setting", mAttrMap);
                                }
                                mAlarmSensitivityTextView.setText(deviceSettingInfoAction.getCurrentAlarmSensitivityDesc());

                            } else if (changedName.equalsIgnoreCase("speakerVolume")) {
                                // 打点 音箱音量
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getCurrentSpeakerVolume() == 0) {
                                    // Speaker volume uses the same order: index 0 is tracked as
                                    // high and 2 as low.
                                    trackEventWithOpenIDAndTime("highSpeakerVolume", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentSpeakerVolume() == 1) {
                                    trackEventWithOpenIDAndTime("middleSpeakerVolume", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentSpeakerVolume() == 2) {
                                    trackEventWithOpenIDAndTime("lowSpeakerVolume", "setting", mAttrMap);
                                }

                                mSpeakerVolumeTextView.setText(deviceSettingInfoAction.getCurrentSpeakerVolumeDesc());

                            } else if (changedName.equalsIgnoreCase("exposureMode")) {
                                // 打点 曝光
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getCurrentExposureMode() == 0) {
                                    trackEventWithOpenIDAndTime("automaticExposure", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentExposureMode() == 1) {
                                    trackEventWithOpenIDAndTime("brightExposure", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getCurrentExposureMode() == 2) {
                                    trackEventWithOpenIDAndTime("darkExposure", "setting", mAttrMap);
                                }

                                mExposureModeTextView.setText(deviceSettingInfoAction.getCurrentExposureModeDesc());

                            } else if (changedName.equalsIgnoreCase("remindSwitch")) {
                                // The exception-alarm switch is only synced back from the action;
                                // no tracking event is sent for it.
                                mExceptionalarmSwitch.setChecked(deviceSettingInfoAction.getIsRemind() == 1);
                            } else if (changedName.equalsIgnoreCase("alarmAreaChange")) {
                                // Area changes only refresh the summary text, which stays hidden
                                // from initView onward.
                                mAlarmAreaSettingTextView.setText(mDeviceSettingInfoAction.getCurrentAlarmAreaSettingDesc());
                            } else if (changedName.equalsIgnoreCase("flowSwitchChange")) {
                                // 打点 流量统计
                                mAttrMap.clear();
                                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                                if (deviceSettingInfoAction.getIsFlowCensusOpen() == 0) {
                                    trackEventWithOpenIDAndTime("closeCount", "setting", mAttrMap);
                                } else if (deviceSettingInfoAction.getIsFlowCensusOpen() == 1) {
                                    trackEventWithOpenIDAndTime("openCount", "setting", mAttrMap);
                                }

                                // After the text update, the new flow value is posted on the
                                // default EventBus together with the device id, so any subscriber
                                // can follow the change; intValue() unboxes the Integer the action
                                // returns.
                                mFlowTextView.setText(mDeviceSettingInfoAction.getFlowSwitchSwitchDesc());

                                //发送一条事件通知
                                EventBus.getDefault().post(new FlowSwitchChangeEvent(mDeviceIdStr, mDeviceSettingInfoAction.getIsFlowCensusOpen().intValue()));
                            }
                        }
                    }
                };

        // Registered in onCreate before the load completes, so the listener is in place before the
        // action can report any change.
        mDeviceSettingInfoAction.setDeviceSettingInfoListener(deviceSettingInfoDataChangedListener);

    }

    /**
     * Shortens names over ten characters to the first nine plus "...". Example: a 12-character
     * name shows as its first 9 characters and the dots; a name of exactly 10 characters is shown
     * whole.
     */
    public void setCameName(String str) {
        if (str.length() > 10) {
            mCamNamShortCutStr = str.substring(0, 9) + "...";
        } else {
            mCamNamShortCutStr = str;
        }
        mCameraNameTextView.setText(mCamNamShortCutStr);
    }

    /**
     * Opens the camera-mode dialog with the current mode selected. Picking index 2 while no device
     * timer entry is enabled does not set the mode; it saves the real mode in lastCamSwitch and
     * opens the timer screen, and onActivityResult decides the final mode. Any other pick, or 2
     * with an enabled timer, is written directly.
     */
    public void onClickForSetCameraSwitch(final View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();

        final String[] descs = mDeviceSettingInfoAction.getAllDeviceSwitchDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentDeviceSwitch());
        dialog.show(getSupportFragmentManager(), "camera switch");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                if (itemIdx == 2 && mDeviceSettingInfoAction.getDeviceOpenCount() == 0) {
                    lastCamSwitch = mDeviceSettingInfoAction.getRealDeviceSwitch();
                    onClickForSetDeviceTimer(view);
                } else {
                    mDeviceSettingInfoAction.setCurrentDeviceSwitch(itemIdx);
                }
                fragment.dismiss();
                //变更可用与否
                adjustOnOffTimingStatus();
                // All camera-dependent rows are re-evaluated right away; in the timer path the
                // mode is still the old one at this point, so the rows change again when the timer
                // result arrives.
                adjustCloudVedioStatus();
                adjustCloudstatus();
                adjustGIFAlarmStatus();
                adjustAlarmTimingStatus();
                adjustAlarmSensitivityStatus();

                adjustAlarmAreaSettingStatus();
                adjustFlowCensusSettingStatus();
            }
        });
    }

    //    购买云录制的点击事件
    public void onClickForBuyCloud(View view) {
        // Sends the buy-from-settings tracking event with a fresh map, then opens the buy screen
        // with the id, full name and snapshot.
        Map<String, String> map = new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("QCheckRecord", "QBCFromCamSet", map);

        BuyRecordActivty.launchBuyRecordActivity(this,mDeviceIdStr,mCamNameStr,mDeviceSnapShot);
    }

    /**
     * Same pattern as the camera dialog for the alarm mode: index 2 with no enabled alarm timer
     * saves the real alarm mode and opens the alarm timer screen; otherwise the index is written
     * directly. Only the three alarm-dependent rows are re-evaluated afterwards.
     */
    public void onClickForSetAlarmSwitch(final View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getAllAlarmSwitchDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentAlarmSwitch());
        dialog.show(getSupportFragmentManager(), "alarm switch");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                if (itemIdx == 2 && mDeviceSettingInfoAction.getAlarmOpenCount() == 0) {
                    lastAlarmSwitch = mDeviceSettingInfoAction.getRealAlarmSwitch();
                    onClickForSetAlarmTimer(view);
                } else {
                    mDeviceSettingInfoAction.setCurrentAlarmSwitch(itemIdx);
                }
                fragment.dismiss();

                //        告警模式和灵敏度和告警时间段和告警区域这四个值是会联动变化的
                //告警打开的时候，告警灵敏度是可以设置的，否者不可以设置
                // 变更可用与否
                adjustAlarmSensitivityStatus();
                adjustAlarmTimingStatus();
                adjustAlarmAreaSettingStatus();
            }
        });
    }

    /**
     * Opens the area editor with the current selection; the edited area comes back in
     * onActivityResult under the alarm-area request code.
     */
    public void onClickForAlarmAreaSetting(final View view) {
       DeviceSettingAlarmAreaSettingActivity.startAlarmSettingActivity(this, mDeviceIdStr,
               mDeviceSnapShot, mDeviceSettingInfoAction.getAlarmSelectInfo());
    }


    /**
     * The dialog index is written as the upload value, so the offered list decides which values
     * are reachable: with scheduling allowed the alarm list is reused and index 2 can start the
     * cloud timer flow, otherwise the on/off list is offered. The timer path matches the camera
     * and alarm dialogs.
     */
    public void onClickForSetCloudSWitch(final View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        //        根据canScheduleRecord的值来控制选项值是定时控制还是普通的on off的状态
        if (mDeviceSettingInfoAction.getmDeviceSettingConfigTransferData().getConfig().getCanScheduleRecord() == 1) {
            dialog.setItems(mDeviceSettingInfoAction.getAllAlarmSwitchDescs());
        } else {
            dialog.setItems(mDeviceSettingInfoAction.getOnOffSwitchDescs());
        }

        dialog.setSelected(mDeviceSettingInfoAction.getUploadSwitch());
        dialog.show(getSupportFragmentManager(), "alarm switch");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                if (itemIdx == 2 && mDeviceSettingInfoAction.getUploadOpenCount() == 0) {
                    lastCloudSwitch = mDeviceSettingInfoAction.getRealUploadSwitch();
                    onClickForSetCloudTimer(view);
                } else {
                    mDeviceSettingInfoAction.setUploadSwitch(itemIdx);
                }

                fragment.dismiss();
                adjustCloudstatus();

            }
        });
    }

    /**
     * The cloud timing row is usable only when the camera switch is not 0 and the upload switch is
     * 2; upload 0 or 1 disables it and other values leave it unchanged.
     */
    private void adjustCloudstatus() {
        if (mDeviceSettingInfoAction.getCurrentDeviceSwitch()==0){
            setViewAndChildrenEnabled(cell_cloudvideo_timing, false);

        }else{
            switch (mDeviceSettingInfoAction.getUploadSwitch()) {
                case 0:
                    setViewAndChildrenEnabled(cell_cloudvideo_timing, false);
                    break;
                case 1:
                    setViewAndChildrenEnabled(cell_cloudvideo_timing, false);
                    break;
                case 2:
                    setViewAndChildrenEnabled(cell_cloudvideo_timing, true);
                    break;
            }
        }

    }

    /**
     * Writes the chosen index as the sensitivity; the row text is refreshed by the change
     * listener's alarmSensitivity branch.
     */
    public void onClickForSetAlarmSensitivity(final View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getAllAlarmSensitivityDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentAlarmSensitivity());
        dialog.show(getSupportFragmentManager(), "alarm sensitivity");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                mDeviceSettingInfoAction.setCurrentAlarmSensitivity(itemIdx);
                fragment.dismiss();
                //更新灵敏度状态
                adjustAlarmSensitivityStatus();
            }
        });
    }

    /**
     * The volume and exposure dialogs only write the index; their texts are updated by the
     * listener branches for speakerVolume and exposureMode.
     */
    public void onClickForSetSpeakerVolume(View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getAllSpeakerVolumeDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentSpeakerVolume());
        dialog.show(getSupportFragmentManager(), "speaker volume");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                mDeviceSettingInfoAction.setCurrentSpeakerVolume(itemIdx);
                fragment.dismiss();
            }
        });
    }

    public void onClickForSetExposureMode(View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getAllExposureModeDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentExposureMode());
        dialog.show(getSupportFragmentManager(), "exposure mode");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                mDeviceSettingInfoAction.setCurrentExposureMode(itemIdx);
                fragment.dismiss();
            }
        });
    }

    /**
     * Opens the shared timer screen with the current camera on/off list and a matching title; the
     * edited list returns under resultTimerList. The alarm and cloud variants below differ only in
     * list, title and request code.
     */
    public void onClickForSetDeviceTimer(View view) {
        Intent intent = new Intent(this, DeviceSettingTimerMainActivity.class);
        intent.putParcelableArrayListExtra("timerList", mDeviceSettingInfoAction.getDeviceOnOffTimeList());
        intent.putExtra("title", getResources().getString(R.string.device_setting_main_camera_switch_timing_settings));
        startActivityForResult(intent, REQUEST_CODE_DEVICE_TIMER_SETTING);
    }

    /**
     * Alarm variant; the current list is also written to the debug log.
     */
    public void onClickForSetAlarmTimer(View view) {
        Intent intent = new Intent(this, DeviceSettingTimerMainActivity.class);
        Log.d("alarmtiming", mDeviceSettingInfoAction.getAlarmOnOffTimeList() + "");
        intent.putParcelableArrayListExtra("timerList", mDeviceSettingInfoAction.getAlarmOnOffTimeList());
        intent.putExtra("title", getResources().getString(R.string.device_setting_main_alarm_timing));
        startActivityForResult(intent, REQUEST_CODE_ALARM_TIMER_SETTING);
    }

    public void onClickForSetCloudTimer(View view) {
        Intent intent = new Intent(this, DeviceSettingTimerMainActivity.class);
        Log.d("cloudtiming", mDeviceSettingInfoAction.getCloudOnOffTimeList() + "");
        intent.putParcelableArrayListExtra("timerList", mDeviceSettingInfoAction.getCloudOnOffTimeList());
        intent.putExtra("title", getResources().getString(R.string.device_setting_main_cloud_timing));
        startActivityForResult(intent, REQUEST_CODE_CLOUD_TIMER_SETTING);
    }

    /**
     * Timer results are applied only with RESULT_OK; a cancelled timer screen leaves the mode as
     * it was before the dialog. An OK result with no enabled entry restores the mode saved before
     * opening; otherwise the list is stored and the mode set to 2. Example: camera mode 1, user
     * picks timed with no enabled timers, returns two entries both disabled: the mode is set back
     * to 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DEVICE_TIMER_SETTING:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the data intent is expected to carry resultTimerList;
                    // getOpenCount needs a non-null list.
                    ArrayList<TimeClockData> dataList = data.getParcelableArrayListExtra("resultTimerList");
                    //更新结果
                    if (getOpenCount(dataList) == 0) {
                        mDeviceSettingInfoAction.setCurrentDeviceSwitch(lastCamSwitch);
                    } else {
                        mDeviceSettingInfoAction.setDeviceOnOffTimeList(dataList);
                        mDeviceSettingInfoAction.setCurrentDeviceSwitch(2);
                    }
                    //更新可用与否
                    adjustOnOffTimingStatus();
                    // A camera mode change can flip every camera-dependent row, so all of them are
                    // re-evaluated.
                    adjustCloudVedioStatus();
                    adjustCloudstatus();
                    adjustGIFAlarmStatus();
                    adjustAlarmTimingStatus();
                    adjustAlarmSensitivityStatus();
                    adjustAlarmAreaSettingStatus();
                    adjustFlowCensusSettingStatus();
                }
                break;
            case REQUEST_CODE_ALARM_TIMER_SETTING:
                if (resultCode == RESULT_OK) {
                    ArrayList<TimeClockData> dataList = data.getParcelableArrayListExtra("resultTimerList");
                    //更新结果
                    if (getOpenCount(dataList) == 0) {
                        mDeviceSettingInfoAction.setCurrentAlarmSwitch(lastAlarmSwitch);
                    } else {
                        mDeviceSettingInfoAction.setAlarmOnOffTimeList(dataList);
                        mDeviceSettingInfoAction.setCurrentAlarmSwitch(2);
                    }
                    //更新可用与否
                    adjustAlarmSensitivityStatus();
                    // The alarm case refreshes only the alarm-dependent rows and the flow row.
                    adjustAlarmAreaSettingStatus();
                    adjustAlarmTimingStatus();
                    adjustFlowCensusSettingStatus();
                }
                break;
            case REQUEST_CODE_CLOUD_TIMER_SETTING:
                if (resultCode == RESULT_OK) {
                    ArrayList<TimeClockData> dataList = data.getParcelableArrayListExtra("resultTimerList");
                    //更新结果
                    if (getOpenCount(dataList) == 0) {
                        mDeviceSettingInfoAction.setUploadSwitch(lastCloudSwitch);
                    } else {
                        mDeviceSettingInfoAction.setCloudOnOffTimeList(dataList);
                        mDeviceSettingInfoAction.setUploadSwitch(2);
                    }
                    //更新可用与否
                    adjustCloudstatus();
                }
                break;
            case DeviceSettingAlarmAreaSettingActivity.ALARM_AREA_REQUEST_CODE:
                // 告警区域设置的返回结果
                if (resultCode == RESULT_OK) {
                    // The area screen returns an AreaCooridateInfo as a serializable extra; it is
                    // stored in the action and the summary text rewritten.
                    AreaCooridateInfo info = (AreaCooridateInfo)data.getSerializableExtra("ALARM_AREA_RESULT");
                    mDeviceSettingInfoAction.setAlarmAreaSelectInfo(info);
                    mAlarmAreaSettingTextView.setText(mDeviceSettingInfoAction.getCurrentAlarmAreaSettingDesc());
                }
                break;
        }
    }

    /**
     * Counts schedule entries whose isEnable is 1; other values count as off. Example: flags 1, 0,
     * 1 give 2; an empty list gives 0, which the result handler treats as no schedule.
     */
    public int getOpenCount(ArrayList<TimeClockData> timerList) {
        int sc = 0;
        for (TimeClockData timer : timerList) {
            sc = timer.getIsEnable() == 1 ? sc + 1 : sc;
        }
        return sc;
    }

    /**
     * The Wi-Fi screen reads the id under deviceIdKey, not deviceId like the hardware screen.
     */
    public void onClickForSetWifi(View view) {
        Intent intent = new Intent(this, DeviceSettingWiFiMainActivity.class);
        intent.putExtra("deviceIdKey", mDeviceIdStr);
        startActivity(intent);
    }


    /**
     * Items come from the clarity list with suggestions; the index is stored as the clarity value
     * and the text follows through the listener's clarity branch.
     */
    public void onClickForSetClarity(View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getAllClearityDescsAndSuggest();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentClearity());
        dialog.show(getSupportFragmentManager(), "clarity select");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                mDeviceSettingInfoAction.setCurrentClearity(itemIdx);
                fragment.dismiss();
            }
        });
    }

    /**
     * The index is written as the night-vision mode; the text is updated by the nightVisionSwitch
     * branch.
     */
    public void onClickForSetNightLightModel(View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getAllNightVisionDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getCurrentNightVision());
        dialog.show(getSupportFragmentManager(), "night vision");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                mDeviceSettingInfoAction.setCurrentNightVision(itemIdx);
                fragment.dismiss();
            }
        });
    }

    /**
     * Tracks the click with a fresh map, then opens hardware info for this id.
     */
    public void onClickForHardwareInfo(View view) {
        mAttrMap.clear();
        mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("clickHardwareInformation", "setting", mAttrMap);

        Intent intent = new Intent();
        intent.putExtra("deviceId", mDeviceIdStr);
        intent.setClass(this, DeviceSettingHardwareInfoActivity.class);
        startActivity(intent);

    }

    /**
     * Opens the rename screen with the id and the current name; the debug log records only the id.
     */
    public void onClickForDeviceName(View view) {
        Log.d("devicesetting", mDeviceIdStr + "");
        DeviceSettingHostDeviceNameActivity.launchDeviceSettingHostDeviceNameActivity(this,  mDeviceIdStr,
                mDeviceSettingInfoAction.getName());
    }

    /**
     * Flow counting is shown as two options: any non-zero stored value selects item 1, and any
     * picked index other than 0 is written as 1, so only 0 or 1 is stored from here.
     */
    public void onClickForSetFlowCencusSwitch(View view) {
        final DeviceSettingDialogFragment dialog = DeviceSettingDialogFragment.newInstance();
        final String[] descs = mDeviceSettingInfoAction.getFlowSwitchDescs();
        dialog.setItems(descs);
        dialog.setSelected(mDeviceSettingInfoAction.getIsFlowCensusOpen() == 0 ? 0 : 1);
        dialog.show(getSupportFragmentManager(), "flow switch");
        dialog.setSelectListener(new DeviceSettingDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(DeviceSettingDialogFragment fragment, int itemIdx) {
                itemIdx = itemIdx == 0 ? 0 : 1;
                mDeviceSettingInfoAction.setFlowCensusSwitch(itemIdx);
                fragment.dismiss();

                //更新可用与否
                adjustFlowCensusSettingStatus();
            }
        });

    }

    //删除设备
    private void del() {
        // Deletes the device behind a waiting indicator. On success it shows a toast, posts
        // DeviceDeletedEvent with the id and, after 200 ms, closes the indicator and finishes the
        // activities above TabHomeActivity; on failure it closes the indicator and toasts the
        // error message.
        showWaiting(null);
        mDeviceSettingInfoAction.asynDel(mDeviceIdStr, new CommonResponseListener<SimpleResponseData>() {
            @Override
            public void onSuccessListener(SimpleResponseData response) {
                ToastUtil.showToast(DeviceSettingHostViewMainActivity.this, getString(R.string.delsuccess), 200);
                EventBus.getDefault().post(new DeviceDeletedEvent(mDeviceIdStr));
                // The no-argument Handler binds to the looper of the thread running this callback,
                // so the delayed Runnable runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaiting(null);
                        ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                    }
                }, 200);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissWaiting(null);
                ToastUtil.showToast(DeviceSettingHostViewMainActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
            }
        });
    }

    /**
     * Shows a confirm dialog; confirm starts the delete and closes the dialog, cancel only closes
     * it. commitAllowingStateLoss lets the dialog be added even after the state has been saved,
     * where commit would throw; such a dialog is then not restored with the state.
     */
    public void onClickForDel(View view) {
        final NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setNormalSelectDialog(NormalSelectDialog.ID_NONE, R.string.device_setting_main_deltitle, R.string

                .device_setting_main_delyes, R.string.device_setting_main_delno, new NormalSelectDialog
                .OnNormalSelectListener() {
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
        transaction.add(dialog, "del");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sends the exit event, cancels a pending load, starts the settings upload and drops the
     * action object. The tracking event comes before the null check, so it is sent on every call,
     * while the upload happens only on the first call that still finds the action present.
     */
    private void back() {
        mAttrMap.clear();
        mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("exitSetting", "setting", mAttrMap);
        if (mDeviceSettingInfoAction != null) {
            mDeviceSettingInfoAction.cancelLoadDeviceSettingInfo();
            // Settings edited on this screen are sent here when the user leaves via back. A failed
            // upload is reported to the user with the error message.
            mDeviceSettingInfoAction.asynUpdateDeviceSettingInfo(mDeviceIdStr, new CommonResponseListener<SimpleResponseData>() {
                @Override
                public void onSuccessListener(SimpleResponseData response) {
                    Log.d("upload", "upload success");
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    // Uses the application context, which outlives this activity, since the reply
                    // can arrive after the screen has finished.
                    ToastUtil.showToast(getApplicationContext(), ErrorProcessor.getErrorMsg(error), 3000);
                }
            });
            // Nulling here makes onDestroy skip clearResource and makes a late load response get
            // ignored.
            mDeviceSettingInfoAction = null;
        }
    }

    /**
     * Toolbar back runs back() before the base class handles navigation.
     */
    @Override
    public void onBackPressed(MenuItem item) {
        back();
        super.onBackPressed(item);
    }

    /**
     * The hardware back key runs back() before the key is passed on; other keys go straight to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
