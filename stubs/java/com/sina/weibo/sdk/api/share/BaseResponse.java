/*
 * Stand-in for the Weibo SDK's api.share.BaseResponse: the Weibo client's answer to a request,
 * with its error code (WBConstants.ErrorCode). Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;

    public BaseResponse() {
    }
}
