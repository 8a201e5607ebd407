/*
 * Configures BlockCanary main-thread block detection: a 500 ms threshold, no on-screen display,
 * and a fixed log path.
 */
package com.netease.camera.global.application;

import com.github.moduth.blockcanary.BlockCanaryContext;

public class AppBlockCanaryContext extends BlockCanaryContext {

    @Override
    public int getConfigBlockThreshold() {
        return 500;
    }

    @Override
    public boolean isNeedDisplay() {
        // The two literals differ, so this always returns false.
        return "release".equals("debug");
    }

    @Override
    public String getLogPath() {
        return "/blockcanary/performance";
    }
}
