/*
 * Tracks one request sent to the camera together with its message, completion and timeout state.
 * As a Delayed it reports the time left until triggerTime, which startSend sets to now plus the
 * timeout, so a delay-ordered queue can give it back once that time passes. A retry may swap in a
 * fresh request id and bumps a counter, and marking it completed drops the message map.
 */
package com.netease.camera.sdFlvReplay.websocketAction;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class OliveWsRequest implements Delayed{
    /**
     * Stays -1 until startSend, so getDelay is negative and the request counts as already due.
     */
    private long triggerTime = -1;
    private long timeout = DEFAULT_TIMEOUT_DURATION;
    private volatile AtomicInteger timeoutRetryTime = new AtomicInteger(0);
    public final static int TimeoutRetryTimeLimit = 3;
    /**
     * 10,000 ms unless setTimeout is called before startSend.
     */
    private static final long DEFAULT_TIMEOUT_DURATION = 10*1000;
    private String reqId;
    private Object tag;
    private boolean completed = false;
    private Map<String, Object> msgMap;
    private Type type = Type.COMMON_COMMAND;
    public static final String TAG_6001 = "TAG_6001";
    public static final String TAG_6002 = "TAG_6002";
    public static final String TAG_6003 = "TAG_6003";

    enum Type{
        BUILD_CLOSE_SESSION,
        COMMON_COMMAND
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(triggerTime - System.currentTimeMillis() , TimeUnit.MILLISECONDS );
    }

    @Override
    public int compareTo(Delayed another) {
        // Earlier trigger sorts first: with 3,000 and 8,000 ms left the result is -5,000.
        return  (int)(this.getDelay(TimeUnit.MILLISECONDS) - another.getDelay(TimeUnit.MILLISECONDS));
    }

    public OliveWsRequest(String reqId, Map<String, Object> msgMap) {
        this(reqId, msgMap, Type.COMMON_COMMAND);
    }

    public OliveWsRequest(String reqId, Map<String, Object> msgMap, Type type) {
        this.reqId = reqId;
        this.msgMap = msgMap;
        this.type = type;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the count before adding one, so 0 on the first retry and 2 on the third; a null or
     * empty newReqId keeps the old id.
     */
    public int getAndAddTimeoutRetryTime(String newReqId) {
        if(!TextUtils.isEmpty(newReqId)) {
            this.reqId = newReqId;
        }
        return timeoutRetryTime.getAndAdd(1);
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        // Any call, even with false, clears msgMap, and resetState does not restore it, so
        // getMsgMap gives null afterwards.
        msgMap = null;
    }

    public void resetState() {
        this.completed = false;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void startSend() {
        // Each call restarts the countdown from now, so a resend gets a full timeout again.
        this.triggerTime = System.currentTimeMillis() + timeout;
    }

    public Map<String, Object> getMsgMap() {
        return msgMap;
    }

    public void setMsgMap(Map<String, Object> msgMap) {
        this.msgMap = msgMap;
    }
}
