/*
 * Shows toasts through one shared static Toast, so a new message cancels the one still on screen
 * instead of queuing behind it. Every overload routes to the five-argument String form, which
 * builds the toast from CamApplication.Instance() and centers it unless told otherwise. The
 * resource-id overloads resolve their text through AppContextUtil.getContext(). Creating a Toast
 * needs a thread with a Looper, normally the main thread.
 */
package com.netease.camera.global.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.camera.global.application.CamApplication;

/**
 * @Description:封装Toast工具类
 */
public class ToastUtil {

    /**
     * Holds the last toast shown, so the next call can cancel it.
     */
    private static Toast sToast = null;

    /**
     * 自定义Toast
     *
     * @param context
     * @param text
     */
    public static void showToast(final Context context, final String text) {
        showToast( text, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    public static void showShortToast(final Context context, final String text) {
        showToast( text, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }


    public static void showToast( final Context context, final String showText, final int duration) {
        showToast(showText, duration, Gravity.CENTER, 0, 0);
    }

    public static void showToast(final Context context,
                                 final int strResId) {
        showToast(AppContextUtil.getContext().getString(strResId), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    public static void showShortToast(final Context context,
                                 final int strResId) {
        showToast(AppContextUtil.getContext().getString(strResId), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }


    public static void showToast(final Context context,
                                 final int strResId, final int duration) {
        showToast( AppContextUtil.getContext().getString(strResId), duration, Gravity.CENTER, 0, 0);
    }

    public static void showToast(final Context context,
                                 final int strResId, final int duration, final int gravity,
                                 final int xOffset, final int yOffset) {
        showToast(AppContextUtil.getContext().getString(strResId), duration, gravity, xOffset, yOffset);
    }

    public static void showToast( final String showText, final int duration, final int gravity,
                                  final int xOffset, final int yOffset) {
        // A null text shows nothing and leaves any current toast on screen.
        if (showText == null) {
            return;
        }

        if( sToast == null) {
            sToast = Toast.makeText(CamApplication.Instance(),"",duration);
        }else{
            // Cancels the previous toast so it is hidden at once, then makes a new one in its
            // place.
            sToast.cancel();
            sToast = Toast.makeText(CamApplication.Instance(),"",duration);
        }

        sToast.setText(showText);
        sToast.setDuration(duration);
        sToast.setGravity(gravity, xOffset, yOffset);
        sToast.show();
    }
}
