/*
 * Groups the personal-centre network calls: fetching user info, logging out, uploading a head
 * picture and downloading one. Each of the first three builds a Volley request, passes its
 * callbacks to a CommonResponseListener when one is given, stores the request in its own field and
 * adds it to the shared queue. cancel() then cancels and clears whichever of those three fields
 * are set. The picture download goes through ImageUtil and is not tracked, so cancel() does not
 * reach it.
 */
package com.netease.camera.accountCenter.action;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.accountCenter.datainfo.UserInfo;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.MultipartRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterAction {
	private FastJsonRequest<UserInfo> mUserInfoRequest;
	private FastJsonRequest<DefaultData> mLogoutRequest;
	
	/**
	 * Unlike the other two request fields this one is public, so code outside the class can read
	 * or replace it, and cancel() still clears it.
	 */
	public MultipartRequest mUploadHeadRequest;
	public void cancel(){
		if(mUserInfoRequest!=null){
			mUserInfoRequest.cancel();
			mUserInfoRequest=null;
		}
		if(mLogoutRequest!=null){
			mLogoutRequest.cancel();
			mLogoutRequest=null;
		}
		if(mUploadHeadRequest!=null){
			mUploadHeadRequest.cancel();
			mUploadHeadRequest=null;
		}
	}
	
	private Context mContext = CamApplication.Instance();
	/**
	 * Must stay after mContext: field initialisers run top to bottom, and declaring this first
	 * would pass null.
	 */
	private RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);

	/**
	 * 请求用户信息
	 * @param userName
	 */
	public void requestUserInfoData(String userName, String phoneArea, final CommonResponseListener<UserInfo> responseListener){
		FastJsonRequest<UserInfo> request=new FastJsonRequest<UserInfo>(
				Method.POST, "/yiXinApp/user/getAppUserInfo",
				UserInfo.class,
				null,
				new Response.Listener<UserInfo>() {

					@Override
					public void onResponse(UserInfo arg0) {
						if(responseListener!=null){
							responseListener.onSuccessListener(arg0);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(responseListener!=null){
							responseListener.onFailedListener(arg0);
						}
					}
				}
				);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		if(null != phoneArea) {
			map.put("phoneArea", phoneArea);
		}
		// Every user-info request also carries a fixed "os" field next to the user identity.
		map.put("os", "aos");
		request.setBody(map);
		mUserInfoRequest=request;
		mRequestQueue.add(request);
	}
	
	public void requestHeadPortrait(String url,
			final CommonResponseListener<Bitmap> listener) {
		// The listener goes straight to ImageUtil, so its callbacks follow ImageUtil's behaviour,
		// not the null-checked wrappers the other methods use.
		ImageUtil.downloadImage(url, listener);
	}
	
	/**
	 * 请求退出登录
	 * @param userName
	 */
	public void requestLogout(String userName,
			String phoneArea,
			final CommonResponseListener<DefaultData> listener) {
		FastJsonRequest<DefaultData> request=new FastJsonRequest<DefaultData>(
				Method.POST, "/yiXinApp/user/loginOut",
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
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		if(null != phoneArea) {
			map.put("phoneArea", phoneArea);
		}
		request.setBody(map);
		mLogoutRequest=request;
		mRequestQueue.add(request);
	}
	
	public void requestUploadHeadPortrait(String userName,String phoneArea,byte[] picBytes,final CommonResponseListener<DefaultData> responseListener) {
		// The JSON requests pass a bare path and an explicit method, while this multipart request
		// gets a full URL from UrlConstant.getUrl and no method argument.
		final MultipartRequest req = new MultipartRequest<DefaultData>(
				UrlConstant.getUrl("/yiXinApp/user/addOrUpdateHeaderPic"), DefaultData.class,
				new Response.Listener<DefaultData>() {
					@Override
					public void onResponse(DefaultData response) {
						if (responseListener != null) {
							responseListener.onSuccessListener(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (responseListener != null) {
							responseListener.onFailedListener(error);
						}
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		if(null != phoneArea) {
			map.put("phoneArea", phoneArea);
		}
    	req.addMapBody(map);
    	// The picture bytes go into a part named headerPic next to the text fields, and picBytes
    	// is passed as given with no size or null check here.
    	req.addBytesBody("headerPic", picBytes);
    	// The 40000 timeout is set before add() so that it applies to this upload, and
    	// MultipartRequest defines its unit.
    	req.setTimeOut(40000);
    	mUploadHeadRequest = req;
    	mRequestQueue.add(req);
    	
	}
}
