/*
 * Issues the three requests the live-square home page needs: the tag-filtered camera list, the
 * banner list, and the user's collection list. All three run through the shared Volley queue and
 * are tagged with one static constant. Each result or error is forwarded to an optional listener.
 * Because the tag is static, cancelAllRequest on any instance cancels the pending requests of
 * every instance of this class, but it does not touch requests from the other action classes.
 */
package com.netease.camera.liveSquare.action;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.liveSquare.datainfo.LiveSquareBannerData;
import com.netease.camera.liveSquare.datainfo.LiveSquareIndexAndGeneralPageData;
import com.netease.camera.liveSquare.datainfo.LiveSquareMyCollectionData;

import java.util.HashMap;
import java.util.Map;

public class LiveSquareIndexPageAction {

    private Context mContext;

    /**
     * This tag is shared by all three request methods and all instances. A collection request
     * started here is therefore cancelled together with the index and banner requests.
     */
    public static final String LIVE_SQUARE_INDEX_PAGE_ACTION_TAG = "LIVE_SQUARE_INDEX_PAGE_ACTION_TAG";
    public LiveSquareIndexPageAction() {
        mContext = CamApplication.Instance();
    }


    public void cancelAllRequest() {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        requestQueue.cancelAll(LIVE_SQUARE_INDEX_PAGE_ACTION_TAG);
    }

    //首页
    public void getIndexPageInfoByTagId(long id, int limit, int offset, String location, final CommonResponseListener<LiveSquareIndexAndGeneralPageData> listener) {
        // Posts to the same "/yiXinApp/square/index" path and with the same body layout as the
        // general category page. Only the cancellation tag differs.
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);

        FastJsonRequest<LiveSquareIndexAndGeneralPageData> request = new FastJsonRequest<LiveSquareIndexAndGeneralPageData>(
                Request.Method.POST,
                "/yiXinApp/square/index",
                LiveSquareIndexAndGeneralPageData.class,
                null,
                new Response.Listener<LiveSquareIndexAndGeneralPageData>() {
                    @Override
                    public void onResponse(LiveSquareIndexAndGeneralPageData response) {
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

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("limit", limit);
        jsonObject.put("offset", offset);
        // A null or empty location falls back to "0,0", so the "location" key is always present in
        // the body.
        if (TextUtils.isEmpty(location)) {
            jsonObject.put("location", "0,0");  //给一个默认值
        }
        else {
            jsonObject.put("location", location);
        }

        // The JSON is encoded with the platform default charset. The body is attached after
        // construction, but it must be in place before the request is queued.
        request.setBody(jsonObject.toJSONString().getBytes());
        request.setTag(LIVE_SQUARE_INDEX_PAGE_ACTION_TAG);
        requestQueue.add(request);
    }

    /**
     * Fetches the banner list with GET. picType travels only in the query string built below, and
     * no body is set.
     */
    public void getIndexPageBannerData(int picType, final CommonResponseListener<LiveSquareBannerData> listener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("picType", picType);
        // Whatever string StringUtil returns for the map is appended to the path as it stands. Any
        // separator it needs must come from that helper.
        String paramString = StringUtil.getParamStringForGetMethod(map);

        FastJsonRequest<LiveSquareBannerData> request = new FastJsonRequest<LiveSquareBannerData>(
                Request.Method.GET,
                "/yiXinApp/square/adList" + paramString,
                LiveSquareBannerData.class,
                null,
                new Response.Listener<LiveSquareBannerData>() {
                    @Override
                    public void onResponse(LiveSquareBannerData response) {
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

        // Tagged like the other two requests, so cancelAllRequest also drops a pending banner
        // fetch.
        request.setTag(LIVE_SQUARE_INDEX_PAGE_ACTION_TAG);
        requestQueue.add(request);
    }

    //我的收藏
    public void getMyCollection(int limit, int offset, final CommonResponseListener<LiveSquareMyCollectionData> listener) {
        // Posts a paging window, limit and offset only, to the followers list endpoint. The result
        // is parsed into LiveSquareMyCollectionData and handed to the listener.
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);

        FastJsonRequest<LiveSquareMyCollectionData> request = new FastJsonRequest<LiveSquareMyCollectionData>(
                Request.Method.POST,
                "/yiXinApp/user/followersList",
                LiveSquareMyCollectionData.class,
                null,
                new Response.Listener<LiveSquareMyCollectionData>() {
                    @Override
                    public void onResponse(LiveSquareMyCollectionData response) {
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

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("limit", limit);
        jsonObject.put("offset", offset);

        request.setBody(jsonObject.toJSONString().getBytes());
        // The collection request carries this class's tag rather than
        // LiveSquareMyCollectionAction's tag, so only this class's cancelAllRequest removes it.
        request.setTag(LIVE_SQUARE_INDEX_PAGE_ACTION_TAG);
        requestQueue.add(request);
    }
}
