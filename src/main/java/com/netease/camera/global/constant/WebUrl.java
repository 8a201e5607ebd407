package com.netease.camera.global.constant;

/**
 * WebActivity 打开的固定网页
 */
public class WebUrl {
    /** 购买摄像机 */
    public static final String BUY_URL = "http://service.example/src/html/buy.html";
    /** 服务协议 */
    public static final String SERVICEAGREEMENT_URL = "http://service.example/src/html/serviceagreement.html";
}
