/*
 * Event asking a screen to refresh, flagged when posted because of error 1220030; the no-argument
 * constructor leaves the flag false.
 */
package com.netease.camera.loginRegister.event;

public class RefreshActivityOrFragmentEvent {

    private boolean postBecauseOfError1220030 = false;

    public RefreshActivityOrFragmentEvent() {
    }

    public RefreshActivityOrFragmentEvent(boolean postBecauseOfError1220030) {
        this.postBecauseOfError1220030 = postBecauseOfError1220030;
    }

    public boolean isPostBecauseOfError1220030() {
        return postBecauseOfError1220030;
    }

    public void setPostBecauseOfError1220030(boolean postBecauseOfError1220030) {
        this.postBecauseOfError1220030 = postBecauseOfError1220030;
    }
}
