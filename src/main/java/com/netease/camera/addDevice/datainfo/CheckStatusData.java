/*
 * Holds nine values parsed from a device status reply, with a plain setter and getter for each and
 * no checks or logic of its own. The two int fields default to 0 until their setters are called,
 * and the other fields stay null until set.
 */
package com.netease.camera.addDevice.datainfo;

public class CheckStatusData {

	private String message;
	private String model;
	/**
	 * Typed as Object rather than String, so any value is accepted and callers must cast what
	 * getPicUrl returns.
	 */
	private Object picUrl;
	private String servicePkgEn;
	private String modelEn;
	private String deviceVersion;
	private int devStatus;
	private int code;
	private String servicePkg;
	public void setMessage(String message) {
		this.message = message;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setPicUrl(Object picUrl) {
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
	public void setDevStatus(int devStatus) {
		this.devStatus = devStatus;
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
	public Object getPicUrl() {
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
	public int getDevStatus() {
		return devStatus;
	}
	public int getCode() {
		return code;
	}
	public String getServicePkg() {
		return servicePkg;
	}
	
}
