/*
 * Stand-in for the Yixin SDK's YXWebPageMessageData: a web page message body. Written for this
 * project; not the real SDK.
 */
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {

    public String webPageUrl;

    public YXWebPageMessageData() {
    }

    @Override
    public boolean verifyData() {
        return webPageUrl != null && webPageUrl.length() > 0;
    }
}
