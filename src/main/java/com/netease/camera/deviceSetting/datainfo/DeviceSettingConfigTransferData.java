/*
 * Wraps a reply carrying a numeric code, a message and a device configuration; it only stores
 * them, and config stays null until setConfig is called.
 */
package com.netease.camera.deviceSetting.datainfo;

public class DeviceSettingConfigTransferData {
	private String message;
	private ConfigEntityData config;
	private int code;
	public void setMessage(String message) {
		this.message = message;
	}
	public void setConfig(ConfigEntityData config) {
		this.config = config;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public ConfigEntityData getConfig() {
		return config;
	}
	public int getCode() {
		return code;
	}

}
