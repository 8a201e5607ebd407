/*
 * Stand-in for the push SDK's event.Event: the outcome of a push-service call (register, bind,
 * cancel bind) handed to an EventHandler. Written for this project; not the real SDK.
 */
package com.netease.pushservice.event;

public class Event {

    private final String type;
    private final boolean success;
    private final String message;

    public Event(String type, boolean success, String message) {
        this.type = type;
        this.success = success;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
