/*
 * Describes one cell of a grid, with a title, an icon Drawable and two caller-controlled markers.
 * changeView sets the icon's alpha from a status code, so the cell's look is changed through the
 * Drawable itself.
 */
package com.netease.camera.startLiveSetting.datainfo;

import android.graphics.drawable.Drawable;

public class StartLiveSettingStepThreeGridData {
    private String mTitle;
    private Drawable mDrawable;
    /**
     * Defaults to false and mFlag defaults to 0 until their setters are called.
     */
    private boolean mIsShow;
    private int mFlag;

    public StartLiveSettingStepThreeGridData(String text, Drawable drawable) {
        mTitle = text;
        mDrawable = drawable;
    }

    public void setmIsShow(boolean isShow) {
        mIsShow = isShow;
    }

    public boolean getmIsShow() {
        return mIsShow;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Status 0 sets alpha to 51 of 255, about 20% opacity, status 1 makes the icon fully opaque,
     * and status 2 sets 151, about 59%. Any other value leaves the current alpha as it is. The
     * change is made on the Drawable object, so every view drawing that same object shows it.
     */
    public void changeView(int status) {
        switch (status) {
            case 0:
                mDrawable.setAlpha(51);
                break;
            case 1:
                mDrawable.setAlpha(255);
                break;
            case 2:
                mDrawable.setAlpha(151);
                break;
            default:
                //do nothing here
        }
    }
}
