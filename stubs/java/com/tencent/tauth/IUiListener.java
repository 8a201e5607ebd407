/*
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener: the outcome of a QQ call (share,
 * login...). Written for this project; not the real SDK.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
