/*
 * Builds an image-thumbnail URL by cutting the input at its first encoded pipe and appending an
 * imageView thumbnail request sized in pixels.
 */
package com.netease.camera.global.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
    public static String getClippedUrl(String url, int imageWidth, int imageHeight) {
        String clippedUrl = null;
        float density = DeviceUtil.getApproximatelyDensity();

        try {
            // Sizes are scaled by the device density and truncated, e.g. 100x50 at 1.5 gives
            // thumbnail=150x75; the method returns null if encoding fails.
            clippedUrl = (url.split("%7C")[0]) + URLEncoder.encode("|imageView", "utf-8") + "&thumbnail=" + (int) (imageWidth * density)
                    + "x" + (int) (imageHeight * density);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return clippedUrl;
    }


}
