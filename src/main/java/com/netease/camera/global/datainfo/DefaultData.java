/*
 * Plain bean for responses that carry only a status: code and msg, with result left as an untyped
 * Object. The empty constructor and setters let it be filled one field at a time.
 */
package com.netease.camera.global.datainfo;

/**
 * 没有业务数据的接口返回：{"code":200,"msg":"...","result":...}
 */
public class DefaultData {
    private int code;
    private String msg;
    private Object result;

    public DefaultData() {
    }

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

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
