/*
 * Returns the application context of the CamApplication singleton, for code that has no Context
 * passed in.
 */
package com.netease.camera.global.util;

import android.content.Context;

import com.netease.camera.global.application.CamApplication;

/**
 * 取应用的 Context
 */
public class AppContextUtil {
    public static Context getContext() {
        return CamApplication.Instance().getApplicationContext();
    }
}
