/*
 * Image request that stores any Set-Cookie from the reply in prefs as the image verify-code cookie
 * before the standard bitmap decoding. Unlike FastJsonRequest, it leaves the shared HttpHeaders
 * maps untouched.
 */
package com.netease.camera.global.http.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.preference.CommonPrefeHelper;

public class HttpImageRequest extends ImageRequest {

    public HttpImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // 保存返回的cookie
        String cookie = response.headers.get("Set-Cookie");
        if (cookie != null)
            CommonPrefeHelper.putImageVerifyCodeCookie(CamApplication.Instance(), cookie);

        // The cookie is saved whether or not the bitmap then decodes.
        return super.parseNetworkResponse(response);
    }
}
