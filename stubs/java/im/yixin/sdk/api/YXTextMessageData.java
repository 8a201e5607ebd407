/*
 * Stand-in for the Yixin SDK's YXTextMessageData: a text message body. Written for this project;
 * not the real SDK.
 */
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {

    public String text;

    public YXTextMessageData() {
    }

    @Override
    public boolean verifyData() {
        return text != null && text.length() > 0;
    }
}
