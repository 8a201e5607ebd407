/*
 * Posts a new olive id for a user, identified by userName and an optional phoneArea, and passes
 * the DefaultData result or the VolleyError to the listener when one is given. Unlike the
 * neighbouring actions, this class keeps no reference to the request. Instead each request is
 * tagged with a fixed string, and cancelRequest() cancels through the queue by that tag.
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

public class ModifyOliveCamIDAction{
	/**
	 * Every request this class queues carries this tag, so cancelRequest() cancels all of them at
	 * once, including those from other instances that share the same queue.
	 */
	private static final String MODIFY_OLIVE_CAM_ID_TAG = "modifyOliveCamIdTag";
	private Context mContext = CamApplication.Instance();
	private RequestQueue mRequestQueue = RequestQueueManager
			.getRequestQueue(mContext);

	public void requestModifOliveIdCam(String userName, String phoneArea,
			String oliveId, final CommonResponseListener<DefaultData> listener) {

		FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(
				Method.POST, "/yiXinApp/user/changeOliveId",
				DefaultData.class,
				null,
				new Response.Listener<DefaultData>() {

					@Override
					public void onResponse(DefaultData arg0) {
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
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("oliveId", oliveId);
		if(null != phoneArea) {
			map.put("phoneArea", phoneArea);
		}
		request.setBody(map);
		request.setTag(MODIFY_OLIVE_CAM_ID_TAG);
		mRequestQueue.add(request);
	}
	
	public void cancelRequest(){
		mRequestQueue.cancelAll(MODIFY_OLIVE_CAM_ID_TAG);
	}
}
