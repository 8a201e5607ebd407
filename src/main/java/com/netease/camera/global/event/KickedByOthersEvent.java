/*
 * Carries no data; its type alone identifies the event.
 */
package com.netease.camera.global.event;

public class KickedByOthersEvent {

    public KickedByOthersEvent() {
    }
}
