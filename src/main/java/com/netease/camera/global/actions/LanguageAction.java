/*
 * Sends the user's language to the server as one POST built with FastJsonRequest and added to the
 * shared Volley RequestQueue. The form body holds userName and language, plus phoneArea only when
 * an area code is given. Results go to the optional listener: parsed DefaultData to
 * onSuccessListener, a VolleyError to onFailedListener. No reference to the request is kept, so it
 * cannot be cancelled from this class.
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
 * 告诉服务器用户当前使用的语言（"zh"/"en"），服务器按它发推送和消息
 */
public class LanguageAction {
    private static final String URL_CHANGE_LANGUAGE = "/yiXinApp/user/changeLanguage";

    public LanguageAction() {
    }

    /**
     * @param listener 可以为 null
     */
    public void requestChangeLanguage(String userName, String areaCode, String language,
                                      final CommonResponseListener<DefaultData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(AppContextUtil.getContext());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Method.POST,
                URL_CHANGE_LANGUAGE, DefaultData.class, null,
                new Response.Listener<DefaultData>() {
                    @Override
                    public void onResponse(DefaultData response) {
                        // Each callback checks listener separately, so passing null sends the
                        // request and simply drops the outcome.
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
        Map<String, String> body = new HashMap<String, String>();
        body.put("userName", userName);
        // A null area code leaves the phoneArea key out of the body entirely rather than sending
        // an empty value.
        if (areaCode != null) {
            body.put("phoneArea", areaCode);
        }
        body.put("language", language);
        // The body is set before queue.add, because the queue may start sending as soon as the
        // request is added.
        request.setBody(body);
        queue.add(request);
    }
}
