/*
 * Stand-in for the Weibo SDK's api.WeiboMultiMessage: one Weibo post made of a text, a picture and
 * a media card, each optional. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public WeiboMultiMessage() {
    }

    /** At least one part, and every part present is complete. */
    public boolean checkArgs() {
        if (textObject == null && imageObject == null && mediaObject == null) {
            return false;
        }
        return (textObject == null || textObject.checkArgs())
                && (imageObject == null || imageObject.checkArgs())
                && (mediaObject == null || mediaObject.checkArgs());
    }
}
