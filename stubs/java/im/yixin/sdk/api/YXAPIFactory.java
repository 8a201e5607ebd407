/*
 * Stand-in for the Yixin SDK's YXAPIFactory: makes the IYXAPI the app talks to. Written for this
 * project; not the real SDK.
 */
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {

    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new YXApiImpl(context, appId);
    }
}
