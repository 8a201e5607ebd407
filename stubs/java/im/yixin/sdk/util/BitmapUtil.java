/*
 * Stand-in for the Yixin SDK's util.BitmapUtil: turns a bitmap into PNG bytes for a message
 * thumbnail. Written for this project; not the real SDK.
 */
package im.yixin.sdk.util;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class BitmapUtil {

    private BitmapUtil() {
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // Same as the WeChat SDK's helper.
        return Util.bmpToByteArray(bmp, needRecycle);
    }
}
