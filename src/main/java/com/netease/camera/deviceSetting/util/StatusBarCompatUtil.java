package com.netease.camera.deviceSetting.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.camera.R;

/**
 * Status bar styles of the screens: the default green bar, a transparent bar drawn over by the
 * content (splash, home, record players) and the dark bar of the live-setting steps.
 */
public class StatusBarCompatUtil {

    /**
     * Dark, opaque status bar (live setting steps, shown over a dark page).
     */
    public static void setSpecialStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.BLACK);
    }

    /**
     * Transparent status bar; the content is laid out behind it.
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The app's green status bar (default for every screen).
     */
    public static void setGreenStatusBar(Activity activity) {
        setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorOliveGreen));
    }

    private static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
