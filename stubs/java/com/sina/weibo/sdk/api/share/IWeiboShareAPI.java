/*
 * Stand-in for the Weibo SDK's api.share.IWeiboShareAPI: the app's handle on the Weibo client.
 * Only the members the app calls. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
