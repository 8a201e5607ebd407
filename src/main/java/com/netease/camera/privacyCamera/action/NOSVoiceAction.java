/*
 * Sends two kinds of device request through the app's shared Volley queue: a multipart upload of a
 * recorded voice file, and a JSON request that turns the camera's audio switch on. Both go through
 * add, which tags each request and remembers it in mRequests before queueing it, so cancelAll can
 * reach every request this instance has started. Each request's success or failure is forwarded to
 * an optional CommonResponseListener.
 */
package com.netease.camera.privacyCamera.action;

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
import com.netease.camera.global.manager.GlobalSessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push-to-talk towards a camera: uploads a recorded voice clip for the camera to play, and turns
 * the camera's audio switch on. Requests can be cancelled together with cancelAll.
 */
public class NOSVoiceAction {

    private static final String SEND_VOICE_PATH = "/yiXinApp/device/sendVoice";
    private static final String SET_AUDIO_SWITCH_PATH = "/yiXinApp/device/setAudioSwitch";
    private static final String TAG = "NOSVoiceAction";

    /**
     * Read and changed only inside synchronized blocks on itself. Finished requests are not taken
     * out; entries stay until cancelAll clears them.
     */
    private final List<Request<?>> mRequests = new ArrayList<>();

    private RequestQueue getQueue() {
        return RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());
    }

    /**
     * Uploads the clip cacheDir/accId (multipart, file part plus the form fields deviceId, accId
     * and userToken); the server hands it to the camera, which plays it.
     */
    public void sendVoiceProcess(String cacheDir, String accId, String deviceId, final CommonResponseListener listener) {
        // The recording must already be saved in cacheDir under the accId as its file name.
        File voiceFile = new File(cacheDir, accId);
        List<File> files = new ArrayList<>();
        files.add(voiceFile);
        Map<String, String> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("accId", accId);
        String userToken = GlobalSessionManager.getInstance().getUserToken();
        // With no token, the field is left out of the form, not sent empty.
        if (userToken != null) {
            body.put("userToken", userToken);
        }
        final FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Request.Method.POST, SEND_VOICE_PATH,
                true, files, DefaultData.class, null, body, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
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
        add(request);
    }

    /**
     * Turns the camera's audio switch on, so that voice clips may be played; listener may be null.
     */
    public void openCameraAudioSwitch(String deviceId, final CommonResponseListener listener) {
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Request.Method.POST, SET_AUDIO_SWITCH_PATH,
                DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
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
        // The body is set after construction as raw bytes from toJSONString, encoded with the
        // platform's default charset; audioSwitch 1 is the on value.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        jsonObject.put("audioSwitch", 1);
        request.setBody(jsonObject.toJSONString().getBytes());
        add(request);
    }

    private void add(Request<?> request) {
        // Every instance uses the same tag, but cancelAll works from the list, so it cancels only
        // this instance's requests.
        request.setTag(TAG);
        synchronized (mRequests) {
            // Listed before queueing, so a cancelAll running right after add still reaches it.
            mRequests.add(request);
        }
        getQueue().add(request);
    }

    public void cancelAll() {
        synchronized (mRequests) {
            for (Request<?> request : mRequests) {
                // A cancelled Volley request delivers no response, so neither listener method is
                // called for it.
                request.cancel();
            }
            // After clearing, a second cancelAll does nothing.
            mRequests.clear();
        }
    }
}
