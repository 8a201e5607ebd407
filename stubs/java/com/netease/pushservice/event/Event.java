/*
 * Stand-in for the push SDK's event.Event: the outcome of a push-service call (register, bind,
 * cancel bind) handed to an EventHandler. Written for this project; not the real SDK.
 */
package com.netease.pushservice.event;

public class Event {

    private final boolean success;

    public Event(String type, boolean success, String message) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
