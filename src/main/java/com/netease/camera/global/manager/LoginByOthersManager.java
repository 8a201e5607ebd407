package com.netease.camera.global.manager;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;

/**
 * Handles the session being ended by another login. The first call opens the login screen from the
 * top activity and logs the session out. Later calls do nothing until resetLoginByOthersState
 * clears the flag. The single instance is created eagerly in a static block.
 */
public class LoginByOthersManager {
    private static LoginByOthersManager manager;
    private boolean mIsProcessAlready = false;

    static {
        manager = new LoginByOthersManager();
    }

    private LoginByOthersManager() {
    }

    public static LoginByOthersManager getInstance() {
        return manager;
    }

    public void logoutByOthersProcess(VolleyError error) {
        if (!mIsProcessAlready) {
            mIsProcessAlready = true;
            Activity activity = ActivityManager.getInstance().getTopActivity();
            LoginBaseActivity.startLoginActivity(activity, true, false, activity);
            GlobalSessionManager.getInstance().loginOut();
        }
    }

    public void resetLoginByOthersState() {
        mIsProcessAlready = false;
    }


}
