/*
 * Stand-in for the Yixin SDK's SendMessageToYX: the request that shares a message to a chat
 * (scene 0) or the moments (scene 1). Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

public class SendMessageToYX {

    private SendMessageToYX() {
    }

    public static class Req extends BaseReq {
        public static final int YXSceneSession = 0;
        public static final int YXSceneTimeline = 1;

        public YXMessage message;
        public int scene;

        public Req() {
        }

        @Override
        boolean checkArgs() {
            return message != null && message.checkArgs()
                    && (scene == YXSceneSession || scene == YXSceneTimeline);
        }
    }
}
