/*
 * Holds the decoded QR-scan reply: status code, message and, under result, the owner of the
 * scanned camera and how that camera relates to the scanner. The two booleans pick the case: a
 * camera the scanner owns, one already shared with him, or, with both false, neither of these.
 */
package com.netease.camera.shareCamera.datainfo;

/**
 * Reply of share/getUserByQrpic: the owner of the scanned camera and whether the camera is the
 * scanner's own ("mine") or already shared with him ("shared").
 */
public class UserInfoByScanQRcodeData {
    private int code;
    private String msg;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public static class ResultEntity {
        /**
         * mine and shared both default to false, so a reply that leaves them out reads as a camera
         * neither owned by nor shared with the scanner.
         */
        private boolean mine;
        private boolean shared;
        /**
         * deviceId names the camera; headPic, nickName and oliveAppId describe its owner, and
         * cameraName is the camera's own name.
         */
        private String deviceId;
        private String headPic;
        private String nickName;
        private String oliveAppId;
        private String cameraName;

        /**
         * isMine and isShared follow the bean rule for boolean accessors, so bean-based mappers
         * see the properties as mine and shared.
         */
        public boolean isMine() {
            return mine;
        }

        public void setMine(boolean mine) {
            this.mine = mine;
        }

        public boolean isShared() {
            return shared;
        }

        public void setShared(boolean shared) {
            this.shared = shared;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getHeadPic() {
            return headPic;
        }

        public void setHeadPic(String headPic) {
            this.headPic = headPic;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getOliveAppId() {
            return oliveAppId;
        }

        public void setOliveAppId(String oliveAppId) {
            this.oliveAppId = oliveAppId;
        }

        public String getCameraName() {
            return cameraName;
        }

        public void setCameraName(String cameraName) {
            this.cameraName = cameraName;
        }
    }
}
