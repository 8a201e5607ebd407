/*
 * Recovers from expired authentication. A failed request is queued, one re-login runs with the
 * stored account credentials, and then every queued request is resent with a refreshed user key or
 * gets the failure. The resend queue and the re-login flag are shared state;
 * CustomRequestQueue.add reads the flag to park new requests that need an openId. Each request's
 * start time, stamped in add, is compared with the auth start time to tell stale requests from
 * ones needing a new login.
 */
package com.netease.camera.global.http.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.datainfo.LoginData;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.loginRegister.manager.AuthSessionManager;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Queue;

public class AfreshAuthManager {

    /**
     * Requests waiting for the re-login result: clones from addToResendQueue or originals from
     * addRequestDirectly; emptied on success or failure.
     */
    private final Queue<FastJsonRequest<?>> mResendQueue = new LinkedList<>();
    private AfreshAuthentication mAfreshAuthentication = new AfreshAuthentication();
    private static AfreshAuthManager manager;

    private AfreshAuthManager() {
    }

    /**
     * Lazy singleton shared with CustomRequestQueue.
     */
    public static AfreshAuthManager getInstance() {
        if (manager == null) {
            manager = new AfreshAuthManager();
        }
        return manager;
    }


    /**
     * Three cases: re-login running, so queue; request sent after the last auth started, so start
     * re-login and queue; request older than that, so just resend.
     */
    public void authExpiredProcessor(FastJsonRequest request) {
        if (!mAfreshAuthentication.isAfreshing()) {
            if (!isBeforeAuthRequest(request)) {
                mAfreshAuthentication.afresh(new CommonResponseListener<LoginData>() {
                    @Override
                    public void onSuccessListener(LoginData response) {
                        resendAllRequests();
                    }

                    @Override
                    public void onFailedListener(VolleyError exception) {
                        deliverError(exception);
                    }
                });
                // Queued after re-login starts; a clone is queued rather than the request itself.
                addToResendQueue(request);
            } else {
                // Example: auth started at 1000 and request stamped at 900, so a newer session
                // already exists and a clone is resent with the refreshed key.
                FastJsonRequest newRequest = request.cloneRequest();
                if (newRequest != null) {
                    newRequest.refreshHeaderUserkey();
                    RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
                    requestQueue.add(newRequest);
                }
            }
        } else {
            addToResendQueue(request);
        }
    }

    /**
     * Used by CustomRequestQueue.add for requests never sent; stored as is, without cloning.
     */
    public void addRequestDirectly(FastJsonRequest request) {
        mResendQueue.add(request);
    }

    public boolean isAfreshing() {
        return mAfreshAuthentication.isAfreshing();
    }

    private void addToResendQueue(FastJsonRequest request) {
        FastJsonRequest newRequest = request.cloneRequest();
        // A null clone is dropped and gets neither a resend nor an error.
        if (newRequest != null) {
            mResendQueue.add(newRequest);
        }
    }

    private boolean isBeforeAuthRequest(FastJsonRequest request) {
        return request.getStartTime() < mAfreshAuthentication.getStartTime();
    }

    /**
     * The flag is already false here, so add sends requests to the network instead of parking them
     * back into this queue; add also restamps their start time.
     */
    private void resendAllRequests() {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        FastJsonRequest request = mResendQueue.poll();
        while (request != null) {
            request.refreshHeaderUserkey();
            requestQueue.add(request);
            request = mResendQueue.poll();
        }
        mResendQueue.clear();
    }

    public void removeAllRequests() {
        mResendQueue.clear();
    }

    /**
     * Every waiting request receives the same error through its own deliverError.
     */
    private void deliverError(VolleyError exception) {
        FastJsonRequest request = mResendQueue.poll();
        while (request != null) {
            request.deliverError(exception);
            request = mResendQueue.poll();
        }
        mResendQueue.clear();
    }

    private static class AfreshAuthentication {

        private AuthSessionManager mAuthSessionManager;
        private boolean mIsAfreshing;

        public AfreshAuthentication() {
            mAuthSessionManager = AuthSessionManager.getInstance();
        }

        /**
         * Auth start time from AuthSessionManager, compared with request start times.
         */
        public long getStartTime() {
            return mAuthSessionManager.getStartTime();
        }

        public void afresh(CommonResponseListener<LoginData> listener) {
            String openId = GlobalSessionManager.getInstance().getOpenId();
            UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance().findByOpenId(openId);

            // With no stored user info the user is logged out and sent home; the flag stays false
            // and neither callback runs.
            if (userInfo == null) {
                GlobalSessionManager.getInstance().loginOut();
                TabHomeActivity.launchHomeActivity(ActivityManager.getInstance().getTopActivity(), 2);
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            } else {
                // Set before authFlow so later expiries and new openId requests wait in the queue.
                mIsAfreshing = true;
                mAuthSessionManager.authFlow(userInfo.getAccountName(), userInfo.getAreaCode(), userInfo
                        .getMD5Password(), true, true, new CommonResponseListener<LoginData>() {
                    @Override
                    public void onSuccessListener(LoginData response) {
                        // Cleared before notifying the listener so resent requests are not parked
                        // again.
                        mIsAfreshing = false;
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }

                    }

                    @Override
                    public void onFailedListener(VolleyError exception) {
                        if (exception instanceof HttpDataError) {
                            HttpDataError httpDataError = (HttpDataError) exception;
                            // these account errors force a fresh login
                            if (httpDataError.getErrorCode() == 1220005 || httpDataError
                                    .getErrorCode() == 1220003) {
                                // Both codes log out and open login; only 1220003 also shows a
                                // toast.
                                if (httpDataError.getErrorCode() == 1220003) {
                                    ToastUtil.showShortToast(AppContextUtil.getContext(), "您登录的账号不存在，请确认后再登录");
                                }
                                GlobalSessionManager.getInstance().loginOut();
                                LoginBaseActivity.startLoginActivity(ActivityManager.getInstance().getTopActivity(),
                                        false, true, ActivityManager.getInstance().getTopActivity());
                            }
                        }
                        // Cleared on every failure, including errors that are not HttpDataError.
                        mIsAfreshing = false;
                        if (listener != null) {
                            listener.onFailedListener(exception);
                        }

                    }
                });
            }
        }

        public boolean isAfreshing() {
            return mIsAfreshing;
        }

    }
}
