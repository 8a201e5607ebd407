/*
 * Holds the server's reply to starting a live stream, with the shared status fields from
 * SimpleResponseData plus one nested result object. StartLiveEntity is a plain bean with getter
 * and setter pairs for the QR code URL, viewer and focus counts, access ints, device id and user
 * token. No field is checked or converted here, so any meaning of the int flags is left to
 * callers.
 */
package com.netease.camera.startLiveSetting.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

public class StartLiveResponseData extends SimpleResponseData {
    /**
     * Stays null until setResult is called, so callers must check it before reading entity fields.
     */
    private StartLiveEntity result;

    public StartLiveEntity getResult() {
        return result;
    }

    public void setResult(StartLiveEntity result) {
        this.result = result;
    }

    /**
     * A static nested class, so it can be created without an outer StartLiveResponseData instance.
     */
    public static class StartLiveEntity {
        private String qrCodePicUrl;

        private int onlineNumber;

        /**
         * canView and needVerify are kept as raw ints, not booleans, and left at 0 until set.
         */
        private int canView;

        private int needVerify;

        private int focusNumber;

        private String deviceId;

        private String userToken;

        /**
         * Kept separate from focusNumber, and nothing here ties the two values together.
         */
        private int focusTotalSize;

        public int getFocusTotalSize() {
            return focusTotalSize;
        }

        public void setFocusTotalSize(int focusTotalSize) {
            this.focusTotalSize = focusTotalSize;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getCanView() {
            return canView;
        }

        public void setCanView(int canView) {
            this.canView = canView;
        }

        public int getNeedVerify() {
            return needVerify;
        }

        public void setNeedVerify(int needVerify) {
            this.needVerify = needVerify;
        }

        public int getOnlineNumber() {
            return onlineNumber;
        }

        public void setOnlineNumber(int onlineNumber) {
            this.onlineNumber = onlineNumber;
        }

        public String getQrCodePicUrl() {
            return qrCodePicUrl;
        }

        public void setQrCodePicUrl(String qrCodePicUrl) {
            this.qrCodePicUrl = qrCodePicUrl;
        }

        public int getFocusNumber() {
            return focusNumber;
        }

        public void setFocusNumber(int focusNumber) {
            this.focusNumber = focusNumber;
        }
    }

}
