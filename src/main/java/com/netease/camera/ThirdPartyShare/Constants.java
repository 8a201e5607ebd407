/*
 * Holds the fixed app keys and the app secret for the third-party sharing services, plus the Sina
 * Weibo redirect URL and permission scope.
 */
package com.netease.camera.ThirdPartyShare;

public class Constants {
    public static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_KEY";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    // 易信
    public static final String YIXIN_APP_KEY = "YOUR_YIXIN_APP_KEY";

    // 新浪微博
    public static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
    public static final String SINA_WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The permission list is built by compile-time string concatenation into one comma-separated
     * value with no spaces, so every piece except the last needs its trailing comma.
     */
    public static final String SINA_WEIBO_SCOPE = "email,direct_messages_read," +
            "direct_messages_write," + "friendships_groups_read," +
            "friendships_groups_write," + "statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";
}
