/*
 * Sends share requests from the app to Weixin, Yixin, Sina Weibo and QQ through their SDKs, first
 * checking arguments and client availability and reporting any problem as a toast. A single lazily
 * created ShareManager holds one API handle per client. The QQ handle is built in the constructor,
 * while the Weixin, Yixin and Weibo handles exist only after registerToWeixin, registerToYixin and
 * registerToSince, so each of those must run before the matching send methods. Weibo shares are
 * packed into a Bundle and handed to SinaWeiboShareActivity. Weixin and Yixin shares are built as
 * request objects stamped with a time-based transaction id, and QQ shares are posted to the main
 * thread with one shared result listener.
 */
package com.netease.camera.ThirdPartyShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 第三方分享管理类
 */
public class ShareManager {

    // --------------------微信相关--------------------//
    private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    /**
     * Null until registerToWeixin runs; checkWeixinAvailable turns a null handle into an error
     * toast, so the Weixin send methods return early instead of dereferencing it.
     */
    private IWXAPI mWeixinAPI;
    // --------------------微信相关-end-----------------//

    // --------------------易信相关--------------------//
    private static final String YIXIN_APPID = "YOUR_YIXIN_APP_ID";
    /**
     * Assigned only by registerToYixin, and every Yixin send calls it without a null check, so
     * registration must come first.
     */
    private IYXAPI mYixinApi;
    // --------------------易信相关-end-----------------//

    // --------------------新浪微博-------------------//
    private static final String SINA_APPID = "YOUR_SINA_APP_KEY";
    /**
     * Assigned only by registerToSince; sendSinaWeiboMessage dereferences it directly, so
     * registration must come first.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    // --------------------新浪微博-end----------------//

    // --------------------腾讯QQ相关-------------------//
    private static final String QQ_ID = "YOUR_QQ_APP_ID";
    /**
     * Created once in the constructor, so the QQ methods need no separate registration call.
     */
    private Tencent mTencentApi;
    /**
     * One listener shared by every QQ share and exposed through getmQQUiListener; each outcome,
     * whether cancel, success or error, ends as a toast on the application context.
     */
    private IUiListener mQQUiListener = new IUiListener() {

        @Override
        public void onCancel() {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_cancel);
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_success);
        }

        @Override
        public void onError(UiError error) {
            // Prefers the SDK's own error text; a null or empty message falls back to the generic
            // failure string.
            if (error.errorMessage != null && !error.errorMessage.equals("")) {
                ToastUtil.showToast(CamApplication.Instance(), error.errorMessage);
            } else {
                ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_failed);
            }
        }
    };
    // --------------------腾讯QQ相关-end--------------//

    private static ShareManager manager;
    /**
     * Private, so instances come only from getInstance.
     */
    private ShareManager() {
        mTencentApi = Tencent.createInstance(QQ_ID, CamApplication.Instance());
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call, so
     * all callers share the API handles and the QQ listener.
     */
    public static ShareManager getInstance() {
        if (manager == null) {
            manager = new ShareManager();
        }
        return manager;
    }

    /************************************************
     * 新浪微博相关接口
     ************************************************/

    /**
     * 微博注册
     */
    public void registerToSince() {
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(CamApplication.Instance(), SINA_APPID);

        // 注册第三方应用
        mWeiboShareAPI.registerApp();
    }

    /**
     * 发送新浪微博消息
     *
     * @param activity
     * @param text      文本，可为空，但不能与图片同时为空
     * @param thumbData 图片，可为空，但不能与文本同时为空
     */
    public void sendSinaWeiboMessage(Activity activity, String text, Bitmap thumbData) {
        // The installed-client check comes first, so a missing client is reported even when the
        // arguments are also bad.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {// 检测手机是否安装新浪微博
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_sine_client_not_install);
        } else if (text == null && thumbData == null) {// 检查参数完整性
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
        } else {
            // Only the non-null parts are added, so the extras carry textObject, imageObject or
            // both for SinaWeiboShareActivity.
            Intent intent = new Intent(activity, SinaWeiboShareActivity.class);
            Bundle bundle = new Bundle();

            if (text != null) {
                bundle.putParcelable("textObject", getSinaWBTextObj(text));
            }
            if (thumbData != null) {
                bundle.putParcelable("imageObject", getSinaWBImageObj(thumbData));
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Deprecated
    /**
     * 发送新浪微博带图片链接消息
     *
     * @param activity
     * @param title
     * @param description
     * @param thumbData
     * @param webPageUrl
     */
    public static void sendSinaWeiboWebMessage(Activity activity, String title, String description, Bitmap thumbData,
            String webPageUrl) {
        // Unlike the text share, every argument is required here, and no installed-client check is
        // made; being static, it never touches mWeiboShareAPI.
        if (title == null || description == null || thumbData == null || webPageUrl == null) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
        } else {
            Intent intent = new Intent(activity, SinaWeiboShareActivity.class);
            Bundle bundle = new Bundle();
            WebpageObject object = getSinaWBWebpageObj(title, description, thumbData, webPageUrl);
            if (object != null) {
                bundle.putParcelable("webPageObject", object);
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /************************************************
     * 微信相关接口
     ************************************************/
    /**
     * 微信注册
     */
    public void registerToWeixin() {
        // Must run before any Weixin send, because checkWeixinAvailable rejects a null handle.
        mWeixinAPI = WXAPIFactory.createWXAPI(CamApplication.Instance(), WEIXIN_APPID, true);
        mWeixinAPI.registerApp(WEIXIN_APPID);
    }

    @Deprecated
    /**
     * 微信文本消息
     *
     * @param content     文本
     * @param toFriendQuan 是否朋友圈
     */
    public void sendWeixinTextMessage(String content, boolean toFriendQuan) {
        // The helper has already shown the reason as a toast, so this simply returns.
        if (!checkWeixinAvailable(toFriendQuan)) {
            return;
        }

        // 初始化一个 WXTextObject 对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same content fills both the text object and the message description.
        msg.description = content;

        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildWeixinTransaction("text"); // transaction 字段用于唯一标识一个请求
        req.message = msg;
        // True targets the timeline scene; false sends to a single chat session.
        req.scene = toFriendQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用 api 接口发送数据到微信
        mWeixinAPI.sendReq(req);
    }

    @Deprecated
    /**
     * 微信图片消息
     *
     * @param bgThumb     图片
     * @param scale
     * @param thumbSize
     * @param toFriendQuan 是否朋友圈
     */
    public void sendWeixinImageMessage(Bitmap bgThumb, int scale, int thumbSize, boolean toFriendQuan) {
        if (!checkWeixinAvailable(toFriendQuan)) {
            return;
        }

        // The full bitmap becomes the message image, while a reduced copy made below becomes the
        // thumbnail.
        WXImageObject imgObj = new WXImageObject(bgThumb);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Both the image object and this thumbnail are built from bgThumb before it is recycled on
        // the next line, so the caller must not draw or reuse bgThumb after this method returns.
        Bitmap thumbBmp = ImageUtil.decodeSampledBitmapFromBitmap(bgThumb, 100, thumbSize, scale);
        bgThumb.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildWeixinTransaction("img");
        req.message = msg;
        req.scene = toFriendQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWeixinAPI.sendReq(req);
    }

    /**
     * 发送微信带图片链接消息
     *
     * @param title        标题
     * @param description
     * @param thumbData
     * @param webpageUrl
     * @param toFriendQuan 是否朋友圈
     */
    public void sendWeixinWebpageMessage(String title, String description, Bitmap thumbData, String webpageUrl,
            boolean toFriendQuan) {
        if (!checkWeixinAvailable(toFriendQuan)) {
            return;
        }

        // A URL is required together with at least one of title, description or thumbnail; for
        // example, a URL with only a thumbnail passes, but a URL alone fails.
        if (webpageUrl == null || (title == null && description == null && thumbData == null)) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Without a thumbnail, the message goes out with only its title and description.
        if (thumbData != null) {
            // 设置缩略图
            msg.thumbData = Util.bmpToByteArray(thumbData, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildWeixinTransaction("webpage");
        req.message = msg;
        req.scene = toFriendQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWeixinAPI.sendReq(req);
    }


    /************************************************
     * 易信相关接口
     ************************************************/

    /**
     * 易信注册
     */
    public void registerToYixin() {
        // The handle that all Yixin sends use; they call it without a null check, so this must run
        // first.
        mYixinApi = YXAPIFactory.createYXAPI(CamApplication.Instance(), YIXIN_APPID);
        mYixinApi.registerApp();
    }

    @Deprecated
    /**
     * 发送易信文本消息
     *
     * @param content 文本
     */
    public void sendYixinTextMessage(String content, boolean toFriendQuan) {
        // Yixin sends check only that the client is installed; there is no version gate like the
        // one Weixin timeline shares get.
        if (!mYixinApi.isYXAppInstalled()) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_yixin_client_not_install);
            return;
        }

        // 初始化一个 YXTextMessageData 对象
        YXTextMessageData textObj = new YXTextMessageData();
        textObj.text = content;

        // 用 YXTextMessageData 对象初始化一个 YXMessage 对象
        YXMessage msg = new YXMessage();
        msg.messageData = textObj;
        msg.description = content;

        // 构造一个 Req
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = buildYixinTransaction("text"); // transaction 字段用于唯一标识一个请求
        req.message = msg;
        // Mirrors the Weixin scene choice as a plain int: 1 when toFriendQuan is true, otherwise
        // 0.
        req.scene = toFriendQuan ? 1 : 0;
        mYixinApi.sendRequest(req);
    }

    @Deprecated
    /**
     * 发送易信图片消息
     *
     * @param bgThumb   图片
     * @param thumbSize 缩略图大小
     */
    public void sendYixinImageMessage(Bitmap bgThumb, int thumbSize, boolean toFriendQuan) {
        if (!mYixinApi.isYXAppInstalled()) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_yixin_client_not_install);
            return;
        }

        // The full bitmap becomes the message data; the thumbnail below is a separate scaled copy.
        YXImageMessageData imgObj = new YXImageMessageData(bgThumb);

        YXMessage msg = new YXMessage();
        msg.messageData = imgObj;

        // The thumbnail is a square of thumbSize by thumbSize, stretched when the source is not
        // square; for example, thumbSize 150 turns a 640x480 bitmap into 150x150.
        Bitmap bmp = Bitmap.createScaledBitmap(bgThumb, thumbSize, thumbSize, true);
        // Recycled only after both the message data and the thumbnail were taken from it; the
        // caller must not use bgThumb afterwards.
        bgThumb.recycle();
        msg.thumbData = im.yixin.sdk.util.BitmapUtil.bmpToByteArray(bmp, true);

        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = buildYixinTransaction("img");
        req.message = msg;
        req.scene = toFriendQuan ? 1 : 0;
        mYixinApi.sendRequest(req);
    }

    /**
     * 发送易信带图片链接消息
     *
     * @param title         标题
     * @param description
     * @param thumbData
     * @param webPageUrl
     * @param toFriendQuan  是否朋友圈
     */
    public void sendYixinWebpageMessage(String title, String description, Bitmap thumbData, String webPageUrl,
            boolean toFriendQuan) {
        if (!mYixinApi.isYXAppInstalled()) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_yixin_client_not_install);
            return;
        }

        // Same rule as the Weixin web share: a URL plus at least one of title, description or
        // thumbnail.
        if (webPageUrl == null || (title == null && description == null && thumbData == null)) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
            return;
        }

        YXWebPageMessageData webpage = new YXWebPageMessageData();
        webpage.webPageUrl = webPageUrl;
        YXMessage msg = new YXMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumbData != null) {
            // 设置缩略图
            msg.thumbData = im.yixin.sdk.util.BitmapUtil.bmpToByteArray(thumbData, true);
        }

        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = buildYixinTransaction("webpage");
        req.message = msg;
        req.scene = toFriendQuan ? 1 : 0;
        mYixinApi.sendRequest(req);
    }

    /************************************************
     * 腾讯QQ相关接口
     ************************************************/

    public Tencent getmTencentApi() {
        // Exposes the same QQ instance the shares use, so code outside this class works with that
        // one object.
        return mTencentApi;
    }

    public IUiListener getmQQUiListener() {
        return mQQUiListener;
    }

    /**
     * 分享到QQ好友
     *
     * @param title
     * @param summary
     * @param imageUrl
     * @param targetUrl
     */
    public void sendQQFriendMessage(final Activity activity, String title, String summary, String imageUrl, String targetUrl) {

        // Only title and targetUrl are required; a null summary or imageUrl is put into the bundle
        // as null.
        if (title == null || targetUrl == null) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("targetUrl", targetUrl);

        // 在主线程执行分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mTencentApi.shareToQQ(activity, bundle, mQQUiListener);
            }
        });
    }

    @Deprecated
    /**
     * 分享图片到QQ好友
     *
     * @param imageLocalUrl
     */
    public void sendQQFriendImageMessage(final Activity activity, String imageLocalUrl) {

        // The image share needs only a local path, and no title or URL.
        if (imageLocalUrl == null) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", imageLocalUrl);

        // 在主线程执行分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mTencentApi.shareToQQ(activity, bundle, mQQUiListener);
            }
        });
    }

    /**
     * 分享网页到QQ空间
     *
     * @param title         标题
     * @param summary
     * @param targetUrl        跳转的页面
     * @param imageUrls
     */
    public void sendQQZoneMessage(final Activity activity, String title, String summary, String targetUrl,
            ArrayList<String> imageUrls) {

        if (title == null || targetUrl == null) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_error_params);
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        // Unlike the QQ friend share, a null summary becomes an empty string and null imageUrls
        // becomes an empty list, so both keys are always set.
        if (summary != null) {
            bundle.putString("summary", summary);
        } else {
            bundle.putString("summary", "");
        }
        bundle.putString("targetUrl", targetUrl);
        if (imageUrls != null) {
            bundle.putStringArrayList("imageUrl", imageUrls);
        } else {
            bundle.putStringArrayList("imageUrl", new ArrayList<String>());
        }

        // 在主线程执行分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Calls shareToQzone instead of shareToQQ, with the same shared listener reporting
                // the result.
                mTencentApi.shareToQzone(activity, bundle, mQQUiListener);
            }
        });

    }

    /************************************************
     * help
     ************************************************/
    private static TextObject getSinaWBTextObj(String content) {
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }

    private static ImageObject getSinaWBImageObj(Bitmap thumbData) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumbData);
        return imageObject;
    }

    /**
     * Builds the Weibo web card: a fresh GUID identifies each object, and defaultText is the same
     * fixed string on every call.
     */
    private static WebpageObject getSinaWBWebpageObj(String title, String description, Bitmap thumbData,
            String webpageUrl) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        mediaObject.setThumbImage(thumbData);
        mediaObject.actionUrl = webpageUrl;
        mediaObject.defaultText = "WebPage 默认文案";

        return mediaObject;
    }

    /**
     * Three gates in order: the handle is registered, the client is installed, and for timeline
     * shares only, the client's API level is high enough. The first gate that fails shows its
     * toast and returns false.
     */
    private boolean checkWeixinAvailable(boolean sendToFriendQuan) {
        if (mWeixinAPI == null) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.public_camera_errordata);
            return false;
        }

        // 检测手机是否安装微信
        if (!mWeixinAPI.isWXAppInstalled()) {
            ToastUtil.showToast(CamApplication.Instance(), R.string.share_weixin_client_not_install);
            return false;
        }

        if (sendToFriendQuan) {
            // 检测微信版本是否支持
            int wxSdkVersion = mWeixinAPI.getWXAppSupportAPI();
            // Session shares skip this check, so an older client can still receive them.
            if (wxSdkVersion < 0x21020001) {
                ToastUtil.showToast(CamApplication.Instance(), R.string.share_weixin_client_version_too_low);
                return false;
            }
        }
        return true;
    }

    /**
     * 构造一个用于请求的唯一标识
     */
    private String buildWeixinTransaction(String type) {
        // The id is the type prefix followed by the current millisecond count; for example, type
        // "img" at 1234 ms gives "img1234", and a null type gives just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Same scheme as buildWeixinTransaction, used for the Yixin requests.
     */
    private String buildYixinTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
