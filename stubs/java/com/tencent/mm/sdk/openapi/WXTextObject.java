/*
 * Stand-in for the WeChat SDK's WXTextObject (old com.tencent.mm.sdk.openapi API): a text message
 * body. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    public WXTextObject() {
    }

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
