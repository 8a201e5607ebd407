/*
 * Returns the freshest cached position among the enabled location providers, without starting any
 * new location request. It checks permissions first, then asks each enabled provider for its last
 * fix and keeps the one with the latest timestamp. Every failure path leaves the default zero
 * pair.
 */
package com.netease.camera.global.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * 取最近一次已知位置
 */
public class LocationUtil {
    /**
     * @return {纬度, 经度}；取不到（无权限或没有定位记录）时为 {0, 0}
     */
    public static double[] getLocation(Context context) {
        double[] result = new double[]{0, 0};
        // Either fine or coarse permission is enough; the method returns early only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return result;
        }
        Location best = null;
        try {
            // getProviders(true) lists only providers that are currently enabled.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                // The newer fix wins; e.g. one provider's fix at time 1000 and another's at 2000
                // gives the second.
                if (best == null || location.getTime() > best.getTime()) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // If the call throws partway through the loop, the best fix found before it is still
            // used.
            e.printStackTrace();
        }
        if (best != null) {
            result[0] = best.getLatitude();
            result[1] = best.getLongitude();
        }
        return result;
    }
}
