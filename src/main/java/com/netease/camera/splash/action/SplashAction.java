/*
 * Fetches splash image data from a fixed server path with Volley and passes the parsed
 * SplashImageData, or the error, to a single stored listener. The listener is read only when the
 * response arrives, so it can be set or cleared at any time before then. A null listener drops the
 * result, which lets the owning activity detach by passing null.
 */
package com.netease.camera.splash.action;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.splash.datainfo.SplashImageData;

/**
 * 给SplashActivity提供请求服务器数据的服务
 */
public class SplashAction {
    private CommonResponseListener<SplashImageData> mListener;
    private Context mContext;
    public SplashAction(Context context){
        mContext=context;
    }
    /**
     * 设置图片数据请求的回调
     */
    public void addRequestImgDataListener(CommonResponseListener<SplashImageData> listener){
           // Replaces any earlier listener; only one is held at a time.
           mListener=listener;
    }

    public void requestImageData(){
        // The Context from the constructor is used only to obtain this queue.
        RequestQueue queue= RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<SplashImageData> splashImageRequest=new FastJsonRequest<SplashImageData>
                ("/yiXinApp/activity/getSysInfo", SplashImageData.class, new Response.Listener<SplashImageData>() {
            @Override
            public void onResponse(SplashImageData response) {
                // A listener swapped or cleared after the request was queued still takes effect
                // for that request.
                if (mListener!=null) {
                    mListener.onSuccessListener(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mListener!=null) {
                    mListener.onFailedListener(error);
                }
            }
        });
        // The splash request is sent with needOpenId turned off, since it runs at launch before
        // login state is settled.
        splashImageRequest.setNeedOpenId(false);
        queue.add(splashImageRequest);
    }
}
