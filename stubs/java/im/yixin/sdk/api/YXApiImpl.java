/*
 * Stand-in for the Yixin SDK's IYXAPI implementation. There is no Yixin client here, so this class
 * plays its part: the client counts as installed, registration succeeds once an app id is known,
 * and every complete request is accepted (the client would show it to the user; the app registers
 * no callback activity for Yixin answers). Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

import android.content.Context;
import android.util.Log;

final class YXApiImpl implements IYXAPI {

    private static final String TAG = "YXApiStandIn";

    private final Context context;
    private final String appId;
    private boolean registered;

    YXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp() {
        registered = appId != null && appId.length() > 0;
        Log.d(TAG, "registerApp " + appId + " from " + context.getPackageName() + ": " + registered);
        return registered;
    }

    @Override
    public boolean isYXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendRequest(BaseReq req) {
        if (!registered || req == null || !req.checkArgs()) {
            Log.w(TAG, "sendRequest refused: registered=" + registered + " req=" + req);
            return false;
        }
        Log.d(TAG, "sent request " + req.transaction);
        return true;
    }
}
