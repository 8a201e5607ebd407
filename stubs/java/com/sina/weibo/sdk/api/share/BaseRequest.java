/*
 * Stand-in for the Weibo SDK's api.share.BaseRequest: the base of the requests sent to the Weibo
 * client. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    /** Set by the app to tell its requests apart; echoed in the response. */
    public String transaction;

    abstract boolean check();
}
