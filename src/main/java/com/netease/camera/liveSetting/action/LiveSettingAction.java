/*
 * Wraps each live-setting server call in a Volley POST: every public method builds a
 * FastJsonRequest for one endpoint path, parses the reply into the named data class, forwards it
 * to the caller's CommonResponseListener, and adds the request to the queue fetched once in the
 * constructor. Each kind of request is kept in its own field so cancelRequest can cancel whatever
 * is still outstanding. A second call of the same method overwrites that field, so only the latest
 * request of each kind can be cancelled. Bodies go out either as a Map of strings or as fastjson
 * text turned into bytes, depending on the method.
 */
package com.netease.camera.liveSetting.action;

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
import com.netease.camera.liveSetting.datainfo.AbstractRecData;
import com.netease.camera.liveSetting.datainfo.FocusData;
import com.netease.camera.liveSetting.datainfo.PublicCameraData;
import com.netease.camera.liveSetting.datainfo.SetAsPrivateData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSettingAction {

    private Context mContext;
    private RequestQueue queue;
    /**
     * Each request field holds the most recent request of one kind, or null before the first call
     * and after cancelRequest; nothing clears it when the reply arrives.
     */
    private FastJsonRequest<AbstractRecData> mSetAbstractRequest;
    private FastJsonRequest<FocusData> mFocusListRequest;
    private FastJsonRequest<PublicCameraData> mCheckCamRequest;
    private FastJsonRequest<AbstractRecData> mRemoveFocusRequest;
    private FastJsonRequest<AbstractRecData> mSetPublicTypeequest;
    private FastJsonRequest<SetAsPrivateData> mSetAsPrivateRequest;
    private FastJsonRequest<AbstractRecData> mCheckAbstractRequest;

    public LiveSettingAction(Context context) {
        // Every method below adds its request to this same queue, so a request is only sent once
        // its method reaches queue.add.
        queue = RequestQueueManager.getRequestQueue(context);
        mContext = context;
    }


    /**
     * Cancels and nulls each stored request that is not null, so a second call does nothing. Only
     * the latest request of each kind is cancelled, because earlier ones were overwritten. Both
     * activities call this from onDestroy so replies are not delivered to a destroyed screen.
     */
    public void cancelRequest() {
        if (mCheckCamRequest != null) {
            mCheckCamRequest.cancel();
            mCheckCamRequest = null;
        }
        if (mSetAbstractRequest != null) {
            mSetAbstractRequest.cancel();
            mSetAbstractRequest = null;
        }
        if (mFocusListRequest != null) {
            mFocusListRequest.cancel();
            mFocusListRequest = null;
        }
        if (mRemoveFocusRequest != null) {
            mRemoveFocusRequest.cancel();
            mRemoveFocusRequest = null;
        }
        if (mSetAsPrivateRequest != null) {
            mSetAsPrivateRequest.cancel();
            mSetAsPrivateRequest = null;
        }
        if (mCheckAbstractRequest != null) {
            mCheckAbstractRequest.cancel();
            mCheckAbstractRequest = null;
        }
        if (mSetPublicTypeequest != null) {
            mSetPublicTypeequest.cancel();
            mSetPublicTypeequest = null;
        }
    }

    public void getPublicCameraInfo(String deviceID, final CommonResponseListener commonResponseListener) {

        // The listener receives the parsed reply as a plain Object, and callers must cast it back
        // to the class given here; the activities cast to AbstractRecData and FocusData for their
        // calls.
        mCheckCamRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/camera/getPublicCameraInfo",
                PublicCameraData.class, null, new Response.Listener<PublicCameraData>() {
            @Override
            public void onResponse(PublicCameraData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        // Map body with a single deviceId entry, the same Map form that setAbstractInfo and
        // checkAbstract use.
        Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceID);
        mCheckCamRequest.setBody(body);
        queue.add(mCheckCamRequest);
    }

    /**
     * Saves the description text for a device. DetailSettingActivity calls it only after
     * checkAbstract with the same text has succeeded.
     */
    public void setAbstractInfo(String deviceID, String abstractInfo, final CommonResponseListener commonResponseListener) {


        mSetAbstractRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/camera/saveAbstract",
                AbstractRecData.class, null, new Response.Listener<AbstractRecData>() {
            @Override
            public void onResponse(AbstractRecData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceID);
        body.put("abstractInfo", abstractInfo);
        mSetAbstractRequest.setBody(body);
        queue.add(mSetAbstractRequest);
    }

    /**
     * publicType is sent as a JSON number, and no range check is made on it here.
     */
    public void setPublicType(String deviceID, int publicType, final CommonResponseListener commonResponseListener) {

        mSetPublicTypeequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/camera/setPublicType",
                AbstractRecData.class, null, new Response.Listener<AbstractRecData>() {
            @Override
            public void onResponse(AbstractRecData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceID);
        body.put("publicType", publicType);
        // String.getBytes() with no argument encodes the JSON text in the platform default
        // charset.
        mSetPublicTypeequest.setBody(body.toJSONString().getBytes());
        queue.add(mSetPublicTypeequest);
    }

    /**
     * Requests one page of the device's fans. FansManangerActivity advances offset by limit for
     * each page, e.g. offset 0, then 100, then 200 with limit 100.
     */
    public void getFocusList(String deviceID, int offset, int limit, final CommonResponseListener commonResponseListener) {

//请求
        mFocusListRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/user/focusList",
                FocusData.class, null, new Response.Listener<FocusData>() {
            @Override
            public void onResponse(FocusData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceID);
        body.put("offset", offset);
        body.put("limit", limit);
        mFocusListRequest.setBody(body.toJSONString().getBytes());
        queue.add(mFocusListRequest);
    }

    /**
     * With deleteAll true and a null userToken the body carries only deviceId and deleteAll. With
     * a token it also carries list, a one-element array, e.g.
     * {"deviceId":"d","deleteAll":false,"list":[{"userToken":"t"}]}.
     */
    public void removeFocus(String deviceID, boolean deleteAll, String userToken, final CommonResponseListener commonResponseListener) {


        mRemoveFocusRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/user/removeFocus",
                AbstractRecData.class, null, new Response.Listener<AbstractRecData>() {
            @Override
            public void onResponse(AbstractRecData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        JSONObject body = new JSONObject();
        body.put("deviceId", deviceID);
        body.put("deleteAll", deleteAll);
        // A null token leaves the list key out entirely rather than sending an empty array.
        if (userToken != null) {
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            list.add(map);
            body.put("list", list);
        }
        mRemoveFocusRequest.setBody(body.toJSONString().getBytes());
        queue.add(mRemoveFocusRequest);
    }

    /**
     * Unlike removeFocus, the token is read from GlobalSessionManager when this method runs
     * instead of being passed in by the caller.
     */
    public void setAsPrivate(String deviceId, final CommonResponseListener commonResponseListener) {

        mSetAsPrivateRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/camera/setAsPrivate",
                SetAsPrivateData.class, null, new Response.Listener<SetAsPrivateData>() {
            @Override
            public void onResponse(SetAsPrivateData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceId);
        body.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        mSetAsPrivateRequest.setBody(body.toJSONString().getBytes());
        queue.add(mSetAsPrivateRequest);
    }

    /**
     * Sends the same deviceId and abstractInfo pair as setAbstractInfo to a separate check path.
     * The caller decides what to do next from success or failure.
     */
    public void checkAbstract(String deviceId, String abstractInfo, final CommonResponseListener commonResponseListener) {

        mCheckAbstractRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/camera/checkAbstract",
                AbstractRecData.class, null, new Response.Listener<AbstractRecData>() {
            @Override
            public void onResponse(AbstractRecData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("abstractInfo", abstractInfo);
        mCheckAbstractRequest.setBody(body);
        queue.add(mCheckAbstractRequest);


    }
}
