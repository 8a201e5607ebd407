/*
 * Carries a device's hardware description and a reply status as plain fields with no logic. These
 * are model names, a picture URL, service package names, the device version, a numeric code and a
 * message.
 */
package com.netease.camera.deviceSetting.datainfo;

public class DeviceSettingHardwareInfoTransferData {
	private String message;
	private String model;
	private String picUrl;
	private String servicePkgEn;
	/**
	 * model and modelEn, like servicePkg and servicePkgEn, are separate fields; setting one never
	 * fills the other.
	 */
	private String modelEn;
	private String deviceVersion;
	/**
	 * The int code reads 0 until set, while the String fields read null.
	 */
	private int code;
	private String servicePkg;
	public void setMessage(String message) {
		this.message = message;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public void setServicePkgEn(String servicePkgEn) {
		this.servicePkgEn = servicePkgEn;
	}
	public void setModelEn(String modelEn) {
		this.modelEn = modelEn;
	}
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setServicePkg(String servicePkg) {
		this.servicePkg = servicePkg;
	}
	public String getMessage() {
		return message;
	}
	public String getModel() {
		return model;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public String getServicePkgEn() {
		return servicePkgEn;
	}
	public String getModelEn() {
		return modelEn;
	}
	public String getDeviceVersion() {
		return deviceVersion;
	}
	public int getCode() {
		return code;
	}
	public String getServicePkg() {
		return servicePkg;
	}
	
	

}
