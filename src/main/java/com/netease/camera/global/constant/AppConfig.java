/*
 * Exposes the push server host and the product key through static getters that return fixed
 * compile-time string constants.
 */
package com.netease.camera.global.constant;

/**
 * 推送服务配置
 */
public class AppConfig {
    /** 推送服务器地址（端口在 CamApplication 里给出） */
    private static final String PUSH_URL = "push.example";
    /** 推送服务分配给本应用的 productKey */
    private static final String PRODUCT_KEY = "YOUR_PUSH_PRODUCT_KEY";

    public static String getPushUrl() {
        return PUSH_URL;
    }

    public static String getProductKey() {
        return PRODUCT_KEY;
    }
}
