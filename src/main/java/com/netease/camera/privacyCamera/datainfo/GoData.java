package com.netease.camera.privacyCamera.datainfo;

import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;

/**
 * Reply of /yiXinApp/video/go; only the code is checked.
 */
public class GoData extends SimpleResponseData {
}
