/*
 * Stand-in for the WeChat SDK's ConstantsAPI (old com.tencent.mm.sdk.openapi API): command types
 * and the intent extra keys that carry requests and responses. Written for this project; not the
 * real SDK.
 */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {
    int COMMAND_UNKNOWN = 0;
    int COMMAND_SENDMESSAGE_TO_WX = 2;

    String KEY_COMMAND_TYPE = "_wxapi_command_type";
    String KEY_RESP_ERRCODE = "_wxapi_baseresp_errcode";
    String KEY_RESP_ERRSTR = "_wxapi_baseresp_errstr";
    String KEY_RESP_TRANSACTION = "_wxapi_baseresp_transaction";
    String KEY_APP_PACKAGE = "_mmessage_appPackage";

    /** Package of the WeChat client. */
    String WX_PACKAGE = "com.tencent.mm";
}
