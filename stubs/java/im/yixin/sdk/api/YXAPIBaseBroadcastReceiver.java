/*
 * Stand-in for the Yixin SDK's YXAPIBaseBroadcastReceiver: the receiver the Yixin client
 * broadcasts to when it starts; it registers the app again under getAppId() and then calls
 * onAfterYixinStart. Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
        onAfterYixinStart(YXMessageProtocol.fromIntent(intent));
    }

    protected abstract String getAppId();

    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }
}
