/*
 * Declares the WebSocket operations for a camera's SD-card recordings: listing files in a time
 * range, fetching one file's data by its md5 from a start time, deleting files by date, cancelling
 * requests and closing the connection. The request methods report success as a boolean. The cache
 * map, being an interface field, is implicitly public static final, so every implementer shares
 * one HashMap keyed by device id.
 */
package com.netease.camera.sdFlvReplay.interfaces;

import com.netease.camera.sdFlvReplay.model.WS_7001_model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IRetriveDataByWebSocket {

    /**
     * 各摄像头SD卡文件列表缓存
     */
    Map<String, List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry>> camerasSdFlvFilesInfoCache
            = new HashMap<>();

    /**
     * 请求文件列表
     */
    boolean requestFileListByDeviceId(String devcieId, long startTime, long endTime);

    /**
     * 请求文件数据
     */
    boolean requestFileDataByCameraSdFileName(String deviceId, String fileMd5, long startTime);

    /**
     * 请求删除时间列表中包含的日期的文件
     */
    boolean requestDeleteFileByDateList(String deviceId, List<Long> dateList);

    /**
     * 取消所有请求
     */
    void cancelAllRequests(Object obj);

    /**
     * 关闭socket连接
     */
    void closeConnection();
}
