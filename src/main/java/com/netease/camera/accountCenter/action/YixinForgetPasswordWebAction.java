/*
 * Asks the server for the reset-password web info and hands the parsed YixinModifyPasswordWebInfo,
 * or the VolleyError, to the listener if it is non-null. No body is set before the request is
 * queued. The request is kept in mRequest so cancel() can cancel and clear it, but only the latest
 * call is tracked.
 */
package com.netease.camera.accountCenter.action;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.accountCenter.datainfo.YixinModifyPasswordWebInfo;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

public class YixinForgetPasswordWebAction {
	private Context mContext = CamApplication.Instance();
	private RequestQueue mRequestQueue = RequestQueueManager
			.getRequestQueue(mContext);
	/**
	 * Shares the YixinModifyPasswordWebInfo response type with the change-password action, and the
	 * two classes differ only in the path they post to.
	 */
	private FastJsonRequest<YixinModifyPasswordWebInfo> mRequest;

	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	public void requestModifyPassword(
			final CommonResponseListener<YixinModifyPasswordWebInfo> listener) {
		FastJsonRequest<YixinModifyPasswordWebInfo> request = new FastJsonRequest<YixinModifyPasswordWebInfo>(
				Method.POST, "/yiXinApp/user/getYixinResetWeb", YixinModifyPasswordWebInfo.class,
				null, new Response.Listener<YixinModifyPasswordWebInfo>() {

					@Override
					public void onResponse(YixinModifyPasswordWebInfo arg0) {
						if (listener != null) {
							listener.onSuccessListener(arg0);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (listener != null) {
							listener.onFailedListener(arg0);
						}
					}
				});

		mRequest = request;
		mRequestQueue.add(request);
	}
}
