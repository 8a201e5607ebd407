package com.netease.camera.cameraRelated.publicCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of /yiXinApp/square/stop.
 */
public class PublicStopData extends SimpleResponseData {
}
