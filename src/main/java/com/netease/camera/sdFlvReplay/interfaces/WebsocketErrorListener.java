/*
 * Callbacks for connection and session outcomes, plus separate callbacks for business request
 * errors, each typed by its own enum.
 */
package com.netease.camera.sdFlvReplay.interfaces;

public interface WebsocketErrorListener {

    enum ConnectionSessionErrorCode {

        NEED_INIT_COMMUNICATOR_WITH_ACTIVITY,
        ERR_FAIL_CONNECT_TO_SERVER,
        ERR_CONNECTION_LOST,
        ERR_403,
        ERR_404,
        ERR_405,
        ERR_500,
        ERR_UNKNOWN
    }

    enum SuccState {

        STATE_CONNECTION_OK,
        STATE_SESSION_OK
    }

    /**
     * Business errors are a separate enum from connection errors, so ERR_404 here is a different
     * constant from ConnectionSessionErrorCode.ERR_404 and the two are never equal.
     */
    enum BuisnessErrorCode {
        ERR_400,
        ERR_404,
        ERR_406,
        ERR_UNKNOWN_RESPONSE
    }

    /**
     * 连接建立或会话创建成功时回调
     */
    void onConnectionSessionSuccess(SuccState state);

    /**
     * 连接或会话发生错误时回调
     */
    void onConnectionSessionError(ConnectionSessionErrorCode errCode);

    /**
     * 业务请求发生错误时回调
     */
    void onBuisnessError(BuisnessErrorCode errCode);
}
