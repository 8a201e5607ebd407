/*
 * Stand-in for the WeChat SDK's WXWebpageObject (old com.tencent.mm.sdk.openapi API): a web page
 * message body. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
