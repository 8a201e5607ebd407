/*
 * Holds the camera search reply as a match count beside a list of ResultEntity entries, one per
 * camera on this page. Each entry carries snapshot, name, owner, device data, recording allowance
 * and permission flags. Only the public flag has fastjson annotations, so it alone is read from
 * either of two JSON keys and written under one.
 */
package com.netease.camera.homePage.datainfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of the own/shared camera search: one page of matches and the total number of matches.
 */
public class PrivateCameraSearchData {
    /**
     * Counts all matches, so it may exceed the size of result, which holds one page only.
     */
    private int total;
    private List<ResultEntity> result;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public static class ResultEntity {
        private String snapshot;
        private String name;
        private String owner;
        private String deviceId;
        private int deviceType;
        private int status;
        private int recordPkgDays;
        private int freeRecordUse;
        /**
         * Both permission flags default to false when the reply omits them.
         */
        private boolean canViewRecord;
        private boolean canSendVoice;

        public String getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(String snapshot) {
            this.snapshot = snapshot;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getRecordPkgDays() {
            return recordPkgDays;
        }

        public void setRecordPkgDays(int recordPkgDays) {
            this.recordPkgDays = recordPkgDays;
        }

        public int getFreeRecordUse() {
            return freeRecordUse;
        }

        public void setFreeRecordUse(int freeRecordUse) {
            this.freeRecordUse = freeRecordUse;
        }

        public boolean isCanViewRecord() {
            return canViewRecord;
        }

        public void setCanViewRecord(boolean canViewRecord) {
            this.canViewRecord = canViewRecord;
        }

        public boolean isCanSendVoice() {
            return canSendVoice;
        }

        public void setCanSendVoice(boolean canSendVoice) {
            this.canSendVoice = canSendVoice;
        }

        // 是否是公开(直播)的摄像头
        @JSONField(name = "isPublic", alternateNames = {"public"})
        private boolean isPublic;

        /**
         * The annotation fixes the serialized key as isPublic, whatever name fastjson would derive
         * from the method name ispublic.
         */
        @JSONField(name = "isPublic")
        public boolean ispublic() {
            return isPublic;
        }

        /**
         * On parsing, a value under either isPublic or public lands here, because alternateNames
         * lists extra keys fastjson accepts for the same property; with neither key present the
         * flag stays false.
         */
        @JSONField(name = "isPublic", alternateNames = {"public"})
        public void setIsPublic(boolean isPublic) {
            this.isPublic = isPublic;
        }
    }
}
