/*
 * Submits a password change and forwards the DefaultData or VolleyError reply to the listener. The
 * body holds the login token, user name, optional phone area, old and new password, a client nonce
 * and the current language. The latest request is kept in mRequest so that cancel() can reach it.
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
import com.netease.camera.global.util.LanguageUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordAction {
	/**
	 * Only the most recent request is held, and cancel() cancels it and clears the field so a
	 * repeat call does nothing.
	 */
	private FastJsonRequest<DefaultData> mRequest;
	
	public void cancel(){
		if(mRequest!=null){
			mRequest.cancel();
			mRequest=null;
		}
	}
	
	private Context mContext = CamApplication.Instance();
	private RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);
	public void requestModifyPassword(String token,String userName,String phoneArea,String oldPass,String password,String clientNonce,
			final CommonResponseListener<DefaultData> listener) {
		
		Map<String,String> map=new HashMap<String,String>();
		map.put("loginToken", token);
		map.put("userName", userName);
		if(null != phoneArea) {
			map.put("phoneArea", phoneArea);
		}
		map.put("userPass", password);
		map.put("oldPass", oldPass);
		map.put("clientNonce", clientNonce);
		// The language is read from LanguageUtil while the body is built, so it reflects the
		// setting at that moment.
		map.put("language", LanguageUtil.getLanguage());
		FastJsonRequest<DefaultData> request=new FastJsonRequest<DefaultData>(
				Method.POST, "/yiXinApp/user/changeUserPass",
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
		
		request.setBody(map);
		mRequest=request;
		mRequestQueue.add(request);
	}
}
