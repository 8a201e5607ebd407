/*
 * Holds two private bucket-name strings and public static mutable fields, starting at 202, 0 or
 * false, that any other code can read and overwrite.
 */
package com.netease.camera.privacyCamera.constant;

public class CamConstant {
    private static final String NOS_BUCKET_NAME_REAL = "smartcamera";
    private static final String NOS_BUCKET_NAME_TEST = "test-smartcamera";

    //PC方向控制
    public static int CAM_HEIGHT_PORTRAIT = 202;
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
    public static int FullScreenType = 0;

    //PC摄像头关闭通知
    public static boolean PersonCamDestory = false;

}
