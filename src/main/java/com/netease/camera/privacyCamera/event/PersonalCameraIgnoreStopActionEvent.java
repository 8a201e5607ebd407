/*
 * Field-less marker class; an instance conveys meaning only through its type.
 */
package com.netease.camera.privacyCamera.event;

public class PersonalCameraIgnoreStopActionEvent {
    public PersonalCameraIgnoreStopActionEvent() {
    }
}
