package com.netease.camera.shareCamera.datainfo;

import java.io.Serializable;

/**
 * One user a camera is (or may be) shared with: uid, account, nickname, Olive id, head picture
 * and phone number. shareStatus: -1 not shared, 0 sharing, 1 invitation sent. Passed between
 * screens as a Serializable extra.
 */
public class ShareCamUserInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String userAccount;
    private String nickName;
    private String oliveId;
    private String headPicUrl;
    private int shareStatus;
    private String phoneNumber;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOliveId() {
        return oliveId;
    }

    public void setOliveId(String oliveId) {
        this.oliveId = oliveId;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
