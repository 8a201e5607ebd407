/*
 * Volley error carrying the server's numeric code: the JSON "code" field or, in raw mode, the HTTP
 * status. FastJsonRequest.deliverError switches on these constants to choose the session handling.
 */
package com.netease.camera.global.http.volley;

import com.android.volley.VolleyError;

public class HttpDataError extends VolleyError
{
    private final int mErrorCode;

    public final static int CODE_SUCCESS = 200;
    public final static int CODE_AUTH_EXPIRED = 1220000;
    public final static int CODE_TOKEN_LOSE = 1220030;
    // 未登录
    public static final int CODE_NOT_LOGINED = 1220038;
    public static final int CODE_LOGIN_BY_OTHER_V2 = 1220020;
    public static final int CODE_TOKEN_INVALID = 1220012;


    public HttpDataError(int errorCode)
    {
        this.mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }
}
