/*
 * Sends the two Yixin sharing requests over Volley. One POST fetches the user's friend list,
 * parsed into YixinContactModel. The other POST invites the chosen friends to a device with a JSON
 * body holding the device id and their uids. Both requests go to the queue obtained for the
 * application context and carry the same tag, so cancelAllRequest drops whichever of them is still
 * pending. Results reach the caller only through the optional CommonResponseListener, on success
 * or failure.
 */
package com.netease.camera.shareCamera.activity.yixinContacts.action;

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
import com.netease.camera.shareCamera.activity.yixinContacts.model.YixinContactModel;

import java.util.ArrayList;
import java.util.List;

public class ShareToYixinContactsAction {
    /**
     * Set to the application instance, so looking up the queue does not depend on the caller's
     * context or on a screen still being alive.
     */
    private Context mContext;
    /**
     * Tag carried by every request this class enqueues; cancelAllRequest matches on it.
     */
    public static final String SHARE_TO_YIXIN_CONTACTS_TAG = "ShareToYixinContactsActionTag";

    public ShareToYixinContactsAction() {
        mContext = CamApplication.Instance();
    }

    /**
     * Cancels both friend-list and invite requests that are still queued or in flight. Volley
     * delivers no callback for a cancelled request, so the listener then gets neither success nor
     * failure.
     */
    public void cancelAllRequest() {
        RequestQueue mQueue = RequestQueueManager.getRequestQueue(mContext);
        mQueue.cancelAll(SHARE_TO_YIXIN_CONTACTS_TAG);
    }

    /**
     * Posts with no body argument and lets FastJsonRequest map the reply onto YixinContactModel. A
     * null listener is allowed and simply drops the result.
     */
    public void requestYixinContactsListInfo(final CommonResponseListener<YixinContactModel> listener) {

        final RequestQueue mQueue = RequestQueueManager.getRequestQueue(this.mContext);
        FastJsonRequest<YixinContactModel> request =
                new FastJsonRequest<YixinContactModel>(Request.Method.POST,
                                                       "/yiXinApp/share/getUserFriends",
                                                       YixinContactModel.class,
                                                       null,
                                                       new Response.Listener<YixinContactModel>() {
                                                           @Override
                                                           public void onResponse(
                                                                   YixinContactModel response) {

                                                               // The null check on both paths lets a caller fire
                                                               // the request without caring about the outcome.
                                                               if (listener != null) {
                                                                   listener.onSuccessListener(
                                                                           response);
                                                               }
                                                           }
                                                       },
                                                       new Response.ErrorListener() {

                                                           @Override
                                                           public void onErrorResponse(
                                                                   VolleyError error) {


                                                               if (listener != null) {
                                                                   listener.onFailedListener(error);
                                                               }
                                                           }
                                                       });
        // The tag must be set before add so that a later cancelAllRequest can find this request.
        request.setTag(SHARE_TO_YIXIN_CONTACTS_TAG);
        mQueue.add(request);

    }

    /**
     * 对设备进行分享邀请
     * {"deviceId": "...","shareList": [uid, ...]}
     */
    public void requestShareInvite(
            String deviceId, List<YixinContactModel.ResultEntity> mYixinContactModelList, final CommonResponseListener<DefaultData> listener) {

        final RequestQueue mQueue = RequestQueueManager.getRequestQueue(this.mContext);
        FastJsonRequest<DefaultData> request =
                new FastJsonRequest<DefaultData>(Request.Method.POST,
                                                 "/yiXinApp/share/yiXinShareInvite",
                                                 DefaultData.class,
                                                 null,
                                                 new Response.Listener<DefaultData>() {

                                                     @Override
                                                     public void onResponse(DefaultData response) {


                                                         if (listener != null) {
                                                             listener.onSuccessListener(
                                                                     response);
                                                         }

                                                     }
                                                 },
                                                 new Response.ErrorListener() {

                                                     @Override
                                                     public void onErrorResponse(
                                                             VolleyError error) {


                                                         if (listener != null) {
                                                             listener.onFailedListener(error);
                                                         }
                                                     }
                                                 });

        // The body is built after the request is constructed but must be set before the request is
        // added, since the queue may start sending it at once. Example: device id d1 with two
        // contacts whose uids are u1 and u2 gives {"deviceId":"d1","shareList":[u1,u2]}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", deviceId);
        List<Object> yixinUidList = new ArrayList<>();
        // Keeps list order and any duplicate entries. An empty list sends an empty shareList
        // array, and a null list throws before anything is queued.
        for (YixinContactModel.ResultEntity yixinContactMode1 : mYixinContactModelList) {
            yixinUidList.add(yixinContactMode1.getUid());
        }

        jsonObject.put("shareList", yixinUidList);
        // String.getBytes() encodes the JSON text with the platform default charset.
        request.setBody(jsonObject.toJSONString().getBytes());

        request.setTag(SHARE_TO_YIXIN_CONTACTS_TAG);
        mQueue.add(request);
    }


}
