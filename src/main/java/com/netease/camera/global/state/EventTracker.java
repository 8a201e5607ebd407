/*
 * Contract for logging named events with an optional label, value and string attribute map; each
 * overload leaves out the fields it doesn't take.
 */
package com.netease.camera.global.state;

import java.util.Map;

/**
 * 统计事件
 */
public interface EventTracker {
    void trackEvent(String event);

    void trackEvent(String event, Map<String, String> attributes);

    void trackEvent(String event, String label, String value, Map<String, String> attributes);

    void trackEvent(String event, String label, Map<String, String> attributes);
}
