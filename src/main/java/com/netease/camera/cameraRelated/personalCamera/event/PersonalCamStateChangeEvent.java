/*
 * Holds one flag fixed at construction, with no setter; the constructor always overwrites the
 * false initializer.
 */
package com.netease.camera.cameraRelated.personalCamera.event;

/**
 * 通知个人摄像头更改了私有/公开状态
 */
public class PersonalCamStateChangeEvent {

	private boolean isPrivate = false;

	public PersonalCamStateChangeEvent(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isPrivate() {
		return this.isPrivate;
	}
}
