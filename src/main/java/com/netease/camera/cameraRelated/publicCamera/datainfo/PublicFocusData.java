package com.netease.camera.cameraRelated.publicCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of /yiXinApp/user/focus and /yiXinApp/user/sendVerifyMsg.
 */
public class PublicFocusData extends SimpleResponseData {
}
