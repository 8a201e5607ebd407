/*
 * Holds the signed-in user's session in memory. The open id is seeded from saved login preferences
 * when the single instance is first created; location, a free-switch value and push credentials
 * are held alongside it. Account name, area code and the other id are looked up from
 * UserCenterInfoManager by open id on each call, and each returns null when no one is signed in or
 * no record is found. loginOut clears the saved login data, the header user key, notifications,
 * the push account and red-point data, then sets the open id to null so that isLogined reports
 * false.
 */
package com.netease.camera.global.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.HttpHeaders;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.redPoint.manager.RedPointManager;

public class GlobalSessionManager {
    public static final String GlobalSessionManagerTag = "GlobalSessionManager";

    private static GlobalSessionManager manager;

    /**
     * Null means no user is signed in; isLogined and every lookup method test it.
     */
    private String mOpenId;

    /**
     * Read as two values, the first and second elements, by getUserLocationString.
     */
    private double[] mUserLocation;

    private int mFreeSwitch = 0;

    private String mPushSignature;
    private String mPushNonce;
    private String mPushExpireTime;

    private GlobalSessionManager() {
        mOpenId = RegisterLoginPrefeHelper
                .getLastLoginOpenId(CamApplication.Instance());
    }

    public static GlobalSessionManager getInstance() {
        if (manager == null) {
            manager = new GlobalSessionManager();
        }
        return manager;
    }

    /**
     * 获取登陆用户接口
     *
     * @return
     */
    public String getUserName() {
        String accountName = null;
        if (mOpenId != null) {
            UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance()
                    .findByOpenId(mOpenId);
            if (userInfo != null) {
                accountName = userInfo.getAccountName();
            }
        }
        return accountName;
    }

    public String getAreaCode() {
        String areaCode = null;
        if (mOpenId == null) {
        } else {
            UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance()
                    .findByOpenId(mOpenId);
            // As in getUserName, a missing user record leaves the value null.
            if (userInfo != null) {
                areaCode = userInfo.getAreaCode();
            }
        }
        return areaCode;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public int getFreeSwitch() {
        return mFreeSwitch;
    }

    public void setFreeSwitch(int freeSwitch) {
        this.mFreeSwitch = freeSwitch;
    }

    /**
     * 获取用户身份信息:areacode + “/” + username，areaCode在有值得情况下，并且不包含@说明是手机号需要拼接
     *
     * @return areacode/username
     */
    public String getUserToken() {
        String username = getUserName();
        String areacode = getAreaCode();
        String userToken;
        if (areacode == null || username.contains("@")) {
            userToken = username;
        } else {
            userToken = areacode + "/" + username;
        }
        return userToken;
    }


    public double[] getUserLocation() {
        return mUserLocation;
    }

    public String getUserLocationString() {
        String location = "";
        try {
            // A null array, or one with fewer than two elements, throws here. The catch logs it,
            // and finally returns either the joined pair or the empty string.
            location = mUserLocation[0] + "," + mUserLocation[1];
        } catch (Exception e) {
            Log.i(GlobalSessionManagerTag, "从GlobalSessionManager读取用户坐标失败!");
        } finally {
            return location;
        }
    }


    public void setUserLocation(double[] userLocation) {
        mUserLocation = userLocation;
    }

    public boolean isLogined() {
        return mOpenId != null;
    }

    public String getYiXinId() {
        String yiXinId = null;
        if (mOpenId == null) {
        } else {
            UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance()
                    .findByOpenId(mOpenId);
            if (userInfo != null) {
                yiXinId = userInfo.getYixinId();
            }
        }
        return yiXinId;
    }

    public void setPushDataInfo(String sign, String nonce, String expireTime) {
        mPushSignature = sign;
        mPushNonce = nonce;
        mPushExpireTime = expireTime;
    }

    public String getPushSignature() {
        return mPushSignature;
    }

    public String getPushNonce() {
        return mPushNonce;
    }

    public String getPushExpireTime() {
        return mPushExpireTime;
    }

    public void loginOut() {
        // The name is read before anything is cleared, because getUserName returns null once
        // mOpenId is null. The push account is later cancelled using this saved name.
        String userName = getUserName();

        RegisterLoginPrefeHelper.putLastLoginCookie(CamApplication.Instance(), null);
        RegisterLoginPrefeHelper.putLastLoginOpenId(CamApplication.Instance(), null);
        // The current login platform is copied into the last-platform slot before the current one
        // is cleared.
        RegisterLoginPrefeHelper.putLoginLastPlateForm(CamApplication.Instance(), RegisterLoginPrefeHelper.getLoginPlateForm
                (CamApplication.Instance()));
        RegisterLoginPrefeHelper.putLoginPlateForm(
                CamApplication.Instance(), null);

        setFreeSwitch(0);
        HttpHeaders.putUserKey(null);
        NotificationManager cancelManager = (NotificationManager) CamApplication.Instance().getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (cancelManager != null) {
            cancelManager.cancelAll();
        }
        // 解除推送服务账号
        CamApplication.Instance().pushServiceCancelAccount(userName);
        CamApplication.Instance().unRegisterUserLoginPermissionWhenNetChanged();
        RedPointManager.getInstance().clearNewPointData();
        mOpenId = null;
    }
}
