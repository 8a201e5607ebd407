/*
 * A broadcast receiver through which the Yixin SDK registers this app: it supplies the app id and
 * does nothing after the client starts.
 */
package com.netease.camera.ThirdPartyShare;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * {@link im.yixin.sdk.api.IYXAPI} 接收第三方应用向易信注册，接收回调。 实现必要的方法。
 */
public class YixinAppRegister extends YXAPIBaseBroadcastReceiver {

  @Override
  protected String getAppId() {
    return "YOUR_YIXIN_APP_ID";
  }

  @Override
  protected void onAfterYixinStart(YXMessageProtocol yxMessageProtocol) {
  }
}
