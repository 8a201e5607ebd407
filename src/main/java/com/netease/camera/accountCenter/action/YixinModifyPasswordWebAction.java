/*
 * Requests the change-password web info with a POST that has no body and forwards the parsed
 * YixinModifyPasswordWebInfo or the VolleyError to the listener when it is non-null. The queued
 * request is stored in mRequest, and cancel() cancels and nulls it, so a second cancel() does
 * nothing.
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

public class YixinModifyPasswordWebAction {
	private Context mContext = CamApplication.Instance();
	private RequestQueue mRequestQueue = RequestQueueManager
			.getRequestQueue(mContext);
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
				Method.POST, "/yiXinApp/user/getYixinChangeWeb", YixinModifyPasswordWebInfo.class,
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
