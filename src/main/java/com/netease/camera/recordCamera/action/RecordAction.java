/*
 * Wraps four camera-recording server calls (timeline, download, record list, delete) as Volley
 * requests built with FastJsonRequest and placed on one shared queue. Each call builds its
 * request, forwards the parsed result or the error to the caller's CommonResponseListener, and
 * stores the request in a field of its kind so a later cancel call can reach it. The two GET calls
 * put the device id and session token in the query string, and the two POST calls send them in a
 * form body. One instance is normally reached through getInstance, and all instances share the
 * static request queue.
 */
package com.netease.camera.recordCamera.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.recordCamera.datainfo.RecordDeleteInfo;
import com.netease.camera.recordCamera.datainfo.RecordDownloadInfo;
import com.netease.camera.recordCamera.datainfo.RecordListInfo;
import com.netease.camera.recordCamera.datainfo.RecordTimelineInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RecordAction {

    private Context context;
    /**
     * Static, so every instance uses one queue; each constructor call reassigns it to whatever
     * RequestQueueManager returns for that context.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Each of these four fields keeps only the most recent request of its kind, and every new call
     * overwrites it, so the matching cancel method reaches only that latest request.
     */
    private FastJsonRequest<RecordDeleteInfo> deleteRequest;
    private FastJsonRequest<RecordTimelineInfo> timelineListRequest;
    private FastJsonRequest<RecordDownloadInfo> downloadRequest;
    private FastJsonRequest<RecordListInfo> recordListRequest;

    private static RecordAction instance;

    /**
     * Synchronized lazy creation: the context from the first call is kept and contexts passed
     * later are ignored, since the existing instance is returned.
     */
    public static synchronized RecordAction getInstance(Context context) {
        if (instance == null) {
            instance = new RecordAction(context);
        }
        return instance;
    }

    public RecordAction(Context context) {
        this.context = context;
        mRequestQueue = RequestQueueManager.getRequestQueue(context);
    }

    //请求录像时间轴事件
    public void requestTimelineList(String deviceId, Long start, Long end, final CommonResponseListener<RecordTimelineInfo> listener) {
        // The URL stays empty if the encoding step throws before the assignment finishes.
        String url = "";
        try {
            // Query values go through URLEncoder so that characters such as '&' or spaces in the
            // device id or token cannot break the query string.
            url = UrlConstant.getUrl("/yiXinApp/video/timeline") + "?deviceId=" + URLEncoder.encode(deviceId, "utf-8")
                    + "&userToken=" + URLEncoder.encode(GlobalSessionManager.getInstance().getUserToken(), "utf-8");
            // Both bounds must be non-null for either to be sent; with start=100 and end=200 the
            // URL gains "&start=100&end=200", and if only one is given neither is added.
            if (start != null && end != null) {
                url += "&start=" + start + "&end=" + end;
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        // Both callbacks check the listener for null, so callers may pass null to fire the request
        // without handling its outcome.
        timelineListRequest = new FastJsonRequest<RecordTimelineInfo>(
                Request.Method.GET, url, RecordTimelineInfo.class, null,
                new Response.Listener<RecordTimelineInfo>() {
                    @Override
                    public void onResponse(RecordTimelineInfo response) {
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

        mRequestQueue.add(timelineListRequest);
    }

    //请求录像下载
    public void requestRecordDownload(String deviceId, long startTime, long endTime, final CommonResponseListener<RecordDownloadInfo> listener) {
        // Parameters travel in the POST body rather than the query string, so nothing here needs
        // URL encoding.
        downloadRequest = new FastJsonRequest<RecordDownloadInfo>(
                Request.Method.POST, "/yiXinApp/video/recordDownload", RecordDownloadInfo.class, null,
                new Response.Listener<RecordDownloadInfo>() {
                    @Override
                    public void onResponse(RecordDownloadInfo response) {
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

        Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        // The times are sent as decimal strings, so 1500L becomes "1500".
        body.put("startTime", String.valueOf(startTime));
        body.put("endTime", String.valueOf(endTime));


        downloadRequest.setBody(body);
        // Of the four calls, only the download request is given this longer timeout.
        downloadRequest.setTimeOut(60000);
        mRequestQueue.add(downloadRequest);
    }

    //获取看护设备的录像列表
    public void requestRecordList(String deviceId, long start, long end, final CommonResponseListener<RecordListInfo> listener) {
        String url = "";
        try {
            // Unlike the timeline call, both range bounds are primitives and are always sent, here
            // under the keys from and to.
            url = UrlConstant.getUrl("/yiXinApp/video/records") + "?deviceId=" + URLEncoder.encode(deviceId, "utf-8")
                    + "&userToken=" + URLEncoder.encode(GlobalSessionManager.getInstance().getUserToken(), "utf-8")
                    + "&from=" + URLEncoder.encode(String.valueOf(start), "utf-8")
                    + "&to=" + URLEncoder.encode(String.valueOf(end), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        recordListRequest = new FastJsonRequest<RecordListInfo>(
                Request.Method.GET, url, RecordListInfo.class, null,
                new Response.Listener<RecordListInfo>() {
                    @Override
                    public void onResponse(RecordListInfo response) {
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

        mRequestQueue.add(recordListRequest);
    }

    //删除录像
    public void requestRecordDelete(String deviceId, long startDate, long endDate, final CommonResponseListener<RecordDeleteInfo> listener) {
        deleteRequest = new FastJsonRequest<RecordDeleteInfo>(
                Request.Method.POST, "/yiXinApp/video/deleteRecords", RecordDeleteInfo.class, null,
                new Response.Listener<RecordDeleteInfo>() {
                    @Override
                    public void onResponse(RecordDeleteInfo response) {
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

        Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        // The delete body names its range startDate/endDate, while the download body uses
        // startTime/endTime.
        body.put("startDate", String.valueOf(startDate));
        body.put("endDate", String.valueOf(endDate));
        deleteRequest.setBody(body);
        mRequestQueue.add(deleteRequest);
    }

    /**
     * Does nothing if no download has been requested yet.
     */
    public void cancelDownloadRequest() {
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
    }

    public void cancelTimelineListRequest() {
        if (timelineListRequest != null) {
            timelineListRequest.cancel();
        }
    }

    public void cancelRecordListRequest() {
        if (recordListRequest != null) {
            recordListRequest.cancel();
        }
    }

    public void cancelDeleteRequest() {
        if (deleteRequest != null) {
            deleteRequest.cancel();
        }
    }

    /**
     * Cancels the latest request of each kind; kinds never requested are skipped by the null
     * checks in the individual cancel methods.
     */
    public void cancelAllRequest() {
        cancelTimelineListRequest();
        cancelDownloadRequest();
        cancelRecordListRequest();
        cancelDeleteRequest();
    }
}
