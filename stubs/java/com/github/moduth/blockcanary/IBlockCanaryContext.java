/*
 * Stand-in for blockcanary-core's IBlockCanaryContext, which no registry serves: the served
 * blockcanary-android's BlockCanaryContext implements it. Only the members the app overrides.
 */
package com.github.moduth.blockcanary;

public interface IBlockCanaryContext {
    int getConfigBlockThreshold();

    boolean isNeedDisplay();

    String getLogPath();
}
