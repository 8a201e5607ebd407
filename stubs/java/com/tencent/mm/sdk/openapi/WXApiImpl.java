/*
 * Stand-in for the WeChat SDK's IWXAPI implementation (old com.tencent.mm.sdk.openapi API). There
 * is no WeChat client here, so this class plays its part: it reports a client that is installed
 * and supports timeline sharing, accepts every complete request and answers it as the client
 * does, by starting the app's <package>.wxapi.WXEntryActivity with a success response that
 * handleIntent then delivers to the app's handler. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class WXApiImpl implements IWXAPI {

    private static final String TAG = "WXApiStandIn";
    /** The first support level that can share to the timeline. */
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    private final Context context;
    private String appId;
    private final boolean checkSignature;
    private boolean registered;

    WXApiImpl(Context context, String appId, boolean checkSignature) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.checkSignature = checkSignature;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId != null) {
            this.appId = appId;
        }
        registered = this.appId != null;
        Log.d(TAG, "registerApp " + this.appId + " checkSignature=" + checkSignature);
        return registered;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return TIMELINE_SUPPORTED_SDK_INT;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null || !req.checkArgs()) {
            Log.w(TAG, "sendReq refused: registered=" + registered + " req=" + req);
            return false;
        }
        BaseResp resp;
        if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;

        // The client answers by starting the app's entry activity with the response.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtras(bundle);
        intent.putExtra(ConstantsAPI.KEY_APP_PACKAGE, ConstantsAPI.WX_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no WXEntryActivity in " + pkg, e);
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(ConstantsAPI.KEY_COMMAND_TYPE)) {
            return false;
        }
        Bundle extras = intent.getExtras();
        int type = intent.getIntExtra(ConstantsAPI.KEY_COMMAND_TYPE, ConstantsAPI.COMMAND_UNKNOWN);
        switch (type) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(extras));
                return true;
            default:
                return false;
        }
    }
}
