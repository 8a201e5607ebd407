package com.netease.camera.global.interfaces;

/**
 * 接收未被同意的权限
 *
 */
public interface OnPermissionUnGrantedListener {
	/**
	 * 
	 * @param permissions 返回权限组名称
	 */
	void onPermissionUnGranted(String[] permissions);
}
