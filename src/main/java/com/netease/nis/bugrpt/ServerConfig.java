package com.netease.nis.bugrpt;

/**
 * Where crash reports go: a form POST of head, sdkversion and data (see RequestUtil); an HTTP 200
 * answer means the report was taken.
 */
public class ServerConfig {

    public static final String REPORT_URL = "http://bugrpt.example/bugrpt/report";

    private ServerConfig() {
    }
}
