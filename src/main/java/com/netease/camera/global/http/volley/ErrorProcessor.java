/*
 * Turns a Volley error into a message for the user. Server error codes carried by HttpDataError,
 * and Volley error types by class name, are looked up in a JSON table of string resource ids, then
 * resolved through the application's resources. Unmapped server codes give "error code: N"; any
 * other error gives "unknown error !".
 */
package com.netease.camera.global.http.volley;

import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;

public class ErrorProcessor {

    // maps error names and server error codes to string resource ids
    private static final String ERROR_CODE_JSON = "{\"TimeoutError\":2131165466,\"AuthFailureError\":2131165462,\"NoConnectionError\":2131165463,\"NetworkError\":2131165463,\"RedirectError\":2131165463,\"ServerError\":2131165465,\"ParseError\":2131165464,\"1220000\":2131165434,\"1220001\":2131165436,\"1220002\":2131165437,\"1220003\":2131165438,\"1220004\":2131165439,\"1220005\":2131165440,\"1220006\":2131165441,\"1220007\":2131165442,\"1220008\":2131165443,\"1220009\":2131165444,\"1220010\":2131165445,\"1220011\":2131165446,\"1220012\":2131165447,\"1220013\":2131165448,\"1220014\":2131165449,\"1220016\":2131165451,\"1220017\":2131165452,\"1220018\":2131165453,\"1220019\":2131165995,\"1220020\":2131165996,\"1220021\":2131165997,\"1220022\":2131165998,\"1220023\":2131165999,\"1220024\":2131166000,\"1220025\":2131166001,\"1220026\":2131166002,\"1220027\":2131166003,\"1220028\":2131166004,\"1220029\":2131166005,\"1220030\":2131166006,\"1220031\":2131166007,\"1220032\":2131166008,\"1220033\":2131166009,\"1220034\":2131166010,\"1220035\":2131166011,\"1220036\":2131166012,\"1220037\":2131166013,\"400\":2131165458,\"403\":2131165459,\"404\":2131165460,\"405\":2131165461,\"3000\":2131165454,\"3001\":2131165455,\"3002\":2131165456,\"3003\":2131165457,}";

    /**
     * Parsed once at class load; fastjson's getIntValue gives 0 for a missing key, which marks no
     * mapping.
     */
    private static JSONObject mErrorCodeJsonObject = JSON.parseObject(ERROR_CODE_JSON);
    /**
     * Class initialization reads resources from CamApplication.Instance(), so that instance must
     * exist before first use.
     */
    private static Resources mRes = CamApplication.Instance().getResources();

    /**
     * @return error msg
     */
    public static String getErrorMsg(VolleyError error) {
        int errorId = 0;
        // HttpDataError is checked first and its code used as a string key, e.g. 400 looks up
        // "400".
        if(error instanceof HttpDataError) {
            errorId = mErrorCodeJsonObject.getIntValue(""+((HttpDataError)error).getErrorCode());
        }else if (error instanceof TimeoutError) {
            errorId = mErrorCodeJsonObject.getIntValue("TimeoutError");
        } else if (error instanceof AuthFailureError) {
            errorId = mErrorCodeJsonObject.getIntValue("AuthFailureError");
        } else if (error instanceof NoConnectionError) {
            errorId = mErrorCodeJsonObject.getIntValue("NoConnectionError");
        } else if (error instanceof NetworkError) {
            errorId = mErrorCodeJsonObject.getIntValue("NetworkError");
        } else if (error instanceof RedirectError) {
            errorId = mErrorCodeJsonObject.getIntValue("RedirectError");
        } else if (error instanceof ServerError) {
            errorId = mErrorCodeJsonObject.getIntValue("ServerError");
        } else if (error instanceof ParseError) {
            errorId = mErrorCodeJsonObject.getIntValue("ParseError");
        }


        // Example: code 1220015 has no entry, so the id stays 0 and the result is "error code:
        // 1220015"; a plain VolleyError gives "unknown error !".
        if (errorId!=0)
            return mRes.getString(errorId);
        else {
            if (error instanceof HttpDataError) {
                return "error code: " + ((HttpDataError)error).getErrorCode();
            } else {
                return "unknown error !";
            }
        }
    }
}
