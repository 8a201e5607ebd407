package com.netease.camera.loginRegister.datainfo;

/**
 * Reply of /yiXinApp/user/login. platform "8" marks a housekeeper account; isFirstLogin is a
 * numeric string ("1" on the first login).
 */
public class LoginData {
    private int code;
    private String msg;
    private Result result;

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

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private String openId;
        private String platform;
        private String pushToken;
        private String pushNonce;
        private String pushExpire;
        private String isFirstLogin;
        private String yiXinId;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPushToken() {
            return pushToken;
        }

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }

        public String getPushNonce() {
            return pushNonce;
        }

        public void setPushNonce(String pushNonce) {
            this.pushNonce = pushNonce;
        }

        public String getPushExpire() {
            return pushExpire;
        }

        public void setPushExpire(String pushExpire) {
            this.pushExpire = pushExpire;
        }

        public String getIsFirstLogin() {
            return isFirstLogin;
        }

        public void setIsFirstLogin(String isFirstLogin) {
            this.isFirstLogin = isFirstLogin;
        }

        public String getYiXinId() {
            return yiXinId;
        }

        public void setYiXinId(String yiXinId) {
            this.yiXinId = yiXinId;
        }
    }
}
