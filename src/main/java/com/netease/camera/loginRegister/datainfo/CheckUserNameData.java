package com.netease.camera.loginRegister.datainfo;

/**
 * Reply of /yiXinApp/user/yiXinValid. result is true when the account name is still free (not
 * registered), false when an account already uses it.
 */
public class CheckUserNameData {
    private int code;
    private String msg;
    private boolean result;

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

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
