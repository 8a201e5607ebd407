/*
 * Keeps the current environment in a private static field that starts at ENV_ONLINE; nothing in
 * this class changes it.
 */
package com.netease.camera.global.constant;

/**
 * 服务器环境：设备配网时作为 serverType 告诉摄像机连哪个服务器。
 */
public class ServerEnv {
    /** 线上环境 */
    public static final int ENV_ONLINE = 0;
    /** 测试环境 */
    public static final int ENV_TEST = 1;

    private static int sServiceEnvironment = ENV_ONLINE;

    public static int getServiceEnvironment() {
        return sServiceEnvironment;
    }
}
