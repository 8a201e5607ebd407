/*
 * Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk.openapi API): the app's handle on
 * the WeChat client. Only the members the app calls. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
