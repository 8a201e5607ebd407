/*
 * Listener with a single no-argument callback, onTimeoutRetryLimit.
 */
package com.netease.camera.sdFlvReplay.interfaces;

public interface WebsocketTimeoutRetryLimitListener {
    void onTimeoutRetryLimit();
}
