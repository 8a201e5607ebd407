/*
 * Builds one Weibo multi-message from up to three Parcelable extras of the launching intent, sends
 * it through the Weibo share API, then turns the client's reply into a toast and closes. The API
 * object made in onCreate is the state shared by all three methods. onCreate registers the app and
 * sends the request. onNewIntent, and the recreated-instance branch of onCreate, pass the returned
 * intent to handleWeiboResponse, which calls back onResponse. Every reply ends in one toast and
 * finish.
 */
package com.netease.camera.ThirdPartyShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * The Weibo share screen. ShareManager starts it with the parts of the post as Parcelable extras
 * ("textObject", "imageObject", "webPageObject"); it hands them to the Weibo client in one
 * message, waits for the client's answer (delivered back through onNewIntent), toasts the
 * outcome and closes.
 */
public class SinaWeiboShareActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Created in onCreate before any request is sent or any reply is read; both response paths use
     * it to decode the Weibo reply.
     */
    private IWeiboShareAPI mWeiboShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.SINA_WEIBO_APP_KEY);
        // Registration comes before both the send and the response handling below.
        mWeiboShareAPI.registerApp();

        if (savedInstanceState != null) {
            // Recreated while the Weibo client was in front: only its answer is still awaited.
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            return;
        }

        // Missing extras leave all three message parts null, which the check below turns into the
        // params-error toast.
        Bundle extras = getIntent().getExtras();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (extras != null) {
            TextObject textObject = extras.getParcelable("textObject");
            ImageObject imageObject = extras.getParcelable("imageObject");
            WebpageObject webpageObject = extras.getParcelable("webPageObject");
            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imageObject;
            weiboMessage.mediaObject = webpageObject;
        }
        // One non-null part is enough to send. For example, text only goes out, while a launch
        // with none of the three extras ends here.
        if (weiboMessage.textObject == null && weiboMessage.imageObject == null && weiboMessage.mediaObject == null) {
            ToastUtil.showToast(this, R.string.share_error_params);
            finish();
            return;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The send time in ms serves as the transaction id of this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // If sendRequest returns false, no request went out and no reply will come through
        // onNewIntent, so the screen closes at once. On true the activity stays open waiting for
        // the reply.
        if (!mWeiboShareAPI.sendRequest(this, request)) {
            ToastUtil.showToast(this, R.string.share_error_failed);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the latest reply.
        setIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // ERR_FAIL and any code not listed share the failure toast; finish follows in every case.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastUtil.showToast(this, R.string.share_error_success);
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastUtil.showToast(this, R.string.share_error_cancel);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
            default:
                ToastUtil.showToast(this, R.string.share_error_failed);
                break;
        }
        finish();
    }
}
