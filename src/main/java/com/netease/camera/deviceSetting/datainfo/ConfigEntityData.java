/*
 * Holds one device's configuration as plain fields: on/off switches, capability flags, status
 * codes, identifiers, tuning values, alarm areas and three lists of scheduled on/off times.
 * Nothing is computed or validated. Each setter stores its argument as given and each getter
 * returns it unchanged, so list fields are the same objects the caller passed in. An instance
 * travels as the config of DeviceSettingConfigTransferData.
 */
package com.netease.camera.deviceSetting.datainfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigEntityData{

	/**
	 * Primitive int fields start at 0 until set, and no setter enforces the meanings noted in the
	 * comments below, such as 0 off and 1 on.
	 */
	private int audioSwitch;
	private int deviceSwitch;
	private int recordType;
	private int loopType; //1-7天循环 2-准点开始循环
	private int canOpenRecord;
	private int canScheduleRecord; //设备是否有定时录像功能 0没有 1有
	private int uploadSwitch;
	private int rotateSwitch;
	private int onlineStatus;
	private int alarmSwitch;
	/**
	 * A String, unlike the int status fields around it, so it is null until set.
	 */
	private String liveStatus;
	private int isRemind;
	private int lightSwitch;
	private int openStatus;
	private int clarity;
	private String userToken;
	private String name;
	private String deviceId;
	private String deviceVersion;
	private String timeZone;
	private String userKey;
	private int alertSensitivity;
	/**
	 * These four are boxed Integers and may be null; unboxing a null from their getters into an
	 * int throws NullPointerException.
	 */
	private Integer nightVisionSwitch;
	private Integer exposure;
	private Integer volume;
	private Integer shareGif;
	/**
	 * Plain boolean, false until set; its getter is named getAlarmArea rather than isAlarmArea.
	 */
	private boolean alarmArea;
	private List<AreaCooridateInfo> areaList;

	/**
	 * Starting at -1, rather than the 0 the other int fields get, lets a value that was never set
	 * be told apart from 0.
	 */
	private int flowSwitch = -1;//流量开关，默认为-1
	/**
	 * The three schedule lists stay null until set, so callers need a null check before iterating
	 * them.
	 */
	private ArrayList<TimeClockData> deviceonofftime;//记录设备开关的定时时间
	private ArrayList<TimeClockData> alarmonofftime;//记录报警开关的定时时间
	private ArrayList<TimeClockData> recordonofftime;//记录录像开关的定时时间

	public boolean getAlarmArea() {
		return alarmArea;
	}

	/**
	 * Sets only the flag read by getAlarmArea; areaList is a separate field and is not touched.
	 */
	public void setAlarmArea(boolean alarmArea) {
		this.alarmArea = alarmArea;
	}

	public List<AreaCooridateInfo> getAreaList() {
		return areaList;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through here.
	 */
	public void setAreaList(List<AreaCooridateInfo> areaList) {
		this.areaList = areaList;
	}

	public int getFlowSwitch() {
		return flowSwitch;
	}

	/**
	 * Overwrites the -1 default; nothing prevents setting -1 back.
	 */
	public void setFlowSwitch(int flowSwitch) {
		this.flowSwitch = flowSwitch;
	}

	public ArrayList<TimeClockData> getAlarmonofftime() {
		return alarmonofftime;
	}

	public void setAlarmonofftime(ArrayList<TimeClockData> alarmonofftime) {
		this.alarmonofftime = alarmonofftime;
	}

	/**
	 *
	 * @param alarmSwitch 0:关闭1:开启
	 */
	public void setAlarmSwitch(int alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
	/**
	 *
	 * @return  0:关闭1:开启
	 */
	public int getAlarmSwitch() {
		return alarmSwitch;
	}
	/**
	 * No range is checked; any int is stored.
	 */
	public void setAlertSensitivity(int alertSensitivity) {
		this.alertSensitivity = alertSensitivity;
	}
	public int getAlertSensitivity() {
		return alertSensitivity;
	}
	public void setAudioSwitch(int audioSwitch) {
		this.audioSwitch = audioSwitch;
	}
	public int getAudioSwitch() {
		return audioSwitch;
	}
	public void setClarity(int clarity) {
		this.clarity = clarity;
	}
	public int getClarity() {
		return clarity;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public ArrayList<TimeClockData> getDeviceonofftime() {
		return deviceonofftime;
	}

	public void setDeviceonofftime(ArrayList<TimeClockData> deviceonofftime) {
		this.deviceonofftime = deviceonofftime;
	}

	/**
	 *
	 * @param deviceSwitch 0:0ff 1:on
	 */
	public void setDeviceSwitch(int deviceSwitch) {
		this.deviceSwitch = deviceSwitch;
	}
	/**
	 *
	 * @return  0:0ff 1:on
	 */
	public int getDeviceSwitch() {
		return deviceSwitch;
	}
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	public String getDeviceVersion() {
		return deviceVersion;
	}

	public Integer getExposure() {
		return exposure;
	}

	/**
	 * Accepts null, which the getter then returns.
	 */
	public void setExposure(Integer exposure) {
		this.exposure = exposure;
	}

	/**
	 *
	 * @param isRemind 服务和关闭监听时的提示提醒
	 */
	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}
	/**
	 *
	 * @return  isRemind服务和关闭监听时的提示提醒
	 */
	public int getIsRemind() {
		return isRemind;
	}
	/**
	 *
	 * @param lightSwitch 0:0ff 1:on
	 */
	public void setLightSwitch(int lightSwitch) {
		this.lightSwitch = lightSwitch;
	}
	/**
	 *
	 * @return  0:0ff 1:on
	 */
	public int getLightSwitch() {
		return lightSwitch;
	}
	public void setLiveStatus(String liveStatus) {
		this.liveStatus = liveStatus;
	}
	public String getLiveStatus() {
		return liveStatus;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public Integer getNightVisionSwitch() {
		return nightVisionSwitch;
	}

	public void setNightVisionSwitch(Integer nightVisionSwitch) {
		this.nightVisionSwitch = nightVisionSwitch;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
	public int getOnlineStatus() {
		return onlineStatus;
	}
	public void setOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}
	public int getOpenStatus() {
		return openStatus;
	}

	/**
	 * 摄像头上下左右旋转
	 */
	public void setRotateSwitch(int rotateSwitch) {
		this.rotateSwitch = rotateSwitch;
	}

	/**
	 * 获取摄像头的上下左右选择标志
	 */
	public int getRotateSwitch() {
		return rotateSwitch;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getTimeZone() {
		return timeZone;
	}

    public int getUploadSwitch() {
        return uploadSwitch;
    }

    public void setUploadSwitch(int uploadSwitch) {
        this.uploadSwitch = uploadSwitch;
    }

    public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public String getUserToken() {
		return userToken;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public Integer getShareGif() {
		return shareGif;
	}

	public void setShareGif(Integer shareGif) {
		this.shareGif = shareGif;
	}

	public int getCanOpenRecord() {
		return canOpenRecord;
	}

	public void setCanOpenRecord(int canOpenRecord) {
		this.canOpenRecord = canOpenRecord;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Returns whatever was set; values other than the 1 and 2 described on the field are not
	 * rejected.
	 */
	public int getLoopType() {
		return loopType;
	}

	public void setLoopType(int loopType) {
		this.loopType = loopType;
	}

	public ArrayList<TimeClockData> getRecordonofftime() {
		return recordonofftime;
	}

	public void setRecordonofftime(ArrayList<TimeClockData> recordonofftime) {
		this.recordonofftime = recordonofftime;
	}

	/**
	 * Per the field comment, 0 means no scheduled recording and 1 means the device has it; 0 is
	 * also the value before any set.
	 */
	public int getCanScheduleRecord() {
		return canScheduleRecord;
	}

	public void setCanScheduleRecord(int canScheduleRecord) {
		this.canScheduleRecord = canScheduleRecord;
	}
}
