/*
 * Stand-in for the Weibo SDK's api.share.WeiboShareSDK: makes the IWeiboShareAPI the app talks to.
 * Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }
}
