/*
 * Passes connectivity-change broadcasts on to listeners kept in a static list, so handlers
 * registered from anywhere get each non-sticky CONNECTIVITY_ACTION while the receiver is
 * registered.
 */
package com.netease.camera.global.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播（CONNECTIVITY_ACTION，由 CamApplication 注册）：通知 mListeners 里的每个监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetEventHandler {
        void onNetChange();
    }

    /**
     * The list is shared by all receiver instances. Add skips null and already-present handlers,
     * so each handler is called at most once per broadcast.
     */
    public static List<NetEventHandler> mListeners = new ArrayList<NetEventHandler>();

    public static void addListener(NetEventHandler handler) {
        if (handler != null && !mListeners.contains(handler)) {
            mListeners.add(handler);
        }
    }

    /**
     * Removing a handler that is not in the list leaves the list unchanged.
     */
    public static void removeListener(NetEventHandler handler) {
        mListeners.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            // 注册时收到的上一次网络状态，不是变化
            return;
        }
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 复制一份再通知：监听者可能在回调里把自己移除
            List<NetEventHandler> listeners = new ArrayList<NetEventHandler>(mListeners);
            for (NetEventHandler handler : listeners) {
                handler.onNetChange();
            }
        }
    }
}
