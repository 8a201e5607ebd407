/*
 * Resolves a color resource to its ARGB int through ContextCompat, which handles the older and
 * newer platform APIs.
 */
package com.netease.camera.global.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * 颜色资源
 */
public class ColorUtil {
    public static int getResourcesColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
