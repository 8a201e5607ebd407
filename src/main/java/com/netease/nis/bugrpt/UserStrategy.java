package com.netease.nis.bugrpt;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the app tells the crash reporter about itself and its user: app id and channel (both
 * default to the manifest's values, see AppInfo), user id, user tag, scene, the user's track log
 * and free user-defined parameters. Every report carries them.
 */
public class UserStrategy {

    private final Context context;
    private String appId;
    private String channel;
    private String userId;
    private String userTag;
    private String scene;
    private String trackLog;
    private final Map<String, String> userDefinedParams = new LinkedHashMap<String, String>();

    public UserStrategy(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getTrackLog() {
        return trackLog;
    }

    public void setTrackLog(String trackLog) {
        this.trackLog = trackLog;
    }

    public synchronized void addUserDefinedParam(String key, String value) {
        if (key != null) {
            userDefinedParams.put(key, value);
        }
    }

    /** The user-defined parameters as a JSON object text, or null when there are none. */
    public synchronized String getUserDefineParam() {
        if (userDefinedParams.isEmpty()) {
            return null;
        }
        return new JSONObject(userDefinedParams).toString();
    }
}
