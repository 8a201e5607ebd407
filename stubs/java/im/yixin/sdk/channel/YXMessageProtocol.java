/*
 * Stand-in for the Yixin SDK's channel.YXMessageProtocol: what the Yixin client said in the
 * broadcast it sent (its package, the command and the SDK version). Written for this project; not
 * the real SDK.
 */
package im.yixin.sdk.channel;

import android.content.Intent;

public class YXMessageProtocol {

    public static final String KEY_APP_PACKAGE = "_yxmessage_appPackage";
    public static final String KEY_COMMAND = "_yxmessage_command";
    public static final String KEY_SDK_VERSION = "_yxmessage_sdkVersion";

    private final String appPackage;
    private final String command;
    private final int sdkVersion;

    private YXMessageProtocol(String appPackage, String command, int sdkVersion) {
        this.appPackage = appPackage;
        this.command = command;
        this.sdkVersion = sdkVersion;
    }

    public static YXMessageProtocol fromIntent(Intent intent) {
        if (intent == null) {
            return new YXMessageProtocol(null, null, 0);
        }
        return new YXMessageProtocol(intent.getStringExtra(KEY_APP_PACKAGE),
                intent.getStringExtra(KEY_COMMAND), intent.getIntExtra(KEY_SDK_VERSION, 0));
    }
}
