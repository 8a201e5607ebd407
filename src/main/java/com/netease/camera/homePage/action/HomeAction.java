/*
 * Turns each home page call into one Volley request built by send. GET calls carry no body, and
 * POST calls send limit and offset as JSON, plus groupId for a single group. A reply or error goes
 * to the caller's listener, which may be null.
 */
package com.netease.camera.homePage.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.homePage.datainfo.CamListData;
import com.netease.camera.homePage.datainfo.GlobeSwitchData;
import com.netease.camera.homePage.datainfo.GroupCamsData;
import com.netease.camera.homePage.datainfo.GroupsData;
import com.netease.camera.homePage.datainfo.UserConfig;

/**
 * Requests of the home camera list: the grouped list, the cameras of one group, the flat camera
 * list, the global switches and the user config. Every request is tagged with this instance, so
 * canclRequest drops only the requests that this action sent.
 */
public class HomeAction {

    /**
     * Looked up once per instance from RequestQueueManager for the given context; canclRequest and
     * send both use it.
     */
    private RequestQueue queue;

    public HomeAction(Context context) {
        queue = RequestQueueManager.getRequestQueue(context);
    }

    /**
     * Matches the tag set in send by identity, so a second HomeAction on the same queue keeps its
     * requests. Volley skips the listeners of a cancelled request.
     */
    public void canclRequest() {
        queue.cancelAll(this);
    }

    //摄像头列表(不分组)
    public void getCamList(CommonResponseListener<CamListData> listener) {
        send(Request.Method.GET, "/yiXinApp/device/list", CamListData.class, null, listener);
    }

    //全局开关
    public void getGlobeSwitch(CommonResponseListener<GlobeSwitchData> listener) {
        send(Request.Method.GET, "/yiXinApp/device/getGlobeSwitch", GlobeSwitchData.class, null, listener);
    }

    //用户配置
    public void getUserConfig(CommonResponseListener<UserConfig> listener) {
        send(Request.Method.GET, "/yiXinApp/user/getUserConfig", UserConfig.class, null, listener);
    }

    //分组及未分组的摄像头
    public void getGroups(int limit, int offset, CommonResponseListener<GroupsData> listener) {
        JSONObject body = new JSONObject();
        // Paging values travel in the body, not the path, for both POST calls.
        body.put("limit", limit);
        body.put("offset", offset);
        send(Request.Method.POST, "/yiXinApp/device/groups", GroupsData.class, body, listener);
    }

    //某个分组的摄像头，groupId为0时取未分组的摄像头
    public void getGroupCams(long groupId, int limit, int offset, CommonResponseListener<GroupCamsData> listener) {
        JSONObject body = new JSONObject();
        body.put("groupId", groupId);
        body.put("limit", limit);
        body.put("offset", offset);
        send(Request.Method.POST, "/yiXinApp/device/groupCameras", GroupCamsData.class, body, listener);
    }

    /**
     * Every public call funnels through here. The listener is checked for null in both callbacks,
     * so a caller that wants no answer may pass null.
     */
    private <T> void send(int method, String path, Class<T> clazz, JSONObject body, final CommonResponseListener<T> listener) {
        FastJsonRequest<T> request = new FastJsonRequest<T>(method, path, clazz, null,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onFailedListener(error);
                        }
                    }
                });
        // GET calls pass a null body and so send none. getBytes uses the platform default charset
        // for the JSON text.
        if (body != null) {
            request.setBody(body.toJSONString().getBytes());
        }
        // Set before add, so the request can be cancelled from the moment it is queued.
        request.setTag(this);
        queue.add(request);
    }
}
