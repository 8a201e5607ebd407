/*
 * Stand-in for the Weibo SDK's IWeiboShareAPI implementation. There is no Weibo client here, so
 * this class plays its part: the client counts as installed, a complete request is posted at once
 * and answered as the client does, by starting the calling activity again (single top, so it
 * arrives through onNewIntent) with a success response that handleWeiboResponse hands to the
 * app's handler. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

final class WeiboShareAPIImpl implements IWeiboShareAPI {

    private static final String TAG = "WeiboApiStandIn";

    private final Context context;
    private final String appKey;
    private boolean registered;

    WeiboShareAPIImpl(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = appKey != null && appKey.length() > 0;
        Log.d(TAG, "registerApp " + appKey + " from " + context.getPackageName() + ": " + registered);
        return registered;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        if (!registered || activity == null || request == null || !request.check()) {
            Log.w(TAG, "sendRequest refused: registered=" + registered + " request=" + request);
            return false;
        }
        Intent intent = new Intent(activity, activity.getClass());
        intent.setAction(WBConstants.ACTION_WEIBO_RESPONSE);
        intent.putExtra(WBConstants.Response.ERRCODE, WBConstants.ErrorCode.ERR_OK);
        intent.putExtra(WBConstants.Response.ERRMSG, "");
        intent.putExtra(WBConstants.TRANSACTION, request.transaction);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "cannot answer " + activity.getClass().getName(), e);
            return false;
        }
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra(WBConstants.Response.ERRCODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(WBConstants.Response.ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
        response.errMsg = intent.getStringExtra(WBConstants.Response.ERRMSG);
        response.transaction = intent.getStringExtra(WBConstants.TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
