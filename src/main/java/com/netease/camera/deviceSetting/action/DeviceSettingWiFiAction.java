/*
 * Wraps three device-management server calls: reading the WiFi networks a device knows, replacing
 * that list, and removing the device. Each is a Volley POST whose JSON body carries the device id
 * and user token. Replies are parsed into WifiDataInfo or DefaultData and passed to an optional
 * CommonResponseListener. WifiDataInfo and its WiFiEntity entries model the list; entries are
 * Serializable and compare by ssid, then password. The two WiFi list requests share a tag used for
 * bulk cancellation.
 */
package com.netease.camera.deviceSetting.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingWiFiAction {
    public static final String WIFI_SETTING_TAG = "DeviceSettingWiFiActionTag";
    private Context mContext = CamApplication.Instance();
    RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);

    /*
    * 获取当前WiFi列表
    * */
    public void requestGetWiFiListInfo(String uuid, String userToken, final CommonResponseListener<WifiDataInfo> listener) {

        // The null parameter map means the JSON body set below is what gets sent; the tag lets
        // cancelAllRequest drop this request.
        FastJsonRequest<WifiDataInfo> request = new FastJsonRequest<WifiDataInfo>(Request.Method
                .POST, "/yiXinApp/device/getWiFiList", WifiDataInfo.class,
                null, new Response.Listener<WifiDataInfo>() {
                    @Override
                    public void onResponse(WifiDataInfo info) {
                        if (listener != null)
                            listener.onSuccessListener(info);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null)
                            listener.onFailedListener(error);
                    }
                });
        JSONObject request_param = new JSONObject();
        request_param.put("deviceId", uuid);
        request_param.put("userToken", userToken);
        request.setBody(request_param.toJSONString().getBytes());
        request.setTag(WIFI_SETTING_TAG);
        mRequestQueue.add(request);

    }


    /*
    * 设置WiFi列表
    * */
    public void requestSetWiFiListInfo(String uuid, String userToken, final ArrayList<WifiDataInfo.WiFiEntity> wifiList, final CommonResponseListener<DefaultData> listener) {
        // Unlike the list read, this request's reply carries only a status, parsed into
        // DefaultData.
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Request.Method
                .POST, "/yiXinApp/device/setWiFiList", DefaultData.class,
                null, new Response.Listener<DefaultData>() {
                    @Override
                    public void onResponse(DefaultData info) {
                        if (listener != null)
                            listener.onSuccessListener(info);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null)
                            listener.onFailedListener(error);
                    }
                });
        JSONObject request_param = new JSONObject();
        request_param.put("deviceId", uuid);
        request_param.put("userToken", userToken);
        // Each entry becomes an object with just ssid and pwd, so isUsing is not sent. An empty
        // wifiList sends an empty list, and a null one throws here before anything is queued.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < wifiList.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ssid", wifiList.get(i).getSsid());
            map.put("pwd", wifiList.get(i).getPwd());
            list.add(map);
        }
        // The posted body thus has the fields deviceId, userToken and list, where list is an array
        // of {ssid, pwd} objects in the same order as wifiList.
        request_param.put("list", list);
        request.setBody(request_param.toJSONString().getBytes());
        request.setTag(WIFI_SETTING_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Cancels only requests in this queue tagged WIFI_SETTING_TAG, which the get-list and set-list
     * requests carry.
     */
    public void cancelAllRequest() {
        mRequestQueue.cancelAll(WIFI_SETTING_TAG);
    }

    /*
   * 请求删除设备
   * */
    public void requestRemoveWiFi(String uuid, String userToken, final CommonResponseListener<DefaultData> listener) {
        // Posts to the device removal endpoint with the same id-and-token body as the list read.
        // No tag is set, so cancelAllRequest leaves this request running.
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Request.Method
                .POST, "/yiXinApp/device/removeDevice", DefaultData.class,
                null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData info) {
                if (listener != null)
                    listener.onSuccessListener(info);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null)
                            listener.onFailedListener(error);
                    }
                });
        JSONObject request_param = new JSONObject();
        request_param.put("deviceId", uuid);
        request_param.put("userToken", userToken);
        request.setBody(request_param.toJSONString().getBytes());
        mRequestQueue.add(request);
    }

    /**
     * Reply model for the WiFi list read: the server's status code and message plus the networks,
     * each as a WiFiEntity.
     */
    public static class WifiDataInfo {
        private String message;
        private int code;
        private ArrayList<WiFiEntity> list;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setList(ArrayList<WiFiEntity> list) {
            this.list = list;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }

        public ArrayList<WiFiEntity> getList() {
            return list;
        }

        public static class WiFiEntity implements Serializable, Comparable<WiFiEntity> {
            private String ssid;
            /**
             * Filled from the list reply; compareTo ignores it and the set request does not send
             * it.
             */
            private boolean isUsing;
            private String pwd;

            public void setSsid(String ssid) {
                this.ssid = ssid;
            }

            public void setIsUsing(boolean isUsing) {
                this.isUsing = isUsing;
            }

            public void setPwd(String pwd) {
                this.pwd = pwd;
            }

            public String getSsid() {
                return ssid;
            }

            public boolean isIsUsing() {
                return isUsing;
            }

            public String getPwd() {
                return pwd;
            }

            /**
             * Orders by ssid, then pwd; null values sort after non-null ones.
             */
            public int compareTo(WifiDataInfo.WiFiEntity object) {
                // For example, entries ("home","a") and ("home","b") tie on ssid, so the pwd
                // comparison decides and ("home","a") sorts first; ("home",null) sorts after both.
                int result = compareText(this.ssid, object.getSsid());//ssid与pwd都相同时返回0
                if (result != 0)
                    return result;
                return compareText(this.pwd, object.getPwd());
            }

            /**
             * Non-null values use String.compareTo, which is case-sensitive and compares UTF-16
             * code units, so "Zeta" sorts before "alpha".
             */
            private static int compareText(String a, String b) {
                if (a == null)
                    return b == null ? 0 : 1;
                if (b == null)
                    return -1;
                return a.compareTo(b);
            }
        }
    }
}
