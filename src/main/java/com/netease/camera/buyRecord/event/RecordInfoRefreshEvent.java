/*
 * Carries one boxed Boolean refresh flag that is set once in the constructor and then only read;
 * it may be null.
 */
package com.netease.camera.buyRecord.event;

public class RecordInfoRefreshEvent {
    private Boolean isRefresh;

    public RecordInfoRefreshEvent(Boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public Boolean getIsRefresh() {
        return isRefresh;
    }
}
