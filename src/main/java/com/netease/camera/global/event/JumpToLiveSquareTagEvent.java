/*
 * Holds the id of a live-square tag to jump to, plus a flag saying whether the event was posted
 * because the login activity was shown. Both fields are plain mutable values with no validation,
 * so tagId may be null.
 */
package com.netease.camera.global.event;

public class JumpToLiveSquareTagEvent {
    private Long tagId;
    /**
     * Starts false, so the one-argument constructor leaves it unset; only the two-argument
     * constructor or the setter can make it true.
     */
    private boolean postBecauseOfLoginActivityShow = false;

    public JumpToLiveSquareTagEvent(Long tagId) {
        this.tagId = tagId;
    }

    public JumpToLiveSquareTagEvent(Long tagId, boolean postBecauseOfLoginActivityShow) {
        this.tagId = tagId;
        this.postBecauseOfLoginActivityShow = postBecauseOfLoginActivityShow;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public boolean isPostBecauseOfLoginActivityShow() {
        return postBecauseOfLoginActivityShow;
    }

    public void setPostBecauseOfLoginActivityShow(boolean postBecauseOfLoginActivityShow) {
        this.postBecauseOfLoginActivityShow = postBecauseOfLoginActivityShow;
    }
}
