/*
 * Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk.openapi API): the answer WeChat
 * gives to a request, with its error code. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

    /** Error codes of a response. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    /** The transaction of the request this answers. */
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(ConstantsAPI.KEY_COMMAND_TYPE, getType());
        bundle.putInt(ConstantsAPI.KEY_RESP_ERRCODE, errCode);
        bundle.putString(ConstantsAPI.KEY_RESP_ERRSTR, errStr);
        bundle.putString(ConstantsAPI.KEY_RESP_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(ConstantsAPI.KEY_RESP_ERRCODE);
        errStr = bundle.getString(ConstantsAPI.KEY_RESP_ERRSTR);
        transaction = bundle.getString(ConstantsAPI.KEY_RESP_TRANSACTION);
    }
}
