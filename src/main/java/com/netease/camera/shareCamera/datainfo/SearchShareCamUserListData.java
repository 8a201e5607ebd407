/*
 * Holds the decoded user-search reply: status code, message and the matching users; unlike the
 * share list, result is the list itself, with no size field beside it.
 */
package com.netease.camera.shareCamera.datainfo;

import java.util.List;

/**
 * Reply of share/searchYixinUser: {"code":200,"result":[ShareCamUserInfoData...]}.
 */
public class SearchShareCamUserListData {
    private int code;
    private String msg;
    /**
     * Stays null until setResult is called.
     */
    private List<ShareCamUserInfoData> result;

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

    public List<ShareCamUserInfoData> getResult() {
        return result;
    }

    public void setResult(List<ShareCamUserInfoData> result) {
        this.result = result;
    }
}
