/*
 * Holds one camera's settings in memory, shows each setting as a raw value and as a localized
 * description, and syncs the settings with the server through Volley POST requests. A load fetches
 * the config and passes it to the caller's callback, and setInfo is how a config gets stored here.
 * Setters then edit that stored config, set dataIsChanged and report a one-key change list to the
 * registered listener. asynUpdateDeviceSettingInfo sends the whole config back only while
 * dataIsChanged is true. The constructor registers the instance on the default EventBus so rename
 * and alarm-area events for the same device update the stored config, and clearResource cancels
 * the pending load and unregisters.
 */
package com.netease.camera.deviceSetting.action;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;
import com.netease.camera.deviceSetting.datainfo.DeviceSettingConfigTransferData;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.deviceSetting.datainfo.TimeClockData;
import com.netease.camera.deviceSetting.event.DeviceAlarmAreaChangedEvent;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one device id. Reads go through mDeviceSettingConfigTransferData, and most
 * getters return 0 or null until setInfo has stored a config.
 */
public class DeviceSettingInfoAction {
    /**
     * Static, so every instance shares this list. Each setter adds one key, notifies, then clears
     * it, so a listener sees a list holding one key during its call. A listener that keeps the
     * reference will find it empty once the call returns.
     */
    private static ArrayList<String> mChangeList = new ArrayList<>();
    /**
     * The pending getConfig request. asynloadDeviceSettingInfo sets it, and a response, an error
     * or cancelLoadDeviceSettingInfo sets it back to null, so it is non-null only while a load is
     * in flight.
     */
    private FastJsonRequest<DeviceSettingConfigTransferData> request = null;
    /**
     * The settings being edited. It stays null until setInfo is called, and most methods return
     * early or return a default while it is null.
     */
    private DeviceSettingConfigTransferData mDeviceSettingConfigTransferData = null;
    /**
     * May be null; notifyDataChanged checks it before every call.
     */
    private DeviceSettingInfoDataChangedListener callback = null;
    /**
     * Gates asynUpdateDeviceSettingInfo. Setters set it to true, and nothing in this class sets it
     * back to false.
     */
    private boolean dataIsChanged = false;//数据是否被改变
    /**
     * Both onEvent handlers compare incoming event device ids against this value.
     */
    private String mDeviceIdStr;

    /**
     * Receives the action whose data changed and the keys of the changed settings, such as
     * "clarity" or "alarmAreaChange".
     */
    public interface DeviceSettingInfoDataChangedListener {
        void dataChanged(DeviceSettingInfoAction action, ArrayList<String> changeList);
    }

    /**
     * Registers on the EventBus at once, so each instance stays registered until clearResource
     * unregisters it.
     */
    public DeviceSettingInfoAction(String deviceIdStr) {
        mDeviceIdStr = deviceIdStr;
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing when no listener is set, which makes the setters' notify calls safe to make
     * without a listener.
     */
    private void notifyDataChanged(ArrayList<String> changeList) {
        if (callback != null) {
            callback.dataChanged(this, changeList);
        }
    }

    public DeviceSettingConfigTransferData getmDeviceSettingConfigTransferData() {
        return mDeviceSettingConfigTransferData;
    }

    /**
     * Replaces the whole config without notifying the listener or touching dataIsChanged.
     */
    public void setInfo(DeviceSettingConfigTransferData info) {
        mDeviceSettingConfigTransferData = info;
    }

    /**
     * Assumes a loaded config always has a non-null getConfig().
     */
    public String getName() {
        if (null == mDeviceSettingConfigTransferData)
            return null;
        return mDeviceSettingConfigTransferData.getConfig().getName();
    }

    /**
     * Returns early without a config or when the name is unchanged; a null name throws at
     * name.equals. On a real change it follows the shared pattern: add one key to mChangeList,
     * notify, clear.
     */
    public void setName(String name) {
        if (mDeviceSettingConfigTransferData == null) return;
        if (name.equals(getName())) return;
        mDeviceSettingConfigTransferData.getConfig().setName(name);
        mChangeList.add("name");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public String[] getAllClearityDescs() {
        // Each call reads the strings fresh from the application resources. The array index
        // matches the clarity value: 0 normal, 1 HD, 2 HHD.
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_videoresolution_normal),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_videoresolution_HD),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_videoresolution_HHD)};
    }

    public int getCurrentClearity() {
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getClarity();
    }

    public String getCurrentClearityDesc() {
        // Expects a clarity from 0 to 2, because the value is used directly as the array index.
        return getAllClearityDescs()[getCurrentClearity()];
    }

    public String[] getAllClearitySuggest() {
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_videoresolution_suggest_normal),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_videoresolution_suggest_HD),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_videoresolution_suggest_HHD)};
    }

    public String[] getAllClearityDescsAndSuggest() {
        // Pairs the two arrays by index with no separator, so entry 1 is the HD description
        // followed at once by the HD suggestion.
        String[] clearityDescs = getAllClearityDescs();
        String[] clearityDescsSuggest = getAllClearitySuggest();
        // A fixed three-element result that relies on both source arrays having exactly three
        // entries.
        return new String[]{
                clearityDescs[0] + clearityDescsSuggest[0],

                clearityDescs[1] + clearityDescsSuggest[1],

                clearityDescs[2] + clearityDescsSuggest[2]};
    }

    public void setCurrentClearity(int clearity) {
        if (mDeviceSettingConfigTransferData == null) return;
        if (clearity == getCurrentClearity()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setClarity(clearity);
        // Unlike the other setters, the key is added only when a listener exists. The config and
        // dataIsChanged are updated either way.
        if (callback != null) {
            mChangeList.add("clarity");
            notifyDataChanged(mChangeList);
            mChangeList.clear();
        }
    }

    public int getRotateSwitch() {
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getRotateSwitch();
    }

    public void setRotateSwitch(int rotateSwitch) {
        if (mDeviceSettingConfigTransferData == null) return;
        // Skips an unchanged value, so repeating the same value neither marks the data changed nor
        // notifies.
        if (rotateSwitch == getRotateSwitch()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setRotateSwitch(rotateSwitch);
        mChangeList.add("rotateSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public int getLightSwitch() {
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getLightSwitch();
    }

    public void setLightSwitch(int lightSwitch) {
        if (mDeviceSettingConfigTransferData == null) return;
        // Same early exit as the other setters, so a repeated value produces no change event.
        if (lightSwitch == getLightSwitch()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setLightSwitch(lightSwitch);
        mChangeList.add("lightSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public String[] getAllNightVisionDescs() {
        // The array index is the night vision value: 0 off, 1 auto, 2 on.
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_nightvisionmodel_off),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_nightvisionmodel_auto),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_nightvisionmodel_on)};
    }

    public Integer getCurrentNightVision() {
        return mDeviceSettingConfigTransferData == null ? Integer.valueOf(0)
                : mDeviceSettingConfigTransferData.getConfig().getNightVisionSwitch();
    }

    public String getCurrentNightVisionDesc() {
        // Checks for null and for the range 0 to 2. Any other value, for example 3, returns the
        // marker string "notshow" instead of indexing.
        if (getCurrentNightVision() != null &&
                getCurrentNightVision() >= 0 &&
                getCurrentNightVision() < getAllNightVisionDescs().length) {
            return getAllNightVisionDescs()[getCurrentNightVision()];
        }
        return "notshow";
    }

    public void setCurrentNightVision(Integer nightVision) {
        if (mDeviceSettingConfigTransferData == null) return;
        if (nightVision == getCurrentNightVision()) return;
        dataIsChanged = true;
        // Reports its change under the key "nightVisionSwitch".
        mDeviceSettingConfigTransferData.getConfig().setNightVisionSwitch(nightVision);
        mChangeList.add("nightVisionSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    /************************************************************************************************************************/
    /***************************************** 摄像头开关的操作 ******************************************************/
    /************************************************************************************************************************/
    public String[] getAllDeviceSwitchDescs() {
        // The array index is the stored switch value: 0 off, 1 on, 2 timed.
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_off),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_on),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_timing)};
    }

    /**
     * Returns the switch value as shown to the user. A timed value of 2 counts only when at least
     * one schedule entry has isEnable 1. For example, switch 2 with entries enabled [0,1] gives
     * count 1 and returns 2, while [0,0] gives count 0 and returns 0.
     */
    public int getCurrentDeviceSwitch() {
        int count = 0;
        int deviceSwitch = 0;
        if (mDeviceSettingConfigTransferData == null)
            return deviceSwitch;
        // The schedule is counted only in the timed state, so for values 0 and 1 the list is never
        // read.
        if (mDeviceSettingConfigTransferData.getConfig().getDeviceSwitch() == 2) {
            ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getDeviceonofftime();
            for (TimeClockData timeClockData : timeClockDatas) {
                count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
            }
        }
        // Keeps the stored value unless it is 2 with no enabled entry, in which case the default
        // of 0 remains.
        if (count != 0 || mDeviceSettingConfigTransferData.getConfig().getDeviceSwitch() != 2) {
            deviceSwitch = mDeviceSettingConfigTransferData.getConfig().getDeviceSwitch();
        }
        return deviceSwitch;
    }

    public int getRealDeviceSwitch() {
        // The raw stored value, which can be 2 even when no schedule entry is enabled.
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getDeviceSwitch();
    }

    /**
     * Needs a stored config, because there is no null check here. Counts the entries whose
     * isEnable is 1, so [1,0,1] gives 2.
     */
    public int getDeviceOpenCount() {
        int timingCount = 0;
        ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getDeviceonofftime();
        for (TimeClockData timeClockData : timeClockDatas) {
            timingCount = timeClockData.getIsEnable() == 1 ? timingCount + 1 : timingCount;
        }
        return timingCount;
    }

    public String getCurrentDeviceSwitchDesc() {
        int count = 0;
        // Uses the effective value from getCurrentDeviceSwitch, so a timed switch with an empty or
        // all-disabled schedule already comes back as 0.
        if (getCurrentDeviceSwitch() == 2) {
            ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getDeviceonofftime();
            for (TimeClockData timeClockData : timeClockDatas) {
                count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
            }
        }
        // A timed state without enabled entries shows the "off" text at index 0. Otherwise the
        // effective value is the index.
        return count == 0 && getCurrentDeviceSwitch() == 2 ?
                getAllDeviceSwitchDescs()[0]
                : getAllDeviceSwitchDescs()[getCurrentDeviceSwitch()];
    }

    /**
     * Has no unchanged-value check, so even setting the same value marks the data changed and
     * notifies the listener.
     */
    public void setCurrentDeviceSwitch(int deviceSwitch) {
        if (mDeviceSettingConfigTransferData == null) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setDeviceSwitch(deviceSwitch);
        mChangeList.add("deviceSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public ArrayList<TimeClockData> getDeviceOnOffTimeList() {
        // Returns null when no config is stored.
        return mDeviceSettingConfigTransferData == null ? null : mDeviceSettingConfigTransferData.getConfig().getDeviceonofftime();
    }

    public void setDeviceOnOffTimeList(ArrayList<TimeClockData> deviceOnOffTimeList) {
        // Marks the data changed but sends no listener notification.
        if (mDeviceSettingConfigTransferData == null) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setDeviceonofftime(deviceOnOffTimeList);
    }

    /************************************************************************************************************************/
    /***************************************** 报警开关的操作 ******************************************************/
    /************************************************************************************************************************/
    public String[] getAllAlarmSwitchDescs() {
        // Uses the same off/on/timed strings as getAllDeviceSwitchDescs.
        // getCurrentUploadSwitchDesc also indexes this array.
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_off),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_on),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_timing)};
    }

    public String[] getAllAlarmAreaSettingDescs() {
        // Index 0 is the automatic mode, used when no custom area exists; index 1 is the manual
        // mode.
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_alarm_area_auto),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_alarm_area_manual)};
    }

    public String[] getFlowSwitchDescs() {
        // Shares the two-entry off/on array.
        return getOnOffSwitchDescs();
    }

    public String[] getOnOffSwitchDescs() {
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_off),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_cameraswitch_on)};
    }

    /**
     * Same effective-value rule as getCurrentDeviceSwitch, but counted over the alarm schedule.
     * Alarm switch 2 with no enabled alarm entry returns 0.
     */
    public int getCurrentAlarmSwitch() {
        int count = 0;
        int alarmSwitch = 0;
        if (mDeviceSettingConfigTransferData == null) return alarmSwitch;
        if (mDeviceSettingConfigTransferData.getConfig().getAlarmSwitch() == 2) {
            ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getAlarmonofftime();
            for (TimeClockData timeClockData : timeClockDatas) {
                count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
            }
        }
        if (count != 0 || mDeviceSettingConfigTransferData.getConfig().getAlarmSwitch() != 2) {
            alarmSwitch = mDeviceSettingConfigTransferData.getConfig().getAlarmSwitch();
        }
        return alarmSwitch;
    }

    public int getRealAlarmSwitch() {
        // The raw alarm switch value, without the schedule check.
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getAlarmSwitch();
    }

    /**
     * Needs a stored config, because there is no null check here. Counts the alarm entries whose
     * isEnable is 1.
     */
    public int getAlarmOpenCount() {
        int timingCount = 0;
        ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getAlarmonofftime();
        for (TimeClockData timeClockData : timeClockDatas) {
            timingCount = timeClockData.getIsEnable() == 1 ? timingCount + 1 : timingCount;
        }
        return timingCount;
    }

    public String getCurrentAlarmSwitchDesc() {
        int count = 0;
        if (getCurrentAlarmSwitch() == 2) {
            ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getAlarmonofftime();
            for (TimeClockData timeClockData : timeClockDatas) {
                count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
            }
        }
        // When the alarm is timed with no enabled entry, the "off" text at index 0 is shown.
        return count == 0 && getCurrentAlarmSwitch() == 2 ?
                getAllAlarmSwitchDescs()[0]
                : getAllAlarmSwitchDescs()[getCurrentAlarmSwitch()];
    }

    public String getCurrentAlarmAreaSettingDesc() {
        // Needs mDeviceSettingConfigTransferData to be non-null, because only getConfig() is
        // checked for null here.
        if (mDeviceSettingConfigTransferData.getConfig() == null) {
            return getAllAlarmAreaSettingDescs()[0];
        }
        List<AreaCooridateInfo> areaList = mDeviceSettingConfigTransferData.getConfig().getAreaList();
        // A null or empty area list means automatic; any stored area, even one, means manual.
        if (areaList == null || areaList.size() == 0) {
            return getAllAlarmAreaSettingDescs()[0];
        } else {
            return getAllAlarmAreaSettingDescs()[1];
        }
    }

    /**
     * No unchanged-value check, so it always marks the data changed and notifies.
     */
    public void setCurrentAlarmSwitch(int alarmSwitch) {
        if (mDeviceSettingConfigTransferData == null) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setAlarmSwitch(alarmSwitch);
        mChangeList.add("alarmSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public String[] getAllAlarmSensitivityDescs() {
        // Index 0 low, 1 middle, 2 high, matching the stored alertSensitivity value.
        return new String[]{CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_alarm_sensitivity_low),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_alarm_sensitivity_middle),
                CamApplication.Instance().getApplicationContext().getResources()
                .getString(R.string.device_setting_main_alarm_sensitivity_high)};
    }

    public int getCurrentAlarmSensitivity() {
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getAlertSensitivity();
    }

    public String getCurrentAlarmSensitivityDesc() {
        // Expects a sensitivity from 0 to 2, because the value is the array index.
        return getAllAlarmSensitivityDescs()[getCurrentAlarmSensitivity()];
    }

    public void setCurrentAlarmSensitivity(int alarmSensitivity) {
        if (mDeviceSettingConfigTransferData == null) return;
        // Reports its change under the key "alarmSensitivity".
        if (alarmSensitivity == getCurrentAlarmSensitivity()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setAlertSensitivity(alarmSensitivity);
        mChangeList.add("alarmSensitivity");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public ArrayList<TimeClockData> getAlarmOnOffTimeList() {
        return mDeviceSettingConfigTransferData == null ? null : mDeviceSettingConfigTransferData.getConfig().getAlarmonofftime();
    }

    public void setAlarmOnOffTimeList(ArrayList<TimeClockData> alarmOnOffTimeList) {
        // Marks the data changed but does not notify the listener.
        if (mDeviceSettingConfigTransferData == null) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setAlarmonofftime(alarmOnOffTimeList);
    }

    public ArrayList<TimeClockData> getCloudOnOffTimeList() {
        // The record schedule, which is the list getUploadSwitch and getUploadOpenCount count for
        // the timed upload state.
        return mDeviceSettingConfigTransferData == null
                ? null
                : mDeviceSettingConfigTransferData.getConfig().getRecordonofftime();
    }

    public void setCloudOnOffTimeList(ArrayList<TimeClockData> cloudOnOffTimeList) {
        // Marks the data changed without notifying the listener.
        if (mDeviceSettingConfigTransferData == null) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setRecordonofftime(cloudOnOffTimeList);
    }


    public String[] getAllSpeakerVolumeDescs() {
        String min = CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_speaker_volume_low);
        String middle = CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_speaker_volume_middle);

        // The order is reversed from the local names: index 0 is high, 1 middle, 2 low. A stored
        // volume of 0 therefore reads as the high text.
        return new String[]{
                CamApplication.Instance()
                        .getApplicationContext().getResources()
                        .getString(R.string.device_setting_main_speaker_volume_high),
                middle, min};
    }

    public Integer getCurrentSpeakerVolume() {
        // With no config or a null volume this returns 0, which getAllSpeakerVolumeDescs maps to
        // the high description.
        return mDeviceSettingConfigTransferData == null
                || mDeviceSettingConfigTransferData.getConfig().getVolume() == null
                ? Integer.valueOf(0)
                : mDeviceSettingConfigTransferData.getConfig().getVolume();
    }

    public String getCurrentSpeakerVolumeDesc() {
        // getCurrentSpeakerVolume never returns null, so this always indexes the array and expects
        // a volume from 0 to 2.
        return getCurrentSpeakerVolume() != null ? getAllSpeakerVolumeDescs()[getCurrentSpeakerVolume()] : null;
    }

    public void setCurrentSpeakerVolume(Integer volume) {
        if (mDeviceSettingConfigTransferData == null) return;
        if (volume == getCurrentSpeakerVolume()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setVolume(volume);
        // Reports its change under the key "speakerVolume".
        mChangeList.add("speakerVolume");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    //是否提示使用流量
    public Integer getIsRemind() {
        // Returns 0 when no config is stored.
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getIsRemind();
    }

    //是否开启流量统计
    public Integer getIsFlowCensusOpen() {
        // Defaults to 1 when there is no config or no inner config, and getFlowSwitchSwitchDesc
        // shows 1 as "on".
        if (mDeviceSettingConfigTransferData != null && mDeviceSettingConfigTransferData.getConfig() != null) {
            return mDeviceSettingConfigTransferData.getConfig().getFlowSwitch();
        }
        return 1;
    }

    //是否可查看录像
    public Integer getCanOpenRecord() {
        // Returns 0 when no config is stored.
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getCanOpenRecord();
    }

    //设置是否提醒使用流量
    public void setIsRemind(int isRemind) {
        if (mDeviceSettingConfigTransferData == null) return;
        if (isRemind == getIsRemind()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setIsRemind(isRemind);
        // The key is "remindSwitch", not the method's own name.
        mChangeList.add("remindSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    //曝光模式
    public String[] getAllExposureModeDescs() {
        // The local names do not follow the array order. The result is auto, dark-first,
        // light-first, so exposure 1 maps to the dark-first text and 2 to the light-first text.
        String min = CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_exposure_mode_auto);
        String max = CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_exposure_mode_light_first);

        String semimax = CamApplication.Instance()
                .getApplicationContext().getResources()
                .getString(R.string.device_setting_main_exposure_mode_dark_first);
        return new String[]{min, semimax, max};
    }

    public Integer getCurrentExposureMode() {
        return mDeviceSettingConfigTransferData == null ? Integer.valueOf(0)
                : mDeviceSettingConfigTransferData.getConfig().getExposure();
    }

    public String getCurrentExposureModeDesc() {
        // Returns an empty string for a null value or any value outside 0 to 2, instead of
        // indexing.
        if (getCurrentExposureMode() != null &&
                getCurrentExposureMode() >= 0 &&
                getCurrentExposureMode() < getAllExposureModeDescs().length) {
            return getAllExposureModeDescs()[getCurrentExposureMode()];
        }
        return "";
    }

    public void setCurrentExposureMode(int exposureMode) {
        if (mDeviceSettingConfigTransferData == null) return;
        if (exposureMode == getCurrentExposureMode()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setExposure(exposureMode);
        // Reports its change under the key "exposureMode".
        mChangeList.add("exposureMode");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    //是否是动态图片
    public Integer getShareGif() {
        // Returns 0 when no config is stored.
        return mDeviceSettingConfigTransferData == null ? Integer.valueOf(0)
                : mDeviceSettingConfigTransferData.getConfig().getShareGif();
    }

    /************************************************************************************************************************/
    /***************************************** 上传开关的操作 ******************************************************/
    /************************************************************************************************************************/
    public int getUploadSwitch() {
        // Effective upload state, counted over the record schedule. For example, upload switch 2
        // with record entries enabled [0,0] returns 0, and with [1,0] returns 2.
        int count = 0;
        int uploadSwitch = 0;
        if (mDeviceSettingConfigTransferData == null)
            return uploadSwitch;
        if (mDeviceSettingConfigTransferData.getConfig().getUploadSwitch() == 2) {
            ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getRecordonofftime();
            for (TimeClockData timeClockData : timeClockDatas) {
                count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
            }
        }
        if (count != 0 || mDeviceSettingConfigTransferData.getConfig().getUploadSwitch() != 2) {
            uploadSwitch = mDeviceSettingConfigTransferData.getConfig().getUploadSwitch();
        }
        return uploadSwitch;
    }

    public int getRealUploadSwitch() {
        // The raw upload value, without the schedule check.
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getUploadSwitch();
    }

    /**
     * Needs a stored config, because there is no null check here. Counts enabled record entries.
     */
    public int getUploadOpenCount() {
        int timingCount = 0;
        ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getRecordonofftime();
        for (TimeClockData timeClockData : timeClockDatas) {
            timingCount = timeClockData.getIsEnable() == 1 ? timingCount + 1 : timingCount;
        }
        return timingCount;
    }

    /**
     * No unchanged-value check, so it always marks the data changed and notifies.
     */
    public void setUploadSwitch(int uploadSwitch) {
        if (mDeviceSettingConfigTransferData == null) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setUploadSwitch(uploadSwitch);
        mChangeList.add("uploadSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public String getCurrentUploadSwitchDesc() {
        int count = 0;
        if (getUploadSwitch() == 2) {
            ArrayList<TimeClockData> timeClockDatas = mDeviceSettingConfigTransferData.getConfig().getRecordonofftime();
            for (TimeClockData timeClockData : timeClockDatas) {
                count = timeClockData.getIsEnable() == 1 ? count + 1 : count;
            }
        }
        // Borrows the alarm switch strings, which are the same off/on/timed texts. A timed state
        // with no enabled entries shows "off".
        return count == 0 && getUploadSwitch() == 2 ?
                getAllAlarmSwitchDescs()[0]
                : getAllAlarmSwitchDescs()[getUploadSwitch()];
    }

    /*****************************************流量统计************************************************/
    public String getFlowSwitchSwitchDesc() {
        // Only a value of 1 shows as "on". A 0, or any other value, selects the "off" text.
        return getIsFlowCensusOpen() == 1 ? getFlowSwitchDescs()[1] : getFlowSwitchDescs()[0];
    }


    public int getOnlineStatus() {
        // Returns 0 when no config is stored.
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getOnlineStatus();
    }

    public int getAudioSwitch() {
        return mDeviceSettingConfigTransferData == null ? 0
                : mDeviceSettingConfigTransferData.getConfig().getAudioSwitch();
    }

    public void setAudioSwitch(int audioSwitch) {
        if (mDeviceSettingConfigTransferData == null) return;
        // Skips an unchanged value; otherwise marks the data changed and reports "audioSwitch".
        if (audioSwitch == getAudioSwitch()) return;
        dataIsChanged = true;
        mDeviceSettingConfigTransferData.getConfig().setAudioSwitch(audioSwitch);
        mChangeList.add("audioSwitch");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    public void clearResource() {
        // Cancels the pending load, drops the listener, then unregisters from the EventBus. After
        // this call the instance gets no more events and reports no changes.
        cancelLoadDeviceSettingInfo();
        setDeviceSettingInfoListener(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this by method name and parameter type. Only events for this device id are
     * applied, and going through setName means an unchanged name is ignored.
     */
    public void onEvent(DeviceNameChangedEvent deviceNameChangedEvent) {
        if (deviceNameChangedEvent.getDeviceId().equals(mDeviceIdStr)) {
            setName(deviceNameChangedEvent.getDeviceName());
        }
    }

    public void onEvent(DeviceAlarmAreaChangedEvent alarmAreaChangedEvent) {
        // Logs every received area event before the device id is checked.
        Log.i("cxy", "onEvent 区域数据change");
        // Tolerates a null event. An event carrying a null area clears the stored area list
        // through setAlarmAreaSelectInfo.
        if (alarmAreaChangedEvent != null && alarmAreaChangedEvent.getDeviceId().equals(mDeviceIdStr)) {
            setAlarmAreaSelectInfo(alarmAreaChangedEvent.getAreaCooridateInfo());
        }
    }

    /**********************************************************监听部分*********************************************************/
    public void setDeviceSettingInfoListener(DeviceSettingInfoDataChangedListener callback) {
        this.callback = callback;
    }

    public void cancelDeviceSettingInfoListener() {
        // Same effect as setDeviceSettingInfoListener(null).
        callback = null;
    }

    /**********************************************************网络部分*********************************************************/
    public void cancelLoadDeviceSettingInfo() {
        // Cancels and then clears the field, so repeated calls are harmless and a later load can
        // store its own request.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public void asynUpdateDeviceSettingInfo(String device_id, final CommonResponseListener cb) {
        // Without a prior change this returns at once and cb is never called. Otherwise the whole
        // stored config is serialized, not just the changed fields.
        if (dataIsChanged) {
            JSONObject jsContent = new JSONObject();
            // Any exception while building or queuing ends in the catch below, with no request
            // sent and the failure passed to cb.
            try {
                jsContent.put("deviceId", device_id);
                jsContent.put("userToken", GlobalSessionManager.getInstance().getUserToken());
                jsContent.put("name", getName());
                // Sends the effective value, so a timed switch with no enabled entry goes out as
                // 0. uploadSwitch does the same, while alarmSwitch is sent raw.
                jsContent.put("deviceSwitch", getCurrentDeviceSwitch());
                jsContent.put("clarity", getCurrentClearity());
                jsContent.put("rotateSwitch", getRotateSwitch());
                jsContent.put("lightSwitch", getLightSwitch());
                jsContent.put("nightVisionSwitch", getCurrentNightVision());
                jsContent.put("uploadSwitch", getUploadSwitch());
                jsContent.put("audioSwitch", getAudioSwitch());
                // From here the config is read directly, so a null stored config throws and lands
                // in the catch block.
                jsContent.put("onlineStatus", mDeviceSettingConfigTransferData.getConfig().getOnlineStatus());
                jsContent.put("alertSensitivity", mDeviceSettingConfigTransferData.getConfig().getAlertSensitivity());
                jsContent.put("alarmSwitch", mDeviceSettingConfigTransferData.getConfig().getAlarmSwitch());
                jsContent.put("flowSwitch", mDeviceSettingConfigTransferData.getConfig().getFlowSwitch());
                // The area list is copied into a List<Object> because fastjson's JSONArray
                // constructor takes that type. A null list is sent as an empty array.
                List<Object> areaList = new ArrayList<>();
                List<AreaCooridateInfo> configAreaList = mDeviceSettingConfigTransferData.getConfig().getAreaList();
                if (configAreaList != null) areaList.addAll(configAreaList);
                JSONArray jsonArray = new JSONArray(areaList);
                jsContent.put("areaList", jsonArray);
                Log.i("cxy", "提交区域数据" + areaList.toString());
                jsContent.put("isRemind", mDeviceSettingConfigTransferData.getConfig().getIsRemind());
                jsContent.put("deviceVersion", mDeviceSettingConfigTransferData.getConfig().getDeviceVersion());
                jsContent.put("liveStatus", mDeviceSettingConfigTransferData.getConfig().getLiveStatus());
                jsContent.put("userKey", mDeviceSettingConfigTransferData.getConfig().getUserKey());
                jsContent.put("openStatus", mDeviceSettingConfigTransferData.getConfig().getOpenStatus());
                jsContent.put("timeZone", mDeviceSettingConfigTransferData.getConfig().getTimeZone());
                jsContent.put("recordType", mDeviceSettingConfigTransferData.getConfig().getRecordType());
                jsContent.put("loopType", mDeviceSettingConfigTransferData.getConfig().getLoopType());
                // volume is written only when non-null, so the key is left out of the body
                // otherwise; exposure is handled the same way below.
                if (mDeviceSettingConfigTransferData.getConfig().getVolume() != null) {
                    jsContent.put("volume", mDeviceSettingConfigTransferData.getConfig().getVolume());
                }

                List<Object> a_timeClockDataList = new ArrayList<>();
                // The three schedules have no null guard. A null list throws in addAll and goes to
                // the catch block like any other failure.
                a_timeClockDataList.addAll(mDeviceSettingConfigTransferData.getConfig().getAlarmonofftime());
                JSONArray alarmonofftime = new JSONArray(a_timeClockDataList);
                jsContent.put("alarmonofftime", alarmonofftime);
                Log.d("alarmonofftime", a_timeClockDataList.toString());

                if (mDeviceSettingConfigTransferData.getConfig().getExposure() != null) {
                    jsContent.put("exposure", mDeviceSettingConfigTransferData.getConfig().getExposure());
                }
                List<Object> b_timeClockDataList = new ArrayList<>();
                b_timeClockDataList.addAll(mDeviceSettingConfigTransferData.getConfig().getDeviceonofftime());
                JSONArray deviceonofftime = new JSONArray(b_timeClockDataList);
                jsContent.put("deviceonofftime", deviceonofftime);
                Log.d("deviceonofftime", b_timeClockDataList.toString());
                List<Object> c_timeClockList = new ArrayList<>();
                c_timeClockList.addAll(mDeviceSettingConfigTransferData.getConfig().getRecordonofftime());
                JSONArray recordonofftime = new JSONArray(c_timeClockList);
                jsContent.put("recordonofftime", recordonofftime);
                Log.d("recordonofftime", c_timeClockList.toString());

                // The JSON text becomes the raw body of the request, which is built with null
                // params and then given setBody.
                String requestBody = jsContent.toString();
                RequestQueue queue = RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());
                FastJsonRequest<SimpleResponseData> req =
                        new FastJsonRequest<>(Request.Method.POST,
                                "/yiXinApp/device/setConfig",
                                SimpleResponseData.class, null,
                                new Response.Listener<SimpleResponseData>() {

                                    @Override
                                    public void onResponse(SimpleResponseData response) {
                                        // Passes the parsed response through unchanged, leaving
                                        // any status check to cb.
                                        if (cb != null) {
                                            cb.onSuccessListener(response);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (cb != null) {
                                    cb.onFailedListener(error);
                                }
                            }
                        });
                // getBytes() with no argument encodes using the platform default charset.
                req.setBody(requestBody.getBytes());
                queue.add(req);
            } catch (Exception e) {
                if (cb != null) {
                    cb.onFailedListener(new VolleyError(e));
                }
            }
        }
    }

    /**
     * Keeps the request in the field so cancelLoadDeviceSettingInfo can cancel it. The loaded
     * config goes only to cb and is not stored here; setInfo is how it is kept.
     */
    public void asynloadDeviceSettingInfo(String deviceId, final CommonResponseListener cb) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());
        Map<String, String> getParams = new HashMap<>();
        getParams.put("deviceId", deviceId);
        getParams.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        request =
                new FastJsonRequest<>(Request.Method.POST,
                        "/yiXinApp/device/getConfig",
                        DeviceSettingConfigTransferData.class, getParams,
                        new Response.Listener<DeviceSettingConfigTransferData>() {
                            //以下两个类中有类变量，request要先清除后才能再次用
                            @Override
                            public void onResponse(DeviceSettingConfigTransferData response) {
                                if (cb != null) {
                                    cb.onSuccessListener(response);
                                }
                                // Cleared after cb runs, so the field is null once the load
                                // completes.
                                request = null;
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (cb != null) {
                            cb.onFailedListener(error);
                        }
                        // Cleared on failure as well, matching the success path.
                        request = null;
                    }
                });
        // setShouldCache(false) makes Volley skip its response cache, so each load asks the server
        // for current settings; it returns the request so it can be queued directly.
        queue.add(request.setShouldCache(false));
    }

    /**
     * Sends deviceId and userToken as parameters. No handle is kept, so this request cannot be
     * cancelled through this class.
     */
    public void asynDel(String deviceId, final CommonResponseListener cb) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());
        Map<String, String> postParams = new HashMap<>();
        postParams.put("deviceId", deviceId);
        postParams.put("userToken", GlobalSessionManager.getInstance().getUserToken());

        FastJsonRequest<SimpleResponseData> req = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/device/removeDevice",
                SimpleResponseData.class, postParams,
                new Response.Listener<SimpleResponseData>() {

                    @Override
                    public void onResponse(SimpleResponseData response) {
                        if (cb != null) {
                            cb.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (cb != null) {
                    cb.onFailedListener(error);
                }
            }
        });
        queue.add(req);
    }


    /**
     * 从被分享中移除摄像机
     *
     * @param deviceId 设备ID
     * @param cb       回调
     */
    public void asynDelSharedCamByGuest(String deviceId, final CommonResponseListener cb) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());
        Map<String, String> postParams = new HashMap<>();
        // Identifies the guest by user name. phoneArea is added only when an area code exists.
        postParams.put("userName", GlobalSessionManager.getInstance().getUserName());
        if (GlobalSessionManager.getInstance().getAreaCode() != null) {
            postParams.put("phoneArea", GlobalSessionManager.getInstance().getAreaCode());
        }
        postParams.put("deviceId", deviceId);

        FastJsonRequest<SimpleResponseData> req = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/share/cancelShare",
                SimpleResponseData.class, postParams,
                new Response.Listener<SimpleResponseData>() {

                    @Override
                    public void onResponse(SimpleResponseData response) {
                        if (cb != null) {
                            cb.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (cb != null) {
                    cb.onFailedListener(error);
                }
            }
        });
        queue.add(req);
    }


    /**
     * 提交报警区域设置
     *
     * @param deviceId 设备ID
     *                 使用volley方式请求来上传用户自定义的区域告警配置
     */
    public void asynAlarmAreaSetting(String deviceId, List<AreaCooridateInfo> areaSetting, final CommonResponseListener cb) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());
        Map<String, String> postParams = new HashMap<>();
        postParams.put("deviceId", deviceId);
        // A null list is replaced with an empty one, so the server receives "[]" instead of
        // "null".
        if (areaSetting == null)
            areaSetting = new ArrayList<>();
        // The whole list is serialized by fastjson into a single string parameter.
        postParams.put("areaList", JSON.toJSONString(areaSetting));
        FastJsonRequest<SimpleResponseData> req = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/device/setAlarmArea",
                SimpleResponseData.class, postParams,
                new Response.Listener<SimpleResponseData>() {

                    @Override
                    public void onResponse(SimpleResponseData response) {
                        if (cb != null) {
                            cb.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (cb != null) {
                    cb.onFailedListener(error);
                }
            }
        });
        queue.add(req);
    }


    /***********************************************************区域监控操作*****************************************************/
    public void setAlarmAreaSelectInfo(AreaCooridateInfo areaCooridateInfo) {
        // Marks the data changed and notifies even when no config is stored. The area list is
        // replaced by at most one area, and a null area clears it.
        dataIsChanged = true;
        List<AreaCooridateInfo> areaList = new ArrayList<>();
        if (areaCooridateInfo != null) {
            areaList.add(areaCooridateInfo);
        }
        if (mDeviceSettingConfigTransferData != null && mDeviceSettingConfigTransferData.getConfig() != null) {
            mDeviceSettingConfigTransferData.getConfig().setAreaList(areaList);
        }
        // Reports under the key "alarmAreaChange".
        mChangeList.add("alarmAreaChange");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }

    /*****************************************设置是否开启流量统计************************************************/
    public void setFlowCensusSwitch(int switchType) {
        // Marks the data changed and notifies even when no config is stored, in which case the
        // value itself is dropped.
        dataIsChanged = true;
        if (mDeviceSettingConfigTransferData != null && mDeviceSettingConfigTransferData.getConfig() != null) {
            mDeviceSettingConfigTransferData.getConfig().setFlowSwitch(switchType);
        }
        // Reports under the key "flowSwitchChange".
        mChangeList.add("flowSwitchChange");
        notifyDataChanged(mChangeList);
        mChangeList.clear();
    }


    public AreaCooridateInfo getAlarmSelectInfo() {
        if (mDeviceSettingConfigTransferData != null && mDeviceSettingConfigTransferData.getConfig() != null) {
            List<AreaCooridateInfo> info = mDeviceSettingConfigTransferData.getConfig().getAreaList();
            // Returns only the first stored area, matching setAlarmAreaSelectInfo keeping at most
            // one, or null when none is stored.
            return info != null && info.size() > 0 ? info.get(0) : null;
        }
        return null;
    }

}
