/*
 * Holds one camera's display and permission properties: name, device id, owner, status, snapshots,
 * and record-package and voice flags. It carries the same per-camera fields as
 * CamListData.ListEntity except the share list. It adds share, group, last-init-time, recommended,
 * device-type and flow-upload fields. Each field is a plain mutable property with a matching
 * getter and setter and no checks. As a result any int or long is accepted, even where the
 * comments name only a few meaningful codes.
 */
package com.netease.camera.homePage.datainfo;

public class CamerasEntity {
    private String name;
    private String deviceId;
    private String owner;
    private int status;
    private String snapshot;
    private String blurSnapshot;
    private int publicFlag;
    private int uploadSwitch;
    private boolean canViewRecord;
    private boolean canSendVoice;
    /**
     * An int rather than a boolean. Since 0 is also the default, an entity whose flag was never
     * set reads as the user's own camera.
     */
    private int isShare ;  /**摄像头是否是分享的摄像头；0:自己的摄像头，1:好友的摄像头*/
    private boolean canGetGif;
    /**
     * Declared long although the comment names only 0, 1 and 2. An unset entity reads 0.
     */
    private long groupId; //0--非分组&分享&推荐，1--非分组，2--分组
    /**
     * Kept as the raw string. Nothing here parses or compares it as a time.
     */
    private String lastInitTime;//云播最新添加初始化时间
    /**
     * Because the field name already starts with "is", its accessors are isPublic() and
     * setPublic() rather than isIsPublic().
     */
    private boolean isPublic; //是否是推荐摄像头
    private int  recordPkgDays; //摄像头录像包天数
    private boolean mine;
    private int deviceType;
    private int  freeRecordUse; //0-未使用免费录像包，1--使用免费录像包

    /**
     * Starts at -1, outside the 0/1 codes, so a caller can tell that the flag was never set. Every
     * other field starts at the Java default.
     */
    private int flowSupport = -1;//是否支持流量上传云播  0--不支持，1--支持

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getBlurSnapshot() {
        return blurSnapshot;
    }

    public void setBlurSnapshot(String blurSnapshot) {
        this.blurSnapshot = blurSnapshot;
    }

    public int getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public int getUploadSwitch() {
        return uploadSwitch;
    }

    public void setUploadSwitch(int uploadSwitch) {
        this.uploadSwitch = uploadSwitch;
    }

    public boolean isCanViewRecord() {
        return canViewRecord;
    }

    public void setCanViewRecord(boolean canViewRecord) {
        this.canViewRecord = canViewRecord;
    }

    public boolean isCanSendVoice() {
        return canSendVoice;
    }

    public void setCanSendVoice(boolean canSendVoice) {
        this.canSendVoice = canSendVoice;
    }

    public boolean isCanGetGif() {
        return canGetGif;
    }

    public void setCanGetGif(boolean canGetGif) {
        this.canGetGif = canGetGif;
    }

    public int getFlowSupport() {
        return flowSupport;
    }

    public void setFlowSupport(int flowSupport) {
        this.flowSupport = flowSupport;
    }


    public int getRecordPkgDays() {
        return recordPkgDays;
    }

    public void setRecordPkgDays(int recordPkgDays) {
        this.recordPkgDays = recordPkgDays;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getLastInitTime() {
        return lastInitTime;
    }

    public void setLastInitTime(String lastInitTime) {
        this.lastInitTime = lastInitTime;
    }


    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public boolean isPublic() {
        return isPublic;
    }
    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getFreeRecordUse() {
        return freeRecordUse;
    }

    public void setFreeRecordUse(int freeRecordUse) {
        this.freeRecordUse = freeRecordUse;
    }

}
