/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (old com.tencent.mm.sdk.openapi API): receives
 * the requests and responses that IWXAPI.handleIntent finds in an intent. Written for this
 * project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
