/*
 * Carries one boxed Boolean refresh flag that is set by the constructor and never changed; it may
 * be null.
 */
package com.netease.camera.cameraRelated.baseCamera.event;

public class PersonalCameraRefreshEvent {
    private Boolean isRefresh;

    public PersonalCameraRefreshEvent(Boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public Boolean getIsRefresh() {
        return isRefresh;
    }
}
