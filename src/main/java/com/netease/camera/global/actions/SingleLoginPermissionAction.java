/*
 * Sends a POST carrying userName, and phoneArea when given, to check the login permission, and
 * ignores the outcome. Both callbacks are empty, so any effect comes from FastJsonRequest's shared
 * handling. The request is neither returned nor kept, so it cannot be cancelled, and each call
 * sends a new request.
 */
package com.netease.camera.global.actions;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.util.AppContextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 单点登录检查：回到前台或网络变化时问服务器这个账号在本机是否仍有登录权限。
 * 已在别处登录时服务器回 1220020，由 FastJsonRequest 统一处理（踢回登录页）；成功不需要处理。
 */
public class SingleLoginPermissionAction {
    private static final String URL_CHECK_LOGIN_PERMISSION = "/yiXinApp/user/checkLoginPermission";

    public SingleLoginPermissionAction() {
    }

    public void requestCheckUserLoginPerssion(String userName, String areaCode) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(AppContextUtil.getContext());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Method.POST,
                URL_CHECK_LOGIN_PERMISSION, DefaultData.class, null,
                new Response.Listener<DefaultData>() {
                    @Override
                    public void onResponse(DefaultData response) {
                    }
                }, new Response.ErrorListener() {
                    // Errors, network failures included, end here without a retry or any report
                    // from this class.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        Map<String, String> body = new HashMap<String, String>();
        body.put("userName", userName);
        // phoneArea is left out when the area code is null rather than being sent empty.
        if (areaCode != null) {
            body.put("phoneArea", areaCode);
        }
        request.setBody(body);
        queue.add(request);
    }
}
