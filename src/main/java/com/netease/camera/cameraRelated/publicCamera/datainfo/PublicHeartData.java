package com.netease.camera.cameraRelated.publicCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of /yiXinApp/square/heart.
 */
public class PublicHeartData extends SimpleResponseData {
}
