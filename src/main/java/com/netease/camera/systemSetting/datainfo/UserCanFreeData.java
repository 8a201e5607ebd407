/*
 * Plain holder for values read and written through matching getter and setter pairs, with no
 * checks or derived state. Int fields stay 0 and string fields stay null until a setter is called,
 * so readers must handle both defaults.
 */
package com.netease.camera.systemSetting.datainfo;

public class UserCanFreeData {

    private int canFree;//判断是否可以领取自己之前设置的流量
    private String IS_SUCCESS;
    /**
     * An int rather than a boolean, so any flag meaning depends on the numeric values callers
     * agree on.
     */
    private int isDataFree;
    private String ownerId;
    private String phoneArea;
    private String url;
    private String userKey;
    private String yiXinPhone;//易信账号

    public int getCanFree() {
        return canFree;
    }

    public void setCanFree(int canFree) {
        this.canFree = canFree;
    }

    public String getIS_SUCCESS() {
        return IS_SUCCESS;
    }

    public void setIS_SUCCESS(String IS_SUCCESS) {
        this.IS_SUCCESS = IS_SUCCESS;
    }

    public int getIsDataFree() {
        return isDataFree;
    }

    public void setIsDataFree(int isDataFree) {
        this.isDataFree = isDataFree;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPhoneArea() {
        return phoneArea;
    }

    public void setPhoneArea(String phoneArea) {
        this.phoneArea = phoneArea;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getYiXinPhone() {
        return yiXinPhone;
    }

    public void setYiXinPhone(String yiXinPhone) {
        this.yiXinPhone = yiXinPhone;
    }
}
