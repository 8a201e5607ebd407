/*
 * Stand-in for the Yixin SDK's YXImageMessageData: an image message body; the bitmap is
 * compressed to JPEG bytes when the object is made. Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class YXImageMessageData implements YXMessage.YXMessageData {

    public byte[] imageData;

    public YXImageMessageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    @Override
    public boolean verifyData() {
        return imageData != null && imageData.length > 0;
    }
}
