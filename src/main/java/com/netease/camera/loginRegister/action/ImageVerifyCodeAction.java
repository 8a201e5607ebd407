/*
 * Downloads the image verification code from the server as a Bitmap and hands it, or the Volley
 * error, to the caller's listener. The request is not stored, so it cannot be cancelled from here.
 */
package com.netease.camera.loginRegister.action;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.http.volley.HttpImageRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

public class ImageVerifyCodeAction {
    public void requestVerificationCode(final CommonResponseListener<Bitmap> responseListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        // Unlike the other actions, the path is turned into a full URL with UrlConstant.getUrl
        // before being passed in. The image is decoded as RGB_565, which uses two bytes per pixel
        // and keeps no alpha channel.
        requestQueue.add(new HttpImageRequest(UrlConstant.getUrl("/yiXinApp/user/getImgVerifyCode"),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (responseListener != null) {
                            responseListener.onSuccessListener(response);
                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {
                    responseListener.onFailedListener(error);
                }
            }
        }));
    }
}
