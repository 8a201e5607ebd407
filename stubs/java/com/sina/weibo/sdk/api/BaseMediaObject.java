/*
 * Stand-in for the Weibo SDK's api.BaseMediaObject: the common part (identify, title, description,
 * thumbnail, action URL) of the objects a Weibo post carries; Parcelable so it travels in intent
 * extras. Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject implements Parcelable {

    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    public BaseMediaObject() {
    }

    protected BaseMediaObject(Parcel in) {
        actionUrl = in.readString();
        identify = in.readString();
        title = in.readString();
        description = in.readString();
        thumbData = in.createByteArray();
    }

    /** Stores the bitmap as the JPEG thumbnail of the object. */
    public final void setThumbImage(Bitmap bitmap) {
        thumbData = jpeg(bitmap);
    }

    /** The bitmap as JPEG bytes, as the objects keep their pictures. */
    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** Whether the object has what a post of its kind needs. */
    public abstract boolean checkArgs();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionUrl);
        dest.writeString(identify);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByteArray(thumbData);
    }
}
