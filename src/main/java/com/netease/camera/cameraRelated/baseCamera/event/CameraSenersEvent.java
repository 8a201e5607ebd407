/*
 * Carries one boxed Boolean, isAddSenersListener, which is fixed at construction, has only a
 * getter, and may be null.
 */
package com.netease.camera.cameraRelated.baseCamera.event;

public class CameraSenersEvent {
    private Boolean isAddSenersListener;

    public CameraSenersEvent(Boolean isAddSenersListener) {
        this.isAddSenersListener = isAddSenersListener;
    }

    public Boolean getIsAddSenersListener() {
        return isAddSenersListener;
    }
}
