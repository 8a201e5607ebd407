/*
 * The page lifecycle calls and the event overloads share mPageName and mResumeTime. onCreate names
 * the page after the Activity class, onResume stamps the time, and onPause logs the elapsed
 * milliseconds. Every trackEvent overload passes into the four-argument form, which appends only
 * the parts that are not null.
 */
package com.netease.camera.global.state;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

/**
 * 统计事件的本地实现：记录页面的进入/离开和停留时长，事件写到日志（tag "EventTracker"）。
 */
public class EventTrackerImpl implements EventTracker {
    private static final String TAG = "EventTracker";

    private String mPageName;
    /**
     * Elapsed-realtime stamp of the last onResume; 0 means no resume is pending.
     */
    private long mResumeTime;

    public EventTrackerImpl() {
    }

    public void onCreate(Activity activity) {
        mPageName = activity.getClass().getSimpleName();
    }

    public void onResume() {
        mResumeTime = SystemClock.elapsedRealtime();
        if (mPageName != null) {
            Log.i(TAG, "page start: " + mPageName);
        }
    }

    public void onPause() {
        if (mPageName != null) {
            // A second onPause without a new onResume sees 0 and logs duration=0.
            long duration = mResumeTime > 0 ? SystemClock.elapsedRealtime() - mResumeTime : 0;
            Log.i(TAG, "page end: " + mPageName + " duration=" + duration + "ms");
        }
        mResumeTime = 0;
    }

    @Override
    public void trackEvent(String event) {
        trackEvent(event, null, null, null);
    }

    @Override
    public void trackEvent(String event, Map<String, String> attributes) {
        trackEvent(event, null, null, attributes);
    }

    @Override
    public void trackEvent(String event, String label, String value, Map<String, String> attributes) {
        // For example, ("click", "btn", null, {k=v}) on MainActivity logs "event: click label=btn
        // attributes={k=v} page=MainActivity". An empty map is left out.
        StringBuilder sb = new StringBuilder("event: ").append(event);
        if (label != null) {
            sb.append(" label=").append(label);
        }
        if (value != null) {
            sb.append(" value=").append(value);
        }
        if (attributes != null && !attributes.isEmpty()) {
            sb.append(" attributes=").append(attributes);
        }
        if (mPageName != null) {
            sb.append(" page=").append(mPageName);
        }
        Log.i(TAG, sb.toString());
    }

    @Override
    public void trackEvent(String event, String label, Map<String, String> attributes) {
        trackEvent(event, label, null, attributes);
    }
}
