/*
 * Builds request URLs from a root that ServerEnv chooses at call time, so a change of environment
 * applies to the next URL built rather than to ones already made.
 */
package com.netease.camera.global.constant;

/**
 * 服务器地址。getServerUrl() 是不带结尾 "/" 的根地址；getUrl(path) 把相对路径拼到根地址后，
 * 已经是 http(s) 开头的完整地址则原样返回（cloneRequest 会把完整地址再传回来）。
 */
public class UrlConstant {
    /** 线上服务器 */
    private static final String SERVER_URL_ONLINE = "http://api.example";
    /** 测试服务器 */
    private static final String SERVER_URL_TEST = "http://api-test.example";

    public static String getServerUrl() {
        return ServerEnv.getServiceEnvironment() == ServerEnv.ENV_TEST ? SERVER_URL_TEST : SERVER_URL_ONLINE;
    }

    public static String getUrl(String url) {
        if (url == null) {
            return getServerUrl();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (!url.startsWith("/")) {
            return getServerUrl() + "/" + url;
        }
        return getServerUrl() + url;
    }
}
