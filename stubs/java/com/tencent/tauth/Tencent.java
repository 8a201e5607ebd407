/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent. There is no QQ client here, so this class
 * plays its part: shareToQQ / shareToQzone check the bundle as the SDK does (a text-and-image share
 * needs a title and a target URL, an image share a local image path) and answer the listener on
 * the main thread, with onComplete({"ret":0}) or onError. onActivityResultData hands a result that
 * came back from the QQ client (request codes 10103/10104) to the listener. Written for this
 * project; not the real SDK.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** req_type values of the share bundle. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

    /** Error code of a share whose bundle lacks what its type needs. */
    public static final int ERROR_PARAM = -6;

    /** Extra of a result intent that holds the client's JSON answer. */
    public static final String KEY_RESPONSE = "key_response";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", SHARE_TO_QQ_TYPE_DEFAULT);
        String missing = null;
        if (type == SHARE_TO_QQ_TYPE_IMAGE) {
            if (TextUtils.isEmpty(params.getString("imageLocalUrl"))) {
                missing = "imageLocalUrl";
            }
        } else if (TextUtils.isEmpty(params.getString("title"))) {
            missing = "title";
        } else if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            missing = "targetUrl";
        }
        answer(listener, missing);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String missing = null;
        if (TextUtils.isEmpty(params.getString("title"))) {
            missing = "title";
        } else if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            missing = "targetUrl";
        }
        answer(listener, missing);
    }

    private void answer(final IUiListener listener, final String missingParam) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missingParam != null) {
                    listener.onError(new UiError(ERROR_PARAM, "传入参数有误!", "missing " + missingParam));
                } else {
                    listener.onComplete(okResponse());
                }
            }
        });
    }

    private static JSONObject okResponse() {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            // cannot happen for a plain int
        }
        return response;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null || data.getStringExtra(KEY_RESPONSE) == null) {
            listener.onError(new UiError(-4, "onActivityResult 没有返回数据", null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "服务器返回数据格式有误!", data.getStringExtra(KEY_RESPONSE)));
            }
        }
        return true;
    }
}
