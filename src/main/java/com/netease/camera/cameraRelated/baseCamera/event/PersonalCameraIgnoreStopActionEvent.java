/*
 * Carries no data; the type of the event alone is the signal to whoever receives it.
 */
package com.netease.camera.cameraRelated.baseCamera.event;

public class PersonalCameraIgnoreStopActionEvent {
    public PersonalCameraIgnoreStopActionEvent() {
    }

}
