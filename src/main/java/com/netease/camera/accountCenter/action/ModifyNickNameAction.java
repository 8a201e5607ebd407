/*
 * Sends a POST to the update-nickname path carrying userName, nickName and an optional phoneArea,
 * then hands the parsed DefaultData or the VolleyError to the caller's listener.
 * requestModifyNickName builds and queues the request and keeps it in mRequest so cancel() can
 * stop it later, and both methods share the queue this instance obtains once.
 */
package com.netease.camera.accountCenter.action;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.util.HashMap;
import java.util.Map;

public class ModifyNickNameAction {
	/**
	 * Holds only the latest queued request, because a second call overwrites it, so cancel() stops
	 * just the most recent one.
	 */
	private FastJsonRequest<DefaultData> mRequest;
	
	public void cancel(){
		if(mRequest!=null){
			mRequest.cancel();
			mRequest=null;
		}
	}
	
	private Context mContext = CamApplication.Instance();
	/**
	 * Uses mContext, which is set first because Java runs field initialisers in declaration order.
	 */
	private RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);
	public void requestModifyNickName(String userName,String phoneArea,String nickName,
			final CommonResponseListener<DefaultData> listener) {
		FastJsonRequest<DefaultData> request=new FastJsonRequest<DefaultData>(
				Method.POST, "/yiXinApp/user/updateUserNickName",
				DefaultData.class,
				null,
				new Response.Listener<DefaultData>() {
	
					@Override
					public void onResponse(DefaultData arg0) {
						if(listener!=null){
							listener.onSuccessListener(arg0);
						}
					}
				}, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(listener!=null){
							listener.onFailedListener(arg0);
						}
					}
				}
				);
		Map<String,String> map=new HashMap<String,String>();
		map.put("userName", userName);
		map.put("nickName", nickName);
		// When phoneArea is null the key is left out of the body entirely.
		if(null != phoneArea) {
			map.put("phoneArea", phoneArea);
		}
		
		request.setBody(map);
		mRequest=request;
		mRequestQueue.add(request);
	}
}
