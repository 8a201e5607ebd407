/*
 * Stand-in for the Weibo SDK's api.ImageObject: the picture of a Weibo post, kept as JPEG bytes.
 * Written for this project; not the real SDK.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageObject extends BaseMediaObject {

    public byte[] imageData;

    public ImageObject() {
    }

    protected ImageObject(Parcel in) {
        super(in);
        imageData = in.createByteArray();
    }

    public final void setImageObject(Bitmap bitmap) {
        imageData = jpeg(bitmap);
    }

    @Override
    public boolean checkArgs() {
        return imageData != null && imageData.length > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(imageData);
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel in) {
            return new ImageObject(in);
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
