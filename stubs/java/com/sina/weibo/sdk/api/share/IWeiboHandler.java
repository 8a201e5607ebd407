/*
 * Stand-in for the Weibo SDK's api.share.IWeiboHandler: callbacks for what the Weibo client sends
 * back. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
