/*
 * Holds app-wide mutable static values for the camera screens. These are a portrait height, the
 * screen size, a full-screen type and a destroyed flag, along with two private bucket names.
 */
package com.netease.camera.cameraRelated.baseCamera.constant;

public class CamConstant {
    //桶的名字
    private static final  String NOS_BUCKET_NAME_REAL = "smartcamera";
    private static final  String NOS_BUCKET_NAME_TEST = "test-smartcamera";

    public static int CAM_HEIGHT_PORTRAIT = 202;//公共摄像头手机摄像头模块非预览时候竖屏高度
    /**
     * Both screen sizes start at 0 and stay 0 until some code assigns them.
     */
    public static int ScreenWidth = 0;//屏幕宽度
    public static int ScreenHeight = 0;//屏幕高度
    public static int FullScreenType = 0;//全屏类型，0全屏播放，1视频播放
    public static boolean PersonCamDestory = false;//个人摄像头是否销毁了


}
