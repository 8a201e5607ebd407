/*
 * Stand-in for the Weibo SDK's api.share.SendMultiMessageToWeiboRequest: the request that posts a
 * WeiboMultiMessage. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    public SendMultiMessageToWeiboRequest() {
    }

    @Override
    boolean check() {
        return multiMessage != null && multiMessage.checkArgs();
    }
}
