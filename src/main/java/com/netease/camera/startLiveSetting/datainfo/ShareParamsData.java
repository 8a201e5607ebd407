/*
 * Models a live device's share details and lets them travel between Android components as a
 * Parcelable. writeToParcel writes the seven fields in one fixed order, and
 * CREATOR.createFromParcel reads them back in that same order into a fresh instance. The getters
 * and setters only read and write the fields and do no checks. A Parcel has no field names, so the
 * write and read sequences must stay in step whenever a field is added or reordered.
 */
package com.netease.camera.startLiveSetting.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamsData implements Parcelable {
    /**
     * The raw Creator type leaves newArray returning Object[] to callers of the interface, though
     * both methods here build ShareParamsData values.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {

        public ShareParamsData createFromParcel(Parcel source) {
            ShareParamsData data = new ShareParamsData();
            // The reads follow writeToParcel exactly: name, id, focus, online, QR URL, intro,
            // privilege. Swapping two same-typed reads, such as focus and online, would not fail
            // and would just mix up the values.
            data.mDeciceNameStr = source.readString();
            data.mDeciceIdStr = source.readString();
            data.mFocusNumber = source.readInt();
            data.mOnlineNumber = source.readInt();
            data.mQrCodePicUrlStr = source.readString();
            data.mIntroStr = source.readString();
            data.mPrivilegeInt = source.readInt();
            return data;
        }


        public ShareParamsData[] newArray(int size) {
            return new ShareParamsData[size];
        }

    };

    private String mDeciceIdStr;

    private String mDeciceNameStr;

    private String mIntroStr;

    private int mOnlineNumber;

    private int mFocusNumber;

    private String mQrCodePicUrlStr; // 二维码图片存放的url

    // 是否是私密
    private int mPrivilegeInt;


    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written and no file descriptors are put in
        // the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeciceNameStr);
        dest.writeString(mDeciceIdStr);
        dest.writeInt(mFocusNumber);
        dest.writeInt(mOnlineNumber);
        dest.writeString(mQrCodePicUrlStr);
        dest.writeString(mIntroStr);
        dest.writeInt(mPrivilegeInt);
    }

    public String getmQrCodePicUrlStr() {
        return mQrCodePicUrlStr;
    }

    /**
     * The name ends in "Str", but the method returns the int count unchanged, and the same holds
     * for the focus getter and both matching setters.
     */
    public int getmOnlineNumberStr() {
        return mOnlineNumber;
    }

    public int getmFocusNumberStr() {
        return mFocusNumber;
    }

    public int getmPrivilegeInt() {
        return mPrivilegeInt;
    }

    public String getmDeciceIdStr() {
        return mDeciceIdStr;
    }

    public String getmDeciceNameStr() {
        return mDeciceNameStr;
    }

    public String getmIntroStr() {
        return mIntroStr;
    }

    public void setmQrCodePicUrlStr(String d) {
        mQrCodePicUrlStr = d;
    }

    public void setmOnlineNumberStr(int n) {
        mOnlineNumber = n;
    }

    public void setmFocusNumberStr(int n) {
        mFocusNumber = n;
    }

    public void setmDeciceIdStr(String d) {
        mDeciceIdStr = d;
    }

    public void setmDeciceNameStr(String d) {
        mDeciceNameStr = d;
    }

    public void setmIntroStr(String d) {
        mIntroStr = d;
    }

    public void setmPrivilegeInt(int n) {
        mPrivilegeInt = n;
    }
}
