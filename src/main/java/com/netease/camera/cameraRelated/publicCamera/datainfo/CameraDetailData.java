/*
 * Models the detail reply for one public camera as nested plain objects: the outer code and
 * message wrap a ResultEntity, which holds one CameraDetailEntity and a list of RelateListEntity
 * items. A reader goes from getResult to getCameraDetail or getRelateList and must check each step
 * for null, because no level supplies a default. Every accessor returns or stores the given
 * reference as is, so lists and nested objects are shared with the caller rather than copied. Int
 * flags hold coded states, and for several of them the Java default of 0 already has a meaning.
 */
package com.netease.camera.cameraRelated.publicCamera.datainfo;

import java.util.List;

/**
 * Reply of /yiXinApp/square/cameraDetail: the public camera (null when it is deleted or private again) and related cameras.
 */
public class CameraDetailData {
    private int code;
    private String message;
    /**
     * Null until set; it holds both the camera itself and its related cameras.
     */
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * cameraDetail may be null; relateCount is the number of related cameras.
     */
    public static class ResultEntity {
        private CameraDetailEntity cameraDetail;
        /**
         * Null until set and may be empty; no code here ties its size to relateCount.
         */
        private List<RelateListEntity> relateList;
        /**
         * Kept apart from relateList, so a caller counting related cameras must pick one source;
         * for example, a count of 8 beside a list of 3 entries is accepted without complaint.
         */
        private int relateCount;

        /**
         * Hands back the stored reference with no default, so a detail missing from the reply
         * reaches the caller as null.
         */
        public CameraDetailEntity getCameraDetail() {
            return cameraDetail;
        }

        public void setCameraDetail(CameraDetailEntity cameraDetail) {
            this.cameraDetail = cameraDetail;
        }

        /**
         * Returns the same list object that was set, so a caller that changes it also changes this
         * entity.
         */
        public List<RelateListEntity> getRelateList() {
            return relateList;
        }

        public void setRelateList(List<RelateListEntity> relateList) {
            this.relateList = relateList;
        }

        public int getRelateCount() {
            return relateCount;
        }

        public void setRelateCount(int relateCount) {
            this.relateCount = relateCount;
        }

        /**
         * needVerify 1 = viewers must be verified; verifyStatus 0 none, 1 to re-verify, 2 passed; focusStatus 1 = marked; online 0 = online; publicFlag -1 = private.
         */
        public static class CameraDetailEntity {
            private String ownerId;
            /**
             * If never set it stays 0, which reads as no verification needed.
             */
            private int needVerify;
            /**
             * The three documented codes fit in an int, and a value outside them is stored without
             * being rejected.
             */
            private int verifyStatus;
            private int focusStatus;
            private String coverFileName;
            /**
             * Here 0 means online, so a field the reply leaves unset also reads as online.
             */
            private int online;
            private String abstractInfo;
            private String name;
            private String qrCodePicUrl;
            private String deviceId;
            private String nickName;
            private String city;
            /**
             * An int, so counts above 2,147,483,647 cannot be held.
             */
            private int playCount;
            private String headPicUrl;
            /**
             * Only -1 marks private; an unset field stays 0 and so does not read as private.
             */
            private int publicFlag;

            public String getOwnerId() {
                return ownerId;
            }

            public void setOwnerId(String ownerId) {
                this.ownerId = ownerId;
            }

            public int getNeedVerify() {
                return needVerify;
            }

            public void setNeedVerify(int needVerify) {
                this.needVerify = needVerify;
            }

            public int getVerifyStatus() {
                return verifyStatus;
            }

            public void setVerifyStatus(int verifyStatus) {
                this.verifyStatus = verifyStatus;
            }

            public int getFocusStatus() {
                return focusStatus;
            }

            public void setFocusStatus(int focusStatus) {
                this.focusStatus = focusStatus;
            }

            public String getCoverFileName() {
                return coverFileName;
            }

            public void setCoverFileName(String coverFileName) {
                this.coverFileName = coverFileName;
            }

            public int getOnline() {
                return online;
            }

            public void setOnline(int online) {
                this.online = online;
            }

            public String getAbstractInfo() {
                return abstractInfo;
            }

            public void setAbstractInfo(String abstractInfo) {
                this.abstractInfo = abstractInfo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getQrCodePicUrl() {
                return qrCodePicUrl;
            }

            public void setQrCodePicUrl(String qrCodePicUrl) {
                this.qrCodePicUrl = qrCodePicUrl;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public int getPlayCount() {
                return playCount;
            }

            public void setPlayCount(int playCount) {
                this.playCount = playCount;
            }

            public String getHeadPicUrl() {
                return headPicUrl;
            }

            public void setHeadPicUrl(String headPicUrl) {
                this.headPicUrl = headPicUrl;
            }

            public int getPublicFlag() {
                return publicFlag;
            }

            public void setPublicFlag(int publicFlag) {
                this.publicFlag = publicFlag;
            }
        }

        /**
         * A related public camera.
         */
        public static class RelateListEntity {
            /**
             * Repeats four field names of CameraDetailEntity and carries none of its owner,
             * verification, online or public fields.
             */
            private String coverFileName;
            private String deviceId;
            private String name;
            /**
             * Same int range and 0 default as the playCount of the main camera.
             */
            private int playCount;

            public String getCoverFileName() {
                return coverFileName;
            }

            public void setCoverFileName(String coverFileName) {
                this.coverFileName = coverFileName;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getPlayCount() {
                return playCount;
            }

            public void setPlayCount(int playCount) {
                this.playCount = playCount;
            }
        }
    }
}
