/*
 * Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk.openapi API): the base of every
 * request an app sends to WeChat. Written for this project; not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {

    /** Set by the app to tell its requests apart; echoed in the response. */
    public String transaction;

    /** The command this request stands for (see ConstantsAPI). */
    public abstract int getType();

    /** Whether the request is complete enough to be sent. */
    abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt(ConstantsAPI.KEY_COMMAND_TYPE, getType());
        bundle.putString(ConstantsAPI.KEY_REQ_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(ConstantsAPI.KEY_REQ_TRANSACTION);
    }
}
