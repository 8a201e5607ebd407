/*
 * Carries one boxed Boolean refresh flag that can be null and cannot change after construction.
 */
package com.netease.camera.homePage.event;

public class RefreshEvent {
    private Boolean isRefresh;
    public RefreshEvent(Boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public Boolean getIsRefresh() {
        return isRefresh;
    }
}
