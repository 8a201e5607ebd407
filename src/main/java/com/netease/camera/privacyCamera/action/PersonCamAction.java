/*
 * Wraps the private-monitoring and device-switch endpoints as POST requests on one shared Volley
 * queue taken from the context. Each public method builds a typed FastJsonRequest whose success
 * and error callbacks forward straight to the caller's CommonResponseListener. It fills the body
 * either as a string map or as fastjson-serialized bytes and enqueues it. The newest request of
 * each kind stays in a field, so cancelRequest and cancelPlayRequest can abort it later. Results
 * arrive asynchronously through the listener, never as return values.
 */
package com.netease.camera.privacyCamera.action;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.homePage.datainfo.CamRefreshData;
import com.netease.camera.privacyCamera.datainfo.CamHeartData;
import com.netease.camera.privacyCamera.datainfo.GoData;
import com.netease.camera.privacyCamera.datainfo.PersonCamData;
import com.netease.camera.privacyCamera.datainfo.StopPersonCamData;
import com.netease.camera.privacyCamera.datainfo.UploadSwichData;

import java.util.HashMap;
import java.util.Map;

public class PersonCamAction {
	/**
	 * Each field holds only the most recently issued request of its kind; calling the same method
	 * again overwrites it, so an earlier request can no longer be cancelled through this class.
	 */
	private FastJsonRequest<GoData> mGoRequest;
	private FastJsonRequest<PersonCamData> mgetPersonCamRequest;
	private FastJsonRequest<CamRefreshData> mRefreshPersonCamRequest;
	private FastJsonRequest<StopPersonCamData> mStopPersonCamRequest;
	private FastJsonRequest<CamHeartData> mheartPersonCamRequest;

	private FastJsonRequest<UploadSwichData> mgetUploadSwichRequest;
	private FastJsonRequest<UploadSwichData> msetSwitchRequest;

	private RequestQueue queue;
	private Context mContext;

	public PersonCamAction(Context context) {
		// The queue is fetched once here and reused by every request method.
		this.queue = RequestQueueManager.getRequestQueue(context);
		this.mContext = context;
	}

	/**
	 * 请求 /yiXinApp/video/go
	 *
	 * @param deviceId
	 * @param listener
	 */
	public void getGo(String deviceId, final CommonResponseListener listener) {
		String url = "/yiXinApp/video/go";
		// The listener is captured without a null check, so a null listener only fails later,
		// inside the callback, with a NullPointerException when the response or error arrives; the
		// same holds for every method below.
		mGoRequest = new FastJsonRequest<GoData>(Request.Method.POST, url,
				GoData.class, null, new Response.Listener<GoData>() {
			@Override
			public void onResponse(GoData response) {
				listener.onSuccessListener(response);
				// Logging runs after the listener, so an exception thrown in the listener skips
				// this log line.
				Log.i("JRequest", "success");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JsonRequest", "failed");
			}

		});
		// This body carries only the device id, with no user token, unlike the play, stop,
		// heartbeat and upload-switch requests.
		Map<String, String> map = new HashMap<>();
		map.put("deviceId", deviceId);
		mGoRequest.setBody(map);
		queue.add(mGoRequest);
	}


	/**
	 * 获取私密监控播放信息
	 *
	 * @param deviceId
	 *            设备id
	 * @param listener
	 *            接口返回回调，不能为空
	 */
	public void getPersonCam(String deviceId, final CommonResponseListener listener) {
		String url = "/yiXinApp/private/play";
		mgetPersonCamRequest = new FastJsonRequest<PersonCamData>(Request.Method.POST, url,
				PersonCamData.class, null, new Response.Listener<PersonCamData>() {
			@Override
			public void onResponse(PersonCamData response) {
				listener.onSuccessListener(response);
				Log.i("JRequest", "success");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JsonRequest", "failed");
			}

		});
		Map<String, String> map = new HashMap<>();
		// The token is read at call time from the global session, so each request carries whatever
		// token the session holds at that moment.
		map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
		map.put("deviceId", deviceId);
		mgetPersonCamRequest.setBody(map);
		queue.add(mgetPersonCamRequest);
	}

	/**
	 * 刷新设备信息
	 *
	 * @param deviceId
	 *            设备id
	 * @param forceRefresh
	 *            是否强制刷新
	 * @param listener
	 *            接口返回回调，不能为空
	 */
	public void refreshPersonCam(String deviceId, boolean forceRefresh,
			final CommonResponseListener listener) {
		String url = "/yiXinApp/device/refresh";
		mRefreshPersonCamRequest = new FastJsonRequest<CamRefreshData>(
				Request.Method.POST, url, CamRefreshData.class, null,
				new Response.Listener<CamRefreshData>() {
					@Override
					public void onResponse(CamRefreshData response) {
						listener.onSuccessListener(response);
						Log.i("JRequest", "success");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JRequest", "failed");
			}

		});
		// Unlike the map-based requests, whose values are all strings, this one serializes a
		// fastjson object to bytes, so forceRefresh is sent as a JSON boolean; getBytes uses the
		// platform default charset.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("userToken", GlobalSessionManager.getInstance()
				.getUserToken());
		jsonObject.put("forceRefresh", forceRefresh);
		mRefreshPersonCamRequest.setBody(jsonObject.toJSONString().getBytes());
		queue.add(mRefreshPersonCamRequest);
	}

	/**
	 * 停止私密监控播放
	 *
	 * @param deviceId
	 *            设备id
	 * @param listener
	 *            接口返回回调，不能为空
	 */
	public void stopPersonCam(String deviceId, final CommonResponseListener listener) {
		String url = "/yiXinApp/private/stop";
		// Neither cancel method touches this field, so once enqueued a stop request cannot be
		// aborted through this class.
		mStopPersonCamRequest = new FastJsonRequest<StopPersonCamData>(
				Request.Method.POST, url, StopPersonCamData.class, null,
				new Response.Listener<StopPersonCamData>() {
					@Override
					public void onResponse(StopPersonCamData response) {
						listener.onSuccessListener(response);
						Log.i("JRequest", "success");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JsonRequest", "failed");
			}

		});
		// The stop and heartbeat bodies are identical: token, device id, os and playType, all as
		// strings.
		Map<String, String> map = new HashMap<>();
		map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
		map.put("deviceId", deviceId);
		map.put("os", "android");
		map.put("playType", "1");
		mStopPersonCamRequest.setBody(map);
		queue.add(mStopPersonCamRequest);
	}

	/**
	 * 私密监控心跳请求
	 *
	 * @param deviceId
	 * @param listener
	 */
	public void heartPersonCam(String deviceId, final CommonResponseListener listener) {
		String url = "/yiXinApp/private/heart";
		// Nothing here repeats the heartbeat; the caller must call this method again for each
		// beat.
		mheartPersonCamRequest = new FastJsonRequest<CamHeartData>(Request.Method.POST, url,
				CamHeartData.class, null, new Response.Listener<CamHeartData>() {
			@Override
			public void onResponse(CamHeartData response) {
				listener.onSuccessListener(response);
				Log.i("JRequest", "success");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JsonRequest", "failed");
			}

		});
		Map<String, String> map = new HashMap<>();
		map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
		map.put("deviceId", deviceId);
		map.put("os", "android");
		map.put("playType", "1");
		mheartPersonCamRequest.setBody(map);
		queue.add(mheartPersonCamRequest);
	}


	/**
	 * 获取设备上传开关状态
	 *
	 * @param deviceId
	 * @param listener
	 */
	public void getUploadSwich(String deviceId, final CommonResponseListener listener) {
		String url = "/yiXinApp/device/getDeviceUploadSwich";
		mgetUploadSwichRequest = new FastJsonRequest<UploadSwichData>(
				Request.Method.POST, url, UploadSwichData.class, null,
				new Response.Listener<UploadSwichData>() {
					@Override
					public void onResponse(UploadSwichData response) {
						listener.onSuccessListener(response);
						Log.i("JRequest", "success");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JRequest", "failed");
			}

		});
		// The body shape matches the play request: token plus device id as strings.
		Map<String, String> map = new HashMap<>();
		map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
		map.put("deviceId", deviceId);
		mgetUploadSwichRequest.setBody(map);
		queue.add(mgetUploadSwichRequest);
	}


	/**
	 * 设置开关（switchType 3，switchValue 1）
	 *
	 * @param deviceId
	 *            设备id
	 * @param listener
	 *            接口返回回调，不能为空
	 */
	public void setUploadSwich(String deviceId,
			final CommonResponseListener listener) {

		String url = "/yiXinApp/device/setSwitch";
		msetSwitchRequest = new FastJsonRequest<UploadSwichData>(
				Request.Method.POST, url, UploadSwichData.class, null,
				new Response.Listener<UploadSwichData>() {
					@Override
					public void onResponse(UploadSwichData response) {
						listener.onSuccessListener(response);
						Log.i("JRequest", "success");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailedListener(error);
				Log.i("JRequest", "failed");
			}
		});

		// switchType and switchValue are fixed at 3 and 1, so this method can only set that one
		// switch to that one value, and no user token is sent.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("switchType", 3);
		jsonObject.put("switchValue", 1);
		msetSwitchRequest.setBody(jsonObject.toJSONString().getBytes());
		queue.add(msetSwitchRequest);

	}

	/**
	 * Cancels the play, refresh, heartbeat, upload-switch and go requests and nulls their fields,
	 * so a second call does nothing; stop and setSwitch requests keep running. Volley does not
	 * deliver a cancelled request's result, so those listeners hear nothing back.
	 */
	public void cancelRequest() {
		if (mgetPersonCamRequest != null) {
			mgetPersonCamRequest.cancel();
			mgetPersonCamRequest = null;
		}
		if (mRefreshPersonCamRequest != null) {
			mRefreshPersonCamRequest.cancel();
			mRefreshPersonCamRequest = null;
		}

		if (mheartPersonCamRequest != null) {
			mheartPersonCamRequest.cancel();
			mheartPersonCamRequest = null;
		}
		if (mgetUploadSwichRequest != null) {
			mgetUploadSwichRequest.cancel();
			mgetUploadSwichRequest = null;
		}

		if (mGoRequest != null) {
			mGoRequest.cancel();
			mGoRequest = null;
		}
	}

	/**
	 * Cancels only the play request and leaves every other pending request untouched.
	 */
	public void cancelPlayRequest() {
		if (mgetPersonCamRequest != null) {
			mgetPersonCamRequest.cancel();
			mgetPersonCamRequest = null;
		}
	}

}
