package com.netease.camera.accountCenter.datainfo;

/**
 * Reply of /yiXinApp/user/getYixinChangeWeb: result is the URL of the change-password web page.
 */
public class YixinModifyPasswordWebInfo {
    private int code;
    private String msg;
    private String result;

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
