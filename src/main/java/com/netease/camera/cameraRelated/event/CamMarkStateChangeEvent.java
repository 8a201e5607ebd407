/*
 * Reports that a camera's follow state changed by pairing the detail entity of the clicked camera
 * with the new marked flag. Both fields have setters and can be replaced after construction, so a
 * receiver sees whatever values they hold when it reads them.
 */
package com.netease.camera.cameraRelated.event;

import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;

/**
 * 摄像头关注状态改变通知
 */
public class CamMarkStateChangeEvent {
	// 当前点击摄像头的详细信息
	CameraDetailData.ResultEntity.CameraDetailEntity cameraDetailInfo;
	// 摄像头是否为关注
	boolean isMarked;

	public CamMarkStateChangeEvent(CameraDetailData.ResultEntity.CameraDetailEntity cameraDetailInfo, boolean isMarked) {
		this.cameraDetailInfo = cameraDetailInfo;
		this.isMarked = isMarked;
	}

	public CameraDetailData.ResultEntity.CameraDetailEntity getCameraDetailInfo() {
		return cameraDetailInfo;
	}

	public void setCameraDetailInfo(CameraDetailData.ResultEntity.CameraDetailEntity cameraDetailInfo) {
		this.cameraDetailInfo = cameraDetailInfo;
	}

	public boolean isMarked() {
		return isMarked;
	}

	public void setMarked(boolean marked) {
		isMarked = marked;
	}

}
