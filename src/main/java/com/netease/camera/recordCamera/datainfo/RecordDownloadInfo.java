package com.netease.camera.recordCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of the record-download request; only its code tells the result.
 */
public class RecordDownloadInfo extends SimpleResponseData {
}
