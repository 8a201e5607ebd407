/*
 * Holds the decoded share-power reply: status code, message and, under result, three permission
 * flags of one shared camera. The flags are kept as ints to match the 1/0 form of the reply rather
 * than as booleans, so only the value 1 means the permission is on.
 */
package com.netease.camera.shareCamera.datainfo;

/**
 * Reply of share/getSharePower: {"code":200,"result":{"canViewRecord":1,"canSendVoice":0,"canGetGif":1}}
 * (1 on, 0 off).
 */
public class ShareCamAuthoritySettingsDownloadData {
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
         * Each flag defaults to 0, which means off, when it is never set, so a flag absent from
         * the reply reads as denied.
         */
        private int canViewRecord;
        private int canSendVoice;
        private int canGetGif;

        public int getCanViewRecord() {
            return canViewRecord;
        }

        public void setCanViewRecord(int canViewRecord) {
            this.canViewRecord = canViewRecord;
        }

        public int getCanSendVoice() {
            return canSendVoice;
        }

        public void setCanSendVoice(int canSendVoice) {
            this.canSendVoice = canSendVoice;
        }

        public int getCanGetGif() {
            return canGetGif;
        }

        public void setCanGetGif(int canGetGif) {
            this.canGetGif = canGetGif;
        }
    }
}
