/*
 * Asks the server whether a newer app version exists and hands the parsed NewVersionData to a
 * CommonResponseListener. requestNewVersionData builds a POST FastJsonRequest, fills its body with
 * the user and version fields, and adds it to the application-wide request queue. The listener
 * gets either onSuccessListener or onFailedListener, and a null listener is allowed.
 */
package com.netease.camera.systemSetting.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.systemSetting.datainfo.NewVersionData;

import java.util.HashMap;
import java.util.Map;

public class CheckNewVersionAction {
    private Context mContext;

    public CheckNewVersionAction() {
        super();
        // The application context is used, not an Activity, so a pending request does not hold a
        // screen alive.
        mContext = CamApplication.Instance();
    }


    public void requestNewVersionData(String userName, String phoneArea, String appVersion, final CommonResponseListener<NewVersionData> listener) {
        RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);

        // The params argument is null here because the body is supplied later through setBody.
        FastJsonRequest<NewVersionData> request = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/user/checkAppVersion", NewVersionData.class, null,
                new Response.Listener<NewVersionData>() {
                    @Override
                    public void onResponse(NewVersionData response) {
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailedListener(error);
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        // phoneArea is optional and the key is left out when it is null. userName and appVersion
        // are always put, even when they are null.
        if (phoneArea != null) {
            params.put("phoneArea", phoneArea);
        }
        params.put("appVersion", appVersion);
        // The os value is always the fixed string "aos" for every request from this class.
        params.put("os", "aos");
        request.setBody(params);
        // No tag is set, so this request cannot be cancelled by tag the way the other actions
        // allow.
        mRequestQueue.add(request);
    }


}
