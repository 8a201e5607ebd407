package com.netease.camera.cameraRelated.privateCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of /yiXinApp/video/go; only the code is checked.
 */
public class GoData extends SimpleResponseData {
}
