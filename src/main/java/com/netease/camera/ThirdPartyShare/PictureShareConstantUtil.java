/*
 * Routes a chosen share target to the matching ShareManager call. The bitmap, device id and bitmap
 * URL it sends come from mutable static fields, so callers must fill them in before calling
 * ShareConstant. The instance method itself keeps no state of its own.
 */
package com.netease.camera.ThirdPartyShare;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.camera.global.util.ImageUtil;

public class PictureShareConstantUtil {
    public static String host = "";
    public static String deviceId = "";
    public static Bitmap mShareBitmap = null;
    public static String bitmapUrl = "";
    public static String yixinUrl = "yixin://local_actions/colortouch?appname=smartcamera&params=littleapppath%3Dpubliccamera%26deviceid%3D";

    /**
     * QQ_ZONE and CANCEL match no case, so nothing is sent for them. Every other branch reads the
     * static mShareBitmap, except QQ friend sharing, which reads bitmapUrl. Sina Weibo receives
     * the result of ImageUtil.decodeSampledBitmapFromBitmap rather than mShareBitmap itself, and
     * its message text ends with deviceId.
     */
    public void ShareConstant(PictureShareDialog.CLICK_TYPE type, Activity activity) {

        switch (type) {
            case YIXIN_FRIEND:
                ShareManager.getInstance().sendYixinImageMessage(mShareBitmap, 160, false);
                break;
            case YIXIN_MOMENT:
                ShareManager.getInstance().sendYixinImageMessage(mShareBitmap, 160, true);
                break;
            case SINA_WEIBO:
                ShareManager.getInstance().sendSinaWeiboMessage(activity, "不知道写点什么，反正就先写下来吧" + deviceId,
                        ImageUtil.decodeSampledBitmapFromBitmap(mShareBitmap, 100, 160, 90));
                break;
            case WEIXIN_FRIEND:

                ShareManager.getInstance().sendWeixinImageMessage(mShareBitmap, 45, 80, false);
                break;
            case WEIXIN_MOMENT:

                ShareManager.getInstance().sendWeixinImageMessage(mShareBitmap, 45, 80, true);
                break;
            case QQ_FRIEND:

                // This target takes a URL string instead of a Bitmap, so bitmapUrl must be set
                // even when mShareBitmap is.
                ShareManager.getInstance().sendQQFriendImageMessage(activity, bitmapUrl);
                break;
        }
    }


}
