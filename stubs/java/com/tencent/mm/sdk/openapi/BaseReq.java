/*
 * Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk.openapi API): the base of every
 * request an app sends to WeChat. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** Set by the app to tell its requests apart; echoed in the response. */
    public String transaction;

    /** Whether the request is complete enough to be sent. */
    abstract boolean checkArgs();
}
