package com.netease.camera.recordCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of the delete-records request; only its code tells the result.
 */
public class RecordDeleteInfo extends SimpleResponseData {
}
