/*
 * Stand-in for the Weibo SDK's constant.WBConstants: response error codes and the intent keys a
 * response travels in. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.constant;

public interface WBConstants {

    String ACTION_WEIBO_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    String TRANSACTION = "_weibo_transaction";

    interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }

    interface Response {
        String ERRCODE = "_weibo_resp_errcode";
        String ERRMSG = "_weibo_resp_errstr";
    }
}
