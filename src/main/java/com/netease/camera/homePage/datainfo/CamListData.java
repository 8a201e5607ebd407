/*
 * Holds a camera-list response: a status code, a message, an optional buy link, and a list of
 * per-camera entries in the nested ListEntity. Every field is a plain mutable property reached
 * only through its getter and setter. Nothing is validated or derived, so each value read back is
 * exactly the one last set, or the Java default (null, 0 or false) if it was never set.
 */
package com.netease.camera.homePage.datainfo;

import java.util.List;

public class CamListData {


    private String message;
    /**
     * Stays 0 when never set, so a response without a code cannot be told apart from one that sent
     * 0.
     */
    private int code;
    /**
     * The getter returns this same list reference, not a copy, so changes one caller makes to it
     * are seen by every other holder of it. It stays null until setList is called.
     */
    private List<ListEntity> list;
    /**
     * Has a setter and a getter like the other fields but is not part of the per-camera entries,
     * so it is stored once for the whole response.
     */
    private String buyUrl;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }


    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public List<ListEntity> getList() {
        return list;
    }


    /**
     * One camera in the list. Like the outer class it only stores values: its ints read 0, its
     * booleans false and its strings null until their setters run.
     */
    public static class ListEntity {
        private String name;
        private String deviceId;
        private String owner;
        private int status;
        private String snapshot;
        private String blurSnapshot;
        private int publicFlag;
        private int uploadSwitch;
        private boolean canViewRecord;
        private boolean canSendVoice;
        /**
         * Left unset it reads 0, which by the comment's meaning is the unused case.
         */
        private int  freeRecordUse; //0-未使用免费录像包，1--使用免费录像包
        private boolean canGetGif;
        private int  recordPkgDays; //摄像头关联的录像包天数
        /**
         * Defaults to false, so an entry that was never given this flag reads as someone else's
         * camera.
         */
        private boolean mine; //表示是否是自己的摄像头  true:自己的摄像头  false:别人的摄像头


        /**
         * Because of the wildcard, callers can read elements only as Object and cannot add
         * anything but null. The concrete element type is whatever list was passed to
         * setShareList.
         */
        private List<?> shareList;

        public void setName(String name) {
            this.name = name;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSnapshot(String snapshot) {
            this.snapshot = snapshot;
        }

        public void setBlurSnapshot(String blurSnapshot) {
            this.blurSnapshot = blurSnapshot;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

        public void setUploadSwitch(int uploadSwitch) {
            this.uploadSwitch = uploadSwitch;
        }

        public void setCanViewRecord(boolean canViewRecord) {
            this.canViewRecord = canViewRecord;
        }

        public void setCanSendVoice(boolean canSendVoice) {
            this.canSendVoice = canSendVoice;
        }

        public void setCanGetGif(boolean canGetGif) {
            this.canGetGif = canGetGif;
        }

        public void setRecordPkgDays(int recordPkgDays) {
            this.recordPkgDays = recordPkgDays;
        }

        public void setShareList(List<?> shareList) {
            this.shareList = shareList;
        }

        public String getName() {
            return name;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getOwner() {
            return owner;
        }

        public int getStatus() {
            return status;
        }

        public String getSnapshot() {
            return snapshot;
        }

        public String getBlurSnapshot() {
            return blurSnapshot;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public int getUploadSwitch() {
            return uploadSwitch;
        }

        public boolean isCanViewRecord() {
            return canViewRecord;
        }

        public boolean isCanSendVoice() {
            return canSendVoice;
        }

        public boolean isCanGetGif() {
            return canGetGif;
        }

        public int getRecordPkgDays() {
            return recordPkgDays;
        }


        public boolean isMine() {
            return mine;
        }

        public void setMine(boolean mine) {
            this.mine = mine;
        }

        public int getFreeRecordUse() {
            return freeRecordUse;
        }

        public void setFreeRecordUse(int freeRecordUse) {
            this.freeRecordUse = freeRecordUse;
        }

        /**
         * Returns the stored list itself, so it is null if setShareList was never called.
         */
        public List<?> getShareList() {
            return shareList;
        }
    }
}
