/*
 * Carries out a chosen share action for a camera's live channel, using static fields that callers
 * fill in beforehand. ShareConstant switches on the CLICK_TYPE reported by the share dialog. For
 * each target it builds an "ifOwner"/"deviceId" map and logs an event whose name and category
 * depend on whether the calling activity is exactly PublicCameraActivity, LiveSettingActivity or
 * some other class. It then posts a CameraSenersEvent when the caller is PublicCameraActivity, and
 * hands title, text, thumbnail and channel URL to ShareManager, the clipboard or a QR code dialog.
 * getBitmapSize reports a bitmap's byte size by API level, and clear releases the shared bitmap.
 */
package com.netease.camera.ThirdPartyShare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.netease.camera.cameraRelated.baseCamera.event.CameraSenersEvent;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.dialog.PublicShareCamQrCodeDialog;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.liveSetting.activity.LiveSettingActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * All state here is static and shared by every caller, so the fields must be set for the camera
 * being shared before ShareConstant runs, and a later caller overwrites what an earlier one set.
 */
public class ShareConstantUtil {
    /**
     * Base of every channel link, built as host + "/live/public/channel?id=" + deviceId; for
     * example host "H" with deviceId "42" gives "H/live/public/channel?id=42".
     */
    public static String host = "";
    /**
     * Used both in the channel link and as the "deviceId" value in each tracking map.
     */
    public static String deviceId = "";
    /**
     * Appended after the fixed title prefix in Yixin, WeChat and QQ shares, and embedded in the
     * Weibo text.
     */
    public static String camName = "";
    public static String camDetail = "";
    /**
     * Source image for the thumbnails that the Yixin, Weibo and WeChat cases downsample; this
     * class recycles it in clear().
     */
    public static Bitmap camBitmap = null;
    /**
     * QQ sharing passes this image address instead of a decoded bitmap.
     */
    public static String bitmapUrl = "";
    /**
     * Read only by the QRCODE case, which hands it to the QR code dialog.
     */
    public static String qrcodeUrl = "";
    public static String yixinUrl = "yixin://local_actions/colortouch?appname=smartcamera&params=littleapppath%3Dpubliccamera%26deviceid%3D";

    /**
     * Every case except CANCEL casts context to BaseActivity for tracking, so context must be one;
     * QRCODE also casts it to FragmentActivity. clip is read only by LINK, and any type without a
     * case falls to default and does nothing.
     */
    public static void ShareConstant (ShareDialog.CLICK_TYPE type, Activity context, ClipboardManager clip) {
        switch (type) {
            case YIXIN_FRIEND:
                Map<String,String> yixinEventValues = new HashMap<>();
                yixinEventValues.put("ifOwner", TrackInfo.getIfOwner());
                yixinEventValues.put("deviceId", deviceId);
                // The class names are matched exactly, so a subclass of either activity takes the
                // last branch and logs the generic event name with category "live".
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareToFriend",
                            "publicShare", yixinEventValues);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareToFriend1",
                            "live", yixinEventValues);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFYixinStepNext",
                            "live", yixinEventValues);
                }
                // Posted before the share is sent, with false, and only when the caller is
                // PublicCameraActivity; other callers get no event.
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(false));
                }
                // The Yixin friend and moment cases differ only in their event names and the final
                // flag, which is true for the moment target; the thumbnail is downsampled from
                // camBitmap with 100, 160, 90.
                ShareManager.getInstance().sendYixinWebpageMessage("青果摄像机---"+camName, camDetail,
                        ImageUtil.decodeSampledBitmapFromBitmap(camBitmap, 100, 160, 90), host+"/live/public/channel?id="+deviceId, false);
                break;
            case YIXIN_MOMENT:
                Map<String,String> yixinEventValues1 = new HashMap<>();
                yixinEventValues1.put("ifOwner", TrackInfo.getIfOwner());
                yixinEventValues1.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareToFriends",
                            "publicShare", yixinEventValues1);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareToFriends1",
                            "live", yixinEventValues1);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFYixinCircleFriendsStepNext",
                            "live", yixinEventValues1);
                }
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(false));
                }
                ShareManager.getInstance().sendYixinWebpageMessage("青果摄像机---"+camName, camDetail,
                        ImageUtil.decodeSampledBitmapFromBitmap(camBitmap, 100, 160, 90), host+"/live/public/channel?id="+deviceId, true);
                break;
            case SINA_WEIBO:
                Map<String,String> weiboEventValues = new HashMap<>();
                weiboEventValues.put("ifOwner", TrackInfo.getIfOwner());
                weiboEventValues.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareWeibo",
                            "publicShare", weiboEventValues);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareWeibo1",
                            "live", weiboEventValues);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFWeiboStepNext",
                            "live", weiboEventValues);
                }
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(false));
                }
                // Weibo takes a single text with the camera name and channel link embedded in it,
                // plus a thumbnail; no separate title or URL is passed.
                ShareManager.getInstance().sendSinaWeiboMessage(context,
                        "【"+camName+"】一个好看又好玩的青果摄像机正在直播中，快来点击看看正在直播什么内容吧！（分享来自@示例官方）"+
                                host+"/live/public/channel?id="+deviceId,
                        ImageUtil.decodeSampledBitmapFromBitmap(camBitmap, 100, 160, 90));
                break;
            case WEIXIN_FRIEND:
                Map<String,String> weixinEventValues = new HashMap<>();
                weixinEventValues.put("ifOwner", TrackInfo.getIfOwner());
                weixinEventValues.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareWechatFriend",
                            "publicShare", weixinEventValues);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareWechatFriend1",
                            "live", weixinEventValues);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFWechatStepNext",
                            "live", weixinEventValues);
                }
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(false));
                }
                // WeChat thumbnails use 100, 80, 45 rather than the 100, 160, 90 used for Yixin
                // and Weibo.
                ShareManager.getInstance().sendWeixinWebpageMessage("青果摄像机---"+camName, camDetail,
                        ImageUtil.decodeSampledBitmapFromBitmap(camBitmap, 100, 80, 45), host+"/live/public/channel?id="+deviceId, false);
                break;
            case WEIXIN_MOMENT:
                Map<String,String> weixinEventValues1 = new HashMap<>();
                weixinEventValues1.put("ifOwner", TrackInfo.getIfOwner());
                weixinEventValues1.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareWechatFriends",
                            "publicShare", weixinEventValues1);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareWechatFriends1",
                            "live", weixinEventValues1);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFWechatCircleFriendsStepNext",
                            "live", weixinEventValues1);
                }
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(false));
                }
                // Unlike the WeChat friend share, the title here also carries camDetail after a
                // space, while camDetail is passed again as the description.
                ShareManager.getInstance().sendWeixinWebpageMessage("青果摄像机---"+camName+" "+camDetail, camDetail,
                        ImageUtil.decodeSampledBitmapFromBitmap(camBitmap, 100, 80, 45), host+"/live/public/channel?id="+deviceId, true);
                break;
            case QQ_FRIEND:
                Map<String,String> qqEventValues = new HashMap<>();
                qqEventValues.put("ifOwner", TrackInfo.getIfOwner());
                qqEventValues.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareQQ",
                            "publicShare", qqEventValues);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareQQ1",
                            "live", qqEventValues);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFQQStepNext",
                            "live", qqEventValues);
                }
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(false));
                }
                // QQ receives bitmapUrl rather than a bitmap, so this case does not read
                // camBitmap.
                ShareManager.getInstance().sendQQFriendMessage(context, "青果摄像机---"+camName, camDetail, bitmapUrl, host+"/live/public/channel?id="+deviceId);
                break;
            case LINK:
                Map<String,String> linkEventValues = new HashMap<>();
                linkEventValues.put("ifOwner", TrackInfo.getIfOwner());
                linkEventValues.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareLink",
                            "publicShare", linkEventValues);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("clickShareLink1",
                            "live", linkEventValues);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFQQStepNext",
                            "live", linkEventValues);
                }
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    // LINK posts true rather than false, matching CANCEL, since the copy completes
                    // within this call.
                    EventBus.getDefault().post(new CameraSenersEvent(true));
                }
                // The same channel URL that the other shares send is copied as plain text with
                // label "text", and a toast confirms the copy.
                ClipData clipData = ClipData.newPlainText("text", host + "/live/public/channel?id=" + deviceId);
                clip.setPrimaryClip(clipData);
                ToastUtil.showToast(context, "已复制到剪切板");
                break;
            case QRCODE:
                Map<String,String> qrCodeEventValues = new HashMap<>();
                qrCodeEventValues.put("ifOwner", TrackInfo.getIfOwner());
                qrCodeEventValues.put("deviceId", deviceId);
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("shareFriendsSave2DcodeStepNext",
                            "publicShare", qrCodeEventValues);
                } else if ((context.getClass().getName() == LiveSettingActivity.class.getName())){
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("click2Dcode1",
                            "live", qrCodeEventValues);
                } else {
                    ((BaseActivity) context).trackEventWithOpenIDAndTime("sFQQStepNext",
                            "live", qrCodeEventValues);
                }
                // No CameraSenersEvent is posted for QRCODE; the dialog gets the activity and
                // qrcodeUrl before show, which adds it under tag "share".
                PublicShareCamQrCodeDialog dialog = new PublicShareCamQrCodeDialog();
                dialog.setmContext(context);
                dialog.setQrCodeUrl(qrcodeUrl);
                    dialog.show((FragmentActivity) context, "share");
                break;
            case CANCEL:
                // CANCEL logs no tracking event; it only posts true for a PublicCameraActivity
                // caller.
                if ((context.getClass().getName() == PublicCameraActivity.class.getName())) {
                    EventBus.getDefault().post(new CameraSenersEvent(true));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the bitmap's size in bytes using the most precise call the running API level offers;
     * bitmap must not be null.
     */
    public static int getBitmapSize(Bitmap bitmap){
        // From KitKat the allocation size covers the whole pixel buffer, which can exceed the
        // current pixel data when a bitmap reuses a larger allocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return bitmap.getAllocationByteCount();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Before Honeycomb MR1, row bytes times height gives the pixel data size; a 160x90
        // ARGB_8888 bitmap has 640 row bytes, so 640 * 90 = 57600.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Recycling frees the pixel memory, and nulling the field keeps a second call from recycling
     * it again; camBitmap must be set again before another share that builds a thumbnail from it.
     */
    public static void clear() {
        if (camBitmap != null) {
            camBitmap.recycle();
            camBitmap = null;
        }
    }
}
