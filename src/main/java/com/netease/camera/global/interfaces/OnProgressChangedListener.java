/*
 * Callback that reports a float progress value for the item identified by id.
 */
package com.netease.camera.global.interfaces;

public interface OnProgressChangedListener {
    void onProgressChanged(int id, float process);
}
