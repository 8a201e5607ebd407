/*
 * Stand-in for the push SDK's core.ServiceManager. There is no push server here, so this class
 * plays the push service's part in the app's process: init/startService record the settings,
 * register and bindAccount succeed when their arguments are complete and report that to the
 * app's EventHandler on the main thread, cancelBind drops the bound account, ackMessage logs
 * what was acknowledged. A message pushed to the app (deliverMessage, for the stand-in server or
 * a test) reaches it as the real service's does: a broadcast with extras "topic" and "message",
 * action ACTION_MESSAGE, limited to the app's package. Written for this project; not the real SDK.
 */
package com.netease.pushservice.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

import java.util.Map;

public class ServiceManager {

    private static final String TAG = "PushStandIn";

    /** Action of the broadcast that brings a pushed message to the app's receiver. */
    public static final String ACTION_MESSAGE = "com.netease.pushservice.action.MESSAGE";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_MESSAGE = "message";

    /** Domain reported by getProperty("NETEASE_DOMAIN") / getDomain() until init names a host. */
    private static final String DEFAULT_DOMAIN = "push.example";

    private static ServiceManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String host;
    private int port;
    private boolean started;
    private int loggerLevel;
    private String domain = DEFAULT_DOMAIN;
    private String registeredProductKey;
    private String boundAccount;

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public synchronized void init(String host, int port, Context context) {
        this.host = host;
        this.port = port;
        if (!TextUtils.isEmpty(host)) {
            domain = host;
        }
        log("init " + host + ":" + port);
    }

    public synchronized void init(Context context) {
        log("init " + (host != null ? host + ":" + port : "with defaults"));
    }

    public synchronized void startService(Context context) {
        if (!started) {
            started = true;
            log("service started");
        }
    }

    public synchronized void setLoggerLevel(int level) {
        loggerLevel = level;
    }

    public synchronized String getProperty(String key) {
        if ("NETEASE_DOMAIN".equals(key)) {
            return domain;
        }
        return null;
    }

    public synchronized String getDomain() {
        return domain;
    }

    public synchronized void register(Context context, String domain, String productKey, String productVersion,
                                      Map<String, String> attributes, EventHandler handler) {
        boolean ok = started && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(productKey);
        if (ok) {
            this.domain = domain;
            registeredProductKey = productKey;
        }
        report(handler, "register", ok, ok ? "registered " + productKey + " " + productVersion : "register failed");
    }

    public synchronized void bindAccount(Context context, String account, String domain, String productKey,
                                         String productVersion, String signature, String nonce, String expireTime,
                                         boolean specify, Map<String, String> attributes, EventHandler handler) {
        boolean ok = started && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(signature)
                && !TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(expireTime)
                && productKey != null && productKey.equals(registeredProductKey);
        if (ok) {
            boundAccount = account;
        }
        report(handler, "bind", ok, ok ? "bound " + account : "bind failed");
    }

    public synchronized void cancelBind(Context context, String domain, String account, EventHandler handler) {
        boolean ok = boundAccount != null && (account == null || boundAccount.equals(account));
        if (ok) {
            boundAccount = null;
        }
        report(handler, "cancelBind", ok, ok ? "unbound " + account : "not bound");
    }

    /** Drops the answers not yet handed to the app's handlers. */
    public synchronized void removeEventHandler(Context context) {
        mainHandler.removeCallbacksAndMessages(null);
        log("event handlers removed");
    }

    public synchronized void ackMessage(Context context, String domain, String message) {
        log("ack " + message);
    }

    /**
     * Pushes a message to the app: a broadcast with the topic and the message text (a JSON array
     * of notifications), as the push service sends one when a message arrives.
     */
    public void deliverMessage(Context context, String topic, String message) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TOPIC, topic);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    private void report(final EventHandler handler, String type, boolean success, String message) {
        log(type + ": " + message);
        if (handler == null) {
            return;
        }
        final Event event = new Event(type, success, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.processEvent(event);
            }
        });
    }

    private void log(String text) {
        if (loggerLevel >= 0) {
            Log.d(TAG, text);
        }
    }
}
