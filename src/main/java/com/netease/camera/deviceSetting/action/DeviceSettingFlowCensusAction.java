/*
 * Requests device traffic statistics for a time range and hands the parsed result back through the
 * nested two-argument listener. The statistic type is fixed per instance by the constructor and
 * sent with every request. The caller's requestCode is echoed to the listener on success and
 * failure, so several outstanding queries can be told apart. Every request carries one tag, so
 * cancelAllRequest drops all requests with that tag in the queue.
 */
package com.netease.camera.deviceSetting.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.deviceSetting.datainfo.FlowCensusdata;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;

/*
* 设备流量统计请求
* */
public class DeviceSettingFlowCensusAction {
    public static final String FLOW_CENSUS_SETTING_TAG = "FLOW_CENSUS_SETTING_TAG";
    private int type;

    public DeviceSettingFlowCensusAction(int type) {
        this.type = type;
    }

    private Context mContext = CamApplication.Instance();
    RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);

    /*
    * 获取流量统计数据
    * */
    public void requestFlowCensusInfo(String uuid, final long startTime, final long endTime,final String requestCode, final CommonResponseListener<FlowCensusdata> listener) {

        // The parameter map is null because the JSON body is set explicitly below, after
        // construction.
        FastJsonRequest<FlowCensusdata> request = new FastJsonRequest<FlowCensusdata>(Request.Method
                .POST, "/yiXinApp/camera/flowStatistics", FlowCensusdata.class,
                null, new Response.Listener<FlowCensusdata>() {
            @Override
            public void onResponse(FlowCensusdata info) {
                // Stamps the reply with its range, so startTime 1000 and endTime 2000 give the
                // flag "1000-2000" for the listener to match against.
                info.setRequestFlag(startTime+"-"+endTime);
                if (listener != null)
                    listener.onSuccessListener(info,requestCode);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null)
                            listener.onFailedListener(error,requestCode);
                    }
                });
        JSONObject request_param = new JSONObject();
        request_param.put("deviceId", uuid);
        request_param.put("startTime", startTime);
        request_param.put("endTime", endTime);
        // The type given to the constructor, sent unchanged with every query from this instance.
        request_param.put("type", type);
        request.setBody(request_param.toJSONString().getBytes());
        request.setTag(FLOW_CENSUS_SETTING_TAG);
        mRequestQueue.add(request);

    }

    public void cancelAllRequest() {
        mRequestQueue.cancelAll(FLOW_CENSUS_SETTING_TAG);
    }

    /**
     * Separate from the global CommonResponseListener: both methods also receive the requestCode
     * passed to requestFlowCensusInfo.
     */
    public interface CommonResponseListener<T> {
        public abstract void onSuccessListener(T data,String requestCode);

        public abstract void onFailedListener(VolleyError error,String requesCode);
    }
}
