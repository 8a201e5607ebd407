/*
 * Stand-in for the WeChat SDK's WXMediaMessage (old com.tencent.mm.sdk.openapi API): a shared
 * message with a title, a description, a thumbnail and one media object. Written for this
 * project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** The content of a message: text, image, web page... */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
        this(null);
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    final boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
