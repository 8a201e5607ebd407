package com.netease.camera.test;

/**
 * Interface definition for a callback to be invoked when a InstrumentedActivity is destroyed.
 */
public interface DestroyListener {

    /**
     * Called when a InstrumentedActivity is destroyed.
     */
    public void onDestroyed();
}
