/*
 * Stand-in for the Yixin SDK's YXMessage: a shared message with a title, a description, a
 * thumbnail and one message body. Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

public class YXMessage {

    /** The body of a message: text, image, web page... */
    public interface YXMessageData {
        boolean verifyData();
    }

    public YXMessageData messageData;
    public String title;
    public String description;
    public byte[] thumbData;

    public YXMessage() {
        this(null);
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }

    final boolean checkArgs() {
        return messageData != null && messageData.verifyData();
    }
}
