package com.netease.camera.addDevice.datainfo;

/**
 * Reply of the add-device checks (checkIsBindByUser, checkDeviceName, preSendInfo):
 * {code, message, result}.
 */
public class CheckCameraData {

	private int code;
	private String message;
	private boolean result;

	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public boolean isResult() {
		return result;
	}
}
