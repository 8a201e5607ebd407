/*
 * Entry activity that the WeChat SDK opens to deliver results. Both onCreate and onNewIntent hand
 * the incoming intent to the SDK, which calls back onReq or onResp on this activity. onResp turns
 * the result code into a toast and closes the activity at once.
 */
package com.netease.camera.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{
	
	private IWXAPI mApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_weixin_entry);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// handleIntent reads the SDK data in the intent and calls onReq or onResp on this handler.
		mApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// first started the activity.
		setIntent(intent);
        mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		@StringRes int msgResId;
		// A user who backs out of sharing gets ERR_USER_CANCEL and the cancel message; any code
		// not listed falls to the unknown message.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				msgResId = R.string.share_error_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msgResId = R.string.share_error_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msgResId = R.string.share_error_deny;
				break;
			default:
				msgResId = R.string.share_error_unknown;
				break;
		}

		ToastUtil.showToast(this, msgResId);

		//关闭当前Activity
		finish();
		// Zero animation ids make the activity close with no transition.
		overridePendingTransition(0, 0);
	}
}
