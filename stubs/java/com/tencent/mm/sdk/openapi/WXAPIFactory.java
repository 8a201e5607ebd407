/*
 * Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk.openapi API): makes the
 * IWXAPI the app talks to. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId, checkSignature);
    }
}
