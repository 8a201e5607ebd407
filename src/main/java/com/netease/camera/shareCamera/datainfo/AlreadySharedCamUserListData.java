/*
 * Holds the decoded share-list reply: the status code and message at the top level, and under
 * result the count and the users themselves, each a ShareCamUserInfoData.
 */
package com.netease.camera.shareCamera.datainfo;

import java.util.List;

/**
 * Reply of share/getShareList: {"code":200,"result":{"size":n,"list":[ShareCamUserInfoData...]}}.
 */
public class AlreadySharedCamUserListData {
    private int code;
    private String msg;
    /**
     * Stays null until setResult is called, so callers need a null check before reaching getSize
     * or getList.
     */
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
         * size is set apart from list, so nothing here keeps it equal to list.size(); a caller
         * that needs the users should go by the list.
         */
        private int size;
        private List<ShareCamUserInfoData> list;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<ShareCamUserInfoData> getList() {
            return list;
        }

        public void setList(List<ShareCamUserInfoData> list) {
            this.list = list;
        }
    }
}
