/*
 * Reads screen size and density from a context's DisplayMetrics, and converts between dp and px
 * with the system-wide density. It also reports the status bar and action bar heights, the OS
 * version and the device name. The two bar heights fall back to fixed dp sizes when the platform
 * supplies none.
 */
package com.netease.camera.global.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 屏幕和设备信息
 */
public class DeviceUtil {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidthPx(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static float getScreenHeightDp(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // For example, 1920 px at density 3 gives 640 dp.
        return dm.heightPixels / dm.density;
    }

    /** [宽, 高]，单位像素 */
    public static int[] getScreenResolution(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /**
     * 系统屏幕密度，取最接近的标准档位（1, 1.5, 2, 3, 4）
     */
    public static float getApproximatelyDensity() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        float[] levels = {1f, 1.5f, 2f, 3f, 4f};
        // Starts at 1 and moves only to a strictly closer level. So 2.625 becomes 3, while 2.5
        // ties between 2 and 3 and stays at 2.
        float result = levels[0];
        for (float level : levels) {
            if (Math.abs(level - density) < Math.abs(result - density)) {
                result = level;
            }
        }
        return result;
    }

    /** dp 转 px（按系统屏幕密度） */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // This reads Resources.getSystem(), not an app context. Adding 0.5 before the int cast
        // rounds non-negative results half up: 7 dp at density 1.5 is 10.5, and adding 0.5 casts
        // to 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** px 转 dp（按系统屏幕密度） */
    public static int px2dip(float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, which selects the 25 dp
        // estimate.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) (25 * getDensity(context) + 0.5f);
    }

    public static int getToolBarHeight(Context context) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = typedArray.getDimensionPixelSize(0, 0);
        // The TypedArray must be recycled after reading. A missing or zero actionBarSize falls
        // back to 56 dp.
        typedArray.recycle();
        if (height <= 0) {
            height = (int) (56 * getDensity(context) + 0.5f);
        }
        return height;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Leaves out the manufacturer when the model already starts with it (case-sensitive). A
        // null in either field returns the model as it is.
        if (model != null && manufacturer != null && !model.startsWith(manufacturer)) {
            return manufacturer + " " + model;
        }
        return model;
    }
}
