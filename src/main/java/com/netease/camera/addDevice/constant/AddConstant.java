package com.netease.camera.addDevice.constant;

/**
 * 
 *	录入摄像机部分的常量数值
 */
public class AddConstant {
	
	//路由的密码
	public static String ADD_PASS = "";
	//摄像机的名称
	public static String ADD_CAMNAME = "";

}
