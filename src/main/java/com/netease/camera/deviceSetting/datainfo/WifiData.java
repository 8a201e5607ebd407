/*
 * Holds one network name in a public SSID field with no checks.
 */
package com.netease.camera.deviceSetting.datainfo;

public class WifiData {
	public String SSID;
}
