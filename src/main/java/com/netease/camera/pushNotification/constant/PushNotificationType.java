/*
 * Defines the string codes for push message types and sub-types, an enum mirroring the sub-types,
 * and two static converters between them. Parsing a string is case-insensitive and falls back to
 * DEFAULT for null, empty or unknown input, so every string maps to some enum value. Converting
 * back returns each constant's own spelling, which is mixed case ("share", "request" and "default"
 * in lower case, the rest in upper case), so a round trip normalises case rather than keeping the
 * input's, e.g. "SHARE" comes back as "share".
 */
package com.netease.camera.pushNotification.constant;

/*
   推送的消息类型
*/
public class PushNotificationType {

    //云监控推送的消息类型（被动）
    public static final String ALARM_PUSH_MESSAGE_TYPE = "GIF";

    //橄榄球专属的消息类型（主动）
    public static final String OLIVECAM_PUSH_MESSAGE_TYPE = "SYSTEM";
    //橄榄球的共享给好友的消息
    public static final String OLIVECAM_SUB_MESSAGE_SHARE_TYPE = "share";
    //橄榄球的请求给好友的消息
    public static final String OLIVECAM_SUB_MESSAGE_REQUEST_TYPE = "request";
    //橄榄球共享给好友的回复的消息
    public static final String OLIVECAM_SUB_MESSAGE_SHARE_REPLY_TYPE = "SHAREREPLY";
    //橄榄球请求给好友的回复的消息
    public static final String OLIVECAM_SUB_MESSAGE_REQUEST_REPLY_TYPE = "REQUESTREPLY";
    //橄榄球默认的消息
    public static final String OLIVECAM_SUB_MESSAGE_DEFAULT_TYPE = "default";
    //橄榄球催看的消息
    public static final String OLIVECAM_SUB_MESSAGE_VIEW_TYPE = "VIEW";
    //橄榄球公共摄像头请求审核的消息
    public static final String OLIVECAM_SUB_MESSAGE_PUBLIC_CAMERA_VERIFY_TYPE = "VERIFY";
    //橄榄球公共摄像头审核回复的消息
    public static final String OLIVECAM_SUB_MESSAGE_PUBLIC_CAMERA_VERIFY_REPLY_TYPE = "VERIFYREPLY";
    //运营发的广告消息
    public static final String OLIVECAM_SUB_MESSAGE_MARKETING_TYPE = "MARKETING";
    //橄榄球的消息中子消息的类型枚举
    public enum OliveCamMessageSubtypeEnum {
        /**
         * DEFAULT also serves as the parser's result for null, empty and unrecognised strings.
         */
        DEFAULT,
        SHARE,
        REQUEST,
        SHAREREPLY,
        REQUESTREPLY,
        VIEW,
        VERIFY,
        VERIFYREPLY,
        MARKETING,

    }

    /**
     * Tests each known sub-type in turn with compareToIgnoreCase and returns on the first match;
     * for example "shareReply" yields SHAREREPLY. The main type codes "GIF" and "SYSTEM" are not
     * sub-types and map to DEFAULT.
     */
    public static OliveCamMessageSubtypeEnum convertSubTypeFromStringToEnum(String messageSub) {
        // Null is checked first so compareToIgnoreCase never runs on a null receiver; empty input
        // also goes straight to DEFAULT.
        if(messageSub == null || messageSub.equals(""))
            return OliveCamMessageSubtypeEnum.DEFAULT;
        if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_DEFAULT_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.DEFAULT;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_SHARE_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.SHARE;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_REQUEST_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.REQUEST;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_SHARE_REPLY_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.SHAREREPLY;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_REQUEST_REPLY_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.REQUESTREPLY;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_VIEW_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.VIEW;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_PUBLIC_CAMERA_VERIFY_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.VERIFY;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_PUBLIC_CAMERA_VERIFY_REPLY_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.VERIFYREPLY;
        else if(messageSub.compareToIgnoreCase(OLIVECAM_SUB_MESSAGE_MARKETING_TYPE) == 0)
            return OliveCamMessageSubtypeEnum.MARKETING;
        else
            return OliveCamMessageSubtypeEnum.DEFAULT;
    }

    /**
     * Maps every enum value back to its string constant. A null argument is not handled, and
     * switching on null throws NullPointerException before any case is reached.
     */
    public static String convertSubTypeFromEnumToString(OliveCamMessageSubtypeEnum msgSubtype) {
        switch (msgSubtype) {
            case DEFAULT:
                return OLIVECAM_SUB_MESSAGE_DEFAULT_TYPE;
            case SHARE:
                return OLIVECAM_SUB_MESSAGE_SHARE_TYPE;
            case REQUEST:
                return OLIVECAM_SUB_MESSAGE_REQUEST_TYPE;
            case SHAREREPLY:
                return OLIVECAM_SUB_MESSAGE_SHARE_REPLY_TYPE;
            case REQUESTREPLY :
                return OLIVECAM_SUB_MESSAGE_REQUEST_REPLY_TYPE;
            case VIEW:
                return OLIVECAM_SUB_MESSAGE_VIEW_TYPE;
            case VERIFY:
                return OLIVECAM_SUB_MESSAGE_PUBLIC_CAMERA_VERIFY_TYPE;
            case VERIFYREPLY:
                return OLIVECAM_SUB_MESSAGE_PUBLIC_CAMERA_VERIFY_REPLY_TYPE;
            case MARKETING:
                return OLIVECAM_SUB_MESSAGE_MARKETING_TYPE;
            // Each of the nine constants has its own case, so this branch is not reached with the
            // current enum; it still gives the method a return value for any constant without a
            // case.
            default:
                return OLIVECAM_SUB_MESSAGE_DEFAULT_TYPE;
        }
    }
}
