/*
 * Holds one row of a list, with a title, a detail text, a position index and an open or closed
 * flag. The constructor sets the flag to true, and the setters let callers edit each value later.
 */
package com.netease.camera.startLiveSetting.datainfo;

public class StartLiveSettingStepTwoListData {
    private String mTitleStr;
    private String mDetailStr;
    private int mPostion;
    // 标记打开还是关闭
    private Boolean mFlag;

    public StartLiveSettingStepTwoListData(String titleStr, String detailStr, int position) {
        this.mTitleStr = titleStr;
        mDetailStr = detailStr;
        mPostion = position;
        // Every new row starts in the open state, whatever its position.
        mFlag = true;
    }

    public void setFlag(Boolean flag) {
        mFlag = flag;
    }

    public Boolean getFlag() {
        return mFlag;
    }

    public int getPosition() {
        return mPostion;
    }

    public String getDetail() {
        return mDetailStr;
    }

    public String getTitle() {
        return mTitleStr;
    }

    public void setDetail(String s) {
        mDetailStr = s;
    }

    public void setTitle(String s) {
        mTitleStr = s;
    }

    public void setPosition(int p) {
        mPostion = p;
    }

}
