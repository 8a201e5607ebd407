/*
 * Home tab activity that logs when it is destroyed and then calls destroyListener when that field
 * is non-null.
 */
package com.netease.camera.test;

import android.util.Log;

import com.netease.camera.global.activity.TabHomeActivity;

public class InstrumentedActivity extends TabHomeActivity {

    public static String TAG = "InstrumentedActivity";

    private DestroyListener destroyListener;

    @Override
    public void onDestroy() {
        // The parent's teardown runs first, so the listener is notified only afterwards.
        super.onDestroy();
        Log.d(TAG, "InstrumentedActivity onDestroy()");
        if (destroyListener != null) {
            destroyListener.onDestroyed();
        }
    }
}
