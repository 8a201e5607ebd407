/*
 * Tracks whether any Activity of the app is started by counting lifecycle callbacks. It notifies
 * registered listeners on each switch between foreground and background. Registration with the
 * application happens inside the first getsInstance call, so only activities started after that
 * are counted.
 */
package com.netease.camera.global.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.camera.global.application.CamApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用前后台切换的监听：第一次拿实例时在 CamApplication 上注册 Activity 生命周期回调，
 * 有页面可见（started）即在前台，最后一个页面 stop 后进入后台。
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public interface BackgroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static BackgroundManager sInstance;

    /**
     * Copy-on-write, so a listener can unregister itself from inside a callback without breaking
     * the loop.
     */
    private final CopyOnWriteArrayList<BackgroundListener> mListeners = new CopyOnWriteArrayList<BackgroundListener>();
    private int mStartedActivityCount = 0;
    /**
     * Starts as true so that the first started Activity fires onBecameForeground.
     */
    private boolean mInBackground = true;

    public static synchronized BackgroundManager getsInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundManager();
            CamApplication.Instance().registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    private BackgroundManager() {
    }

    public void registerListener(BackgroundListener listener) {
        // Duplicate registrations are ignored, so a listener is called at most once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(BackgroundListener listener) {
        mListeners.remove(listener);
    }

    public boolean isInBackground() {
        return mInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivityCount++;
        // Fires only on the switch into foreground. A second Activity starting while one is
        // visible only raises the count.
        if (mInBackground) {
            mInBackground = false;
            for (BackgroundListener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The clamp keeps the count from going negative when an Activity stops that started before
        // registration.
        if (mStartedActivityCount > 0) {
            mStartedActivityCount--;
        }
        // 配置变化重建页面时不算进入后台
        if (mStartedActivityCount == 0 && !activity.isChangingConfigurations() && !mInBackground) {
            // Reached only on a real exit. On rotation the old Activity stops with
            // isChangingConfigurations true and the count touches 0 without an event; the new one
            // then starts while mInBackground is still false, so neither event fires.
            mInBackground = true;
            for (BackgroundListener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
