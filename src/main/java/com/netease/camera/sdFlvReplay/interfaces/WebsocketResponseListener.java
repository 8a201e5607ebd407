/*
 * One callback per response model type, WS_7001 through WS_7006 except 7004, plus onError. onError
 * reuses the BuisnessErrorCode enum from WebsocketErrorListener, so both listeners report business
 * failures with the same codes.
 */
package com.netease.camera.sdFlvReplay.interfaces;

import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.sdFlvReplay.model.WS_7002_model;
import com.netease.camera.sdFlvReplay.model.WS_7003_model;
import com.netease.camera.sdFlvReplay.model.WS_7005_model;
import com.netease.camera.sdFlvReplay.model.WS_7006_model;

public interface WebsocketResponseListener {
    /**
     * 服务器返回文件列表
     */
    public void on7001(WS_7001_model bean);

    /**
     * 服务器返回文件数据
     */
    public void on7002(WS_7002_model bean);

    public void on7003(WS_7003_model bean);

    public void on7005(WS_7005_model bean);

    public void on7006(WS_7006_model bean);

    /**
     * 应用层业务发生错误
     */
    public void onError(WebsocketErrorListener.BuisnessErrorCode errCode);
}
