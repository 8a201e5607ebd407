package com.netease.camera.liveSquare.event;

/**
 * Asks the live square to show the page of the given tag.
 */
public class LiveSquareFragmentSwitchEvent {
    private long tagId;

    public LiveSquareFragmentSwitchEvent(long tagId) {
        this.tagId = tagId;
    }

    public long getTagId() {
        return tagId;
    }
}
