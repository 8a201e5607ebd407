/*
 * Event object for one live-setting change. Each constructor sets only its own field or fields and
 * leaves the rest at their defaults: false, an empty string, or -1 for the permission index. A
 * receiver can tell which change an instance carries by checking which value differs from its
 * default. Two constructors take the same boolean type, but only the one with a String also sets
 * isRefesh.
 */
package com.netease.camera.liveSetting.event;

public class LiveSettingChangeEvent {
    /**
     * clear all the fans
     */
    private boolean isClearFans = false;
    /**
     * 更新直播详情
     */
    private String mDeviceDetail = "";
    /**
     * 更新权限显示
     */
    private int mDevicePermissionIndex = -1;
    /**
     * 更新设备详情
     */
    private boolean isRefesh = false;

    public String getmDeviceDetail() {
        return mDeviceDetail;
    }

    /**
     * Returns the index given to the int constructor, or -1 for instances built any other way.
     */
    public int getmDevicePermission() {
        return mDevicePermissionIndex;
    }

    public boolean isClearFans() {
        return isClearFans;
    }

    public boolean isRefesh() {
        return isRefesh;
    }

    public LiveSettingChangeEvent(String mDeviceDetail) {
        this.mDeviceDetail = mDeviceDetail;
    }

    public LiveSettingChangeEvent(boolean isClearFans) {
        this.isClearFans = isClearFans;
    }

    public LiveSettingChangeEvent(int permissionIndex) {
        this.mDevicePermissionIndex = permissionIndex;
    }

    /**
     * The device id is stored in mDeviceDetail, so getmDeviceDetail returns that id for events
     * built with this constructor.
     */
    public LiveSettingChangeEvent(String deviceId, boolean refesh) {
        this.mDeviceDetail = deviceId;
        this.isRefesh = refesh;
    }


}
