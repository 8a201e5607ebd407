/*
 * Resends the activation mail through one POST whose body holds the address as userName, sent
 * without an open id. At most one request is tracked at a time. Each new call first cancels the
 * previous one, and mRequest is cleared when a response or error arrives, so cancel only affects a
 * request still in flight. A cancelled Volley request delivers neither callback.
 */
package com.netease.camera.global.actions;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.AppContextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 重发邮箱账号的激活邮件
 */
public class SendEmailAction {
    private static final String URL_SEND_ACTIVE_MAIL = "/yiXinApp/user/sendActiveMail";

    /**
     * The request in flight, or null when none is pending. requestSendActiveMail, both callbacks
     * and cancel all share it.
     */
    private FastJsonRequest<DefaultData> mRequest;

    public SendEmailAction() {
    }

    public void requestSendActiveMail(String email, final CommonResponseListener<DefaultData> listener) {
        // Cancelling first means that after a fast second tap only the newest request can call
        // back.
        cancel();
        RequestQueue queue = RequestQueueManager.getRequestQueue(AppContextUtil.getContext());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Method.POST,
                URL_SEND_ACTIVE_MAIL, DefaultData.class, null,
                new Response.Listener<DefaultData>() {
                    @Override
                    public void onResponse(DefaultData response) {
                        // Cleared before the listener runs. A send started from inside the
                        // listener is then tracked, instead of being overwritten with null
                        // afterwards.
                        mRequest = null;
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest = null;
                        if (listener != null) {
                            listener.onFailedListener(error);
                        }
                    }
                });
        Map<String, String> body = new HashMap<String, String>();
        body.put("userName", email);
        request.setBody(body);
        request.setNeedOpenId(false);
        // Stored before queue.add so that cancel can reach the request as soon as it is queued.
        mRequest = request;
        queue.add(request);
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }
}
