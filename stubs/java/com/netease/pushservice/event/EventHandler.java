/*
 * Stand-in for the push SDK's event.EventHandler: callback for the outcome of a push-service call.
 * Written for this project; not the real SDK.
 */
package com.netease.pushservice.event;

public interface EventHandler {
    void processEvent(Event event);
}
