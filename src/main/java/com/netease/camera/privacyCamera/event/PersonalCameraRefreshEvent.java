/*
 * Immutable wrapper around one boxed Boolean fixed at construction; it may hold null.
 */
package com.netease.camera.privacyCamera.event;

public class PersonalCameraRefreshEvent {

    private Boolean isRefresh;

    public PersonalCameraRefreshEvent(Boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public Boolean getIsRefresh() {
        return isRefresh;
    }
}
