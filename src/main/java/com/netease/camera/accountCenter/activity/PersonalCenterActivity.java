/*
 * Runs the personal center screen: it shows the account loaded from the server, the cached and
 * blurred avatar, and a red point on system settings, and it opens the screens for editing the
 * account. `userName` and `areaCode` are read from the session first, then used to build the login
 * name and every request. `userInfo` stays null until the request started in `onCreate` succeeds,
 * so each handler that reads it checks for null first. An avatar change goes through camera or
 * gallery (request 100 or 101), then `cropPicture` (106), then `scheduleUploadHeadPortrait`, which
 * reads the bitmap that `CropPicActivity` leaves in its static `croppedBitmap`. Red point updates
 * come from `RedPointManager` through the registered listener until `onDestroy` unregisters it.
 */
package com.netease.camera.accountCenter.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.action.PersonalCenterAction;
import com.netease.camera.accountCenter.datainfo.UserInfo;
import com.netease.camera.accountCenter.dialog.ModifyHeadPortraitDialog;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.accountCenter.view.KeyValueItem;
import com.netease.camera.accountCenter.view.PersonalCenterOliveCamIdItem;
import com.netease.camera.accountCenter.view.PersonalCenterRedPointItem;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.util.FastBlurUtil;
import com.netease.camera.global.util.FileUtil;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.RoundImageView;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordProcessor;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.messages.activity.MessageActivity;
import com.netease.camera.redPoint.manager.RedPointManager;
import com.netease.camera.systemSetting.activity.AboutOlivecamActivity;
import com.netease.camera.systemSetting.activity.SystemSettingActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the `RedPointManager` listener, so the settings red point follows version data that
 * arrives after the screen opens.
 */
public class PersonalCenterActivity extends BaseActivity implements RedPointManager.RedPointDataChangedListener {

    private RoundImageView headPortraitView;
    private ImageView blurHeadPortraitView;
    private PersonalCenterRedPointItem messageItem;
    private PersonalCenterOliveCamIdItem oliveCamIdItem;
    private KeyValueItem nickNameItem;
    private KeyValueItem loginNameItem;
    private KeyValueItem modifyPasswordItem;
    private PersonalCenterRedPointItem systemSettingItem;
    private PersonalCenterRedPointItem buyItem;
    private PersonalCenterRedPointItem aboutItem;
    private Button logoutButton;
    private ImageView leftButton;
    private TextView backTextView;

    /**
     * File path of the photo the camera app is told to write. It is set in `takePhoto`, read when
     * result 100 arrives, and deleted after the crop result 106.
     */
    private String imageStorePath;

    /**
     * Sends every server request of this screen: user info, avatar download and upload, and
     * logout. It is cancelled in `onDestroy`.
     */
    private PersonalCenterAction action;

    /**
     * Server copy of the account. It is null until `requestUserInfo` succeeds or if that request
     * fails, and edits made on the child screens are written back into it.
     */
    private UserInfo userInfo;

    /**
     * Account key taken from the session in `onCreate`. It goes with every request and every
     * avatar cache lookup.
     */
    private String userName;
    /**
     * Null when the account has no area code. `initViews` then shows `userName` without a prefix.
     */
    private String areaCode;

    /**
     * Starts this screen from any `Context` with no extras, because everything it needs is read
     * from the session.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_personalcenter);

        mToolbar.setVisibility(View.GONE);
        findViewById(R.id.toolbar_bottomline).setVisibility(View.GONE);
        setTitle(R.string.personalcenter_tittle);

        userName = GlobalSessionManager.getInstance().getUserName();
        areaCode = GlobalSessionManager.getInstance().getAreaCode();

        // `userName` and `areaCode` must already be set here, because `initViews` builds the login
        // name text from them.
        initViews();
        initListeners();
        // `action` has to exist before the user info request on the next lines, which goes through
        // it. The cached avatar is shown at once and replaced later if `syncHeadPortrait` finds a
        // newer image on the server.
        action = new PersonalCenterAction();

        // 请求User Info
        requestUserInfo(userName, areaCode);
        // 读取缓存的头像图片
        loadCachedHeadPortrait();

        // 注册红点数据变化侦听器
        RedPointManager.getInstance().registerListener(this);
        // The listener is registered before any request is made, so a reply to
        // `requestRedPointInfo` reaches `onRedPointDataChanged`. If the data was already fetched,
        // the stored new and old data are applied directly instead.
        if (! RedPointManager.getInstance().hasGetRedPointInfoFromNet()) {
            RedPointManager.getInstance().requestRedPointInfo();
        } else {
            updateSystemSettingRedPoint(
                    RedPointManager.getInstance().getNewData(),
                    RedPointManager.getInstance().getOldData());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run long enough for this activity to be recreated. Keeping the
        // capture path lets result 100 still find the photo file.
        outState.putString("cameraImageStorePath", imageStorePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture path saved above before `onActivityResult` needs it.
        imageStorePath = savedInstanceState.getString("cameraImageStorePath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than `RESULT_OK` are ignored, so a cancelled camera, gallery, crop or edit
        // screen changes nothing.
        if (resultCode == RESULT_OK) {
            // 根据requestCode判断哪一个Activity返回
            switch (requestCode) {
                // The camera wrote its photo to `imageStorePath` because `takePhoto` passed that
                // path as `EXTRA_OUTPUT`. The returned intent is not read; the photo goes to the
                // crop screen with source code 103.
                case CAMERA_REQUEST_CODE: // 拍照获取的结果路径
                {
                    cropPicture(imageStorePath, 103);
                }
                break;
                // The gallery returns a content URI, which `getFilePathFromUri` turns into a file
                // path for the crop screen (source code 104). If that path is null or not an
                // existing file, `cropPicture` does nothing.
                case PICTURE_REQUEST_CODE: // 本地选择的图片的URI
                {
                    // 裁切图片
                    cropPicture(getFilePathFromUri(this, data.getData()), 104);
                }
                break;
                // Result of the mail verification screen. The account is fetched again so the
                // verification style of the login name is refreshed.
                case 102: // 邮箱验证
                {
                    // 重新请求User Info
                    requestUserInfo(userName, areaCode);
                }
                break;
                case 105: // 用户昵称更新
                {
                    // 先更新UI
                    String newNickName = (String) data.getExtras().get(
                            "NEW_NICK_NAME");
                    // The shown nickname is always replaced, but `userInfo` is updated only for a
                    // non-empty name and only once it has loaded. With `userInfo` still null, the
                    // next load brings the name from the server.
                    nickNameItem.setRightText(newNickName);
                    // 再更新本地缓存
                    if (newNickName != null && !newNickName.equals("") && userInfo != null) {
                        userInfo.getResult().setNickName(newNickName);
                    }
                }
                break;
                // The crop screen finished. The upload reads the cropped bitmap from
                // `CropPicActivity`, and the camera photo file is then deleted because only the
                // crop is needed.
                case 106: // 图片裁切，并更新到服务器上
                {
                    // 更新头像
                    scheduleUploadHeadPortrait(userName, areaCode);
                    // 删除原图片缓存
                    FileUtil.deleteFile(imageStorePath);
                }
                break;
                case 107: // 神签ID修改完成
                {
                    // 更新界面显示
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("changeID", "Personal", params);

                    // The new id is written into `userInfo`, and `bindOliveId` runs again, so the
                    // arrow and text color are recomputed from the new value.
                    String oliveCamId = data.getStringExtra("NEW_OLIVE_CAM_ID");
                    // userInfo may still be null here if this activity was recreated and user info
                    // has not reloaded yet; the reload started in onCreate then refreshes the view.
                    if (userInfo != null) {
                        userInfo.getResult().setOliveId(oliveCamId);
                        bindOliveId(userInfo);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends an exit tracking event, stops red point callbacks, releases the blurred image and
     * cancels this screen's requests through `action`.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("exitPersonal", "Personal", params);

        RedPointManager.getInstance().unRegisterListener(this);
        ImageUtil.releaseImageViewResouce(blurHeadPortraitView);
        System.gc();
        this.action.cancel();
    }

    //初始化View
    private void initViews() {
        //头像相关操作
        headPortraitView = (RoundImageView) findViewById(R.id.personalcenter_headportrait_imageview);
        blurHeadPortraitView = (ImageView) findViewById(R.id.personalcenter_headportraitblur_imageview);

        //顶部条目
        messageItem = (PersonalCenterRedPointItem) findViewById(R.id.personalcenter_message_redPointItem);

        //用户信息相关操作
        oliveCamIdItem = (PersonalCenterOliveCamIdItem) findViewById(R.id.personalcenter_olivecamId_Item);
        nickNameItem = (KeyValueItem) findViewById(R.id.personalcenter_nickname_keyvalueitem);
        loginNameItem = (KeyValueItem) findViewById(R.id.personalcenter_loginname_keyvalueitem);
        modifyPasswordItem = (KeyValueItem) findViewById(R.id.personalcenter_modifypwd_keyvalueitem);

        //第一项，系统设置
        systemSettingItem = (PersonalCenterRedPointItem) findViewById(R.id.personalcenter_systemsetting_redPointitem);

        //第二项，购买连接
        buyItem = (PersonalCenterRedPointItem) findViewById(R.id.personalcenter_buyItem);
        //第三项，关于
        aboutItem = (PersonalCenterRedPointItem) findViewById(R.id.personalcenter_about);
        //底部条目
        logoutButton = (Button) findViewById(R.id.personalcenter_logout_button);
        leftButton = (ImageView) findViewById(R.id.personalcenter_left_btn);
        backTextView = (TextView) findViewById(R.id.personalcenter_back_textview);

        // Example: area code "86" and user name "123" show as "+86 123". A null area code shows
        // the user name unchanged.
        String loginName = userName;
        if (areaCode != null) {
            loginName = "+" + areaCode + " " + userName;
        }
        loginNameItem.setRightText(loginName);

        // The arrow stays hidden until `bindOliveId` decides whether the id can be edited.
        oliveCamIdItem.setShowRightArrow(false);
    }

    //初始化事件侦听器
    private void initListeners() {
        // 设置修改头像监听（修改头像主要完成两个操作：
        // 1.选择本机图片（相册或者拍照），保存到缓存路径中。
        // 2.通过网络接口上传到服务器，并更新本地用户Info。
        headPortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyHeadPortraitDialog();
            }
        });

        // 设置消息的监听
        messageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageActivity();
            }
        });

        // 设置神签ID的监听
        oliveCamIdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openModifyOliveCamId();
            }
        });

        // 设置昵称的监听
        nickNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyNickName();
            }
        });

        // 设置邮箱验证的监听
        loginNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMailVerification();
            }
        });

        // 设置修改密码的监听
        modifyPasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyPassword();
            }
        });

        // 打开系统设置的监听
        systemSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemSetting();
            }
        });

        // 购买相机
        buyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyCamera();
            }
        });

        // 关于
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });

        // 退出账号监听
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // 左上角返回事件的监听
        leftButton.setOnClickListener(new View.OnClickListener() {
            // Both the top-left image and the back text only close this screen.
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 中间返回事件的监听
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //刷新用户的界面显示
    private void refreshUserViews() {
        // Called only after a successful user info load. It does nothing when `userInfo` is null.
        if (userInfo != null) {
            bindOliveId(userInfo);
            updateLoginNameStyle(userInfo);

            // 显示昵称
            if (userInfo.getResult().getNickName() != null) {
                // A null server nickname falls back to the default nickname string. An empty one
                // is shown as empty.
                nickNameItem.setRightText(userInfo.getResult().getNickName());
            } else {
                nickNameItem.setRightText(getResources().getString(R.string.
                        personalcenter_default_nickname));
            }

            // 根据条件去获取网络图片
            syncHeadPortrait(userInfo);
        }
    }

    //绑定Olive Id显示
    private void bindOliveId(UserInfo info) {
        // The id counts as editable only when it equals the uid. `openModifyOliveCamId` uses the
        // same test, so the arrow appears exactly when tapping the row opens the editor.
        String oliveCamId = info.getResult().getOliveId();
        String uid = info.getResult().getUid();
        oliveCamIdItem.setOliveIdName(oliveCamId);
        //可点击箭头
        if (oliveCamId != null && oliveCamId.equals(uid)) {
            // Editable id: the arrow is shown and the text is dark.
            oliveCamIdItem.setShowRightArrow(true);
            oliveCamIdItem.setOliveIdNameColor(getResources().getColor(R.color.color_353535));
        } else {
            oliveCamIdItem.setShowRightArrow(false);
            oliveCamIdItem.setOliveIdNameColor(getResources().getColor(R.color.colorLightGray));
        }
    }

    //根据用户信息更新邮箱样式
    private void updateLoginNameStyle(UserInfo info) {
        // 邮箱地址样式，根据激活状态显示：
        // 若未激活，则本地用户名后渲染红色激活信息；
        // 若已激活，默认显示本地用户名后去掉激活信息。
        if (info.getResult().getIsUserd() == 1) {
            // A value of 1 gives red text plus the right and alert images. The same value 1 is the
            // only case in which `openMailVerification` opens the verification screen.
            loginNameItem.setIsShowRightImage(true);
            loginNameItem.setRightTextColor(R.color.color_ec5a58);
            loginNameItem.setIsShowRightAlertImage(true);
        } else {
            loginNameItem.setIsShowRightImage(false);
            loginNameItem.setRightTextColor(R.color.color_999999);
            loginNameItem.setIsShowRightAlertImage(false);
        }
    }

    //加载头像
    private void loadCachedHeadPortrait() {
        // 获取缓存中保存的图片URL
        UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance()
                .findByAccount(userName, areaCode);
        // The cached bitmap is shown only when the cache also records the URL it came from. That
        // URL is what `syncHeadPortrait` later compares with the server URL.
        if (userInfo != null && userInfo.getImageNetUrl() != null) {
            // 获取缓存中保存的图片Bitmap（切记，可能为空）
            final Bitmap bitmap = UserCenterInfoManager.getInstance().getUserImage(userName, areaCode);
            if (bitmap != null) {
                // 渲染缓存的清晰头像（注意：必须在主线程执行）
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Draws the cached avatar through `runOnUiThread`, because
                        // `showHeadPortrait` touches views.
                        showHeadPortrait(bitmap);
                    }
                });
            }
        }
    }

    //同步头像
    private void syncHeadPortrait(UserInfo info) {
        // Decides between keeping the cached avatar, downloading the server one, or dropping the
        // cache when the server has no avatar URL.
        if (info != null) {
            UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance().findByAccount(userName, areaCode);
            String imageCacheUrl = null;

            //缓存头像路径
            if (userInfo != null) {
                imageCacheUrl = userInfo.getImageNetUrl();
            }
            //服务器上获得的头像路径
            String picUrl = info.getResult().getHeaderPicUrl();

            if (picUrl != null && !picUrl.equals("")) {
                // With no cached URL, nothing can be compared, so the server image is always
                // downloaded.
                if (imageCacheUrl != null) { //获得picUrl和imageCacheUrl
                    // 对比图片名称来判断是否需要更新图片
                    String cacheImageName = extractNameWithSuffix(imageCacheUrl, "jpg");
                    String updateImageName = extractNameWithSuffix(picUrl, "jpg");
                    // Only file names ending in "jpg" are compared. Example: a cached URL ending
                    // in /u/abc.jpg and a server URL ending in /v/abc.jpg both give "abc.jpg", so
                    // no download happens if the bitmap is also cached. A name without "jpg" gives
                    // null, and that image is downloaded again.
                    if (cacheImageName != null && updateImageName != null &&
                            cacheImageName.equals(updateImageName) && UserCenterInfoManager.getInstance().
                            hasUserImage(userName, areaCode)) {
                        // 则图片名称一致，而且图片Bitmap在缓存不为空
                        return;
                    }
                }
                // 下载服务器上的图片
                downloadHeadPortrait(picUrl);

            } else {
                // The server has no avatar URL, so a locally cached image is removed.
                if (UserCenterInfoManager.getInstance().hasUserImage(userName, areaCode)) {
                    UserCenterInfoManager.getInstance().deleteUserImage(userName, areaCode);
                }
            }
        }
    }

    // 字符串匹配（正则表达式），取出第一个带着后缀suffix的字符串名称
    private String extractNameWithSuffix(String srcString, String suffix) {
        String imageName = null;
        // Finds the first run of word characters or hyphens followed by any one character and then
        // the suffix, using `Matcher.find`. Example: a URL ending in /u/abc-12.jpg gives
        // "abc-12.jpg". Returns null when nothing matches.
        String regEx = "[\\w-]*." + suffix;
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(srcString);
        if (matcher.find()) {
            imageName = matcher.group();
        }
        return imageName;
    }

    //渲染头像以及模糊头像
    private void showHeadPortrait(final Bitmap bitmap) {
        // A null bitmap leaves both image views unchanged.
        if (bitmap != null) {
            headPortraitView.setImageBitmap(bitmap);
            // 这里需要重新获取imageview的高度和宽度，因此监听它的预绘制事件
            blurHeadPortraitView.getViewTreeObserver().
                    addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public boolean onPreDraw() {
                                    // 移除侦听器
                                    blurHeadPortraitView.getViewTreeObserver().removeOnPreDrawListener(this);

                                    // The blur is sized to `blurHeadPortraitView`, so it runs in
                                    // the pre-draw callback, once the view has been measured. The
                                    // listener removes itself first, so the blur is computed once
                                    // per call. Returning true lets that frame draw.
                                    BitmapDrawable blurDrawable =
                                            FastBlurUtil.blur(PersonalCenterActivity.this, bitmap,
                                                    blurHeadPortraitView, 10.0f, false);

                                    // When the blur helper returns null, the earlier blurred image
                                    // stays in place.
                                    if (blurDrawable != null) {
                                        blurHeadPortraitView.setImageDrawable(blurDrawable);
                                    }
                                    // 每次一定要返回true
                                    return true;
                                }
                            });
        }
    }

    // 显示修改头像选择对话框
    private void showModifyHeadPortraitDialog() {
        ModifyHeadPortraitDialog mHeadPortraitDialog = new ModifyHeadPortraitDialog();
        mHeadPortraitDialog.setChoiceListener(new ModifyHeadPortraitDialog.OnSourceSelectedListener() {

            @Override
            public void onCameraClick() {
                //校验相机使用权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Status 1 opens the camera, -1 shows a notice dialog, and 0 asks for the
                    // permission with request code 1. `onRequestPermissionsResult` matches that
                    // code and opens the camera once the permission is granted.
                    switch (PermissionUtil.getCameraPermissionStatus()) {
                        case 1: {
                            takePhoto();
                        }
                        break;
                        case -1: {
                            final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                            mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_camera_authority,
                                    R.string.dialog_confim,
                                    new NormalAlertDialog.OnNormalAlertListener() {

                                        @Override
                                        public void onNormalAlertComplete() {
                                            mNormalAlertDialog.dismiss();
                                        }

                                    });
                            mNormalAlertDialog.show(PersonalCenterActivity.this, "CameraPermissionRequest");
                        }
                        break;
                        case 0: {
                            PermissionUtil.requestAccessCamera(PersonalCenterActivity.this, 1);
                        }
                        break;
                    }
                } else {
                    // Below API level M, permissions are granted at install, so the camera opens
                    // directly.
                    takePhoto();
                }
            }

            @Override
            public void onGalleryClick() {
                //校验磁盘写入权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Below API level M the gallery opens directly. From M on, the write storage
                    // status decides, with the same 1 / -1 / 0 handling as the camera and request
                    // code 2 for the permission request.
                    pickPicture(PICTURE_REQUEST_CODE);
                } else {
                    switch (PermissionUtil.getWriteExternalStoragePermissionStatus()) {
                        case 1: {
                            pickPicture(PICTURE_REQUEST_CODE);
                        }
                        break;
                        case -1: {
                            final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                            mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_write_external_storage_authority,
                                    R.string.dialog_confim,
                                    new NormalAlertDialog.OnNormalAlertListener() {
                                        @Override
                                        public void onNormalAlertComplete() {
                                            mNormalAlertDialog.dismiss();
                                        }
                                    });
                            mNormalAlertDialog.show(PersonalCenterActivity.this, "WriteExternalStoragePermissionRequest");
                        }
                        break;
                        case 0: {
                            PermissionUtil.requestAccessWriteExternalStorage(PersonalCenterActivity.this, 2);
                        }
                        break;
                    }
                }
            }
        });
        mHeadPortraitDialog.show(getFragmentManager(), "ModifyHeadPortraitDialog");
    }

    // 打开消息页面
    private void openMessageActivity() {
        startActivity(new Intent(this, MessageActivity.class));
    }

    // 打开神签ID设置界面
    private void openModifyOliveCamId() {
        // The editor opens only when the loaded id equals the uid. Its result comes back as
        // request 107.
        if (userInfo != null && userInfo.getResult().getOliveId() != null && userInfo.getResult().getOliveId().equals(userInfo.getResult().getUid()))
        // 小神签ID才可以编辑
        {
            Intent intent = new Intent(PersonalCenterActivity.this,
                    ModifyOliveCamIdActivity.class);
            intent.putExtra("OLIVE_CAM_ID",
                    userInfo.getResult().getOliveId());
            intent.putExtra("USER_NAME", userName);
            intent.putExtra("AREA_CODE", areaCode);
            startActivityForResult(intent, 107);
        }
    }

    // 打开昵称设置界面
    private void openModifyNickName() {
        Intent intent = new Intent(PersonalCenterActivity.this,
                ModifyNickNameActivity.class);
        String nickName = null;
        if (userInfo != null) {
            nickName = userInfo.getResult().getNickName();
        }
        // A missing nickname is sent as an empty string, so the editor always receives a non-null
        // extra. The new name returns as request 105.
        intent.putExtra("NICK_NAME", nickName == null ? "" : nickName);
        intent.putExtra("USER_NAME", userName);
        intent.putExtra("AREA_CODE", areaCode);
        startActivityForResult(intent, 105);
    }

    // 打开邮箱激活页面
    private void openMailVerification() {
        if (userInfo != null) {
            // Opens only for the value 1, which `updateLoginNameStyle` also renders with the alert
            // images. Other values and an unloaded `userInfo` make the tap do nothing.
            if (userInfo.getResult().getIsUserd() == 1) {
                Intent intent = new Intent(PersonalCenterActivity.this,
                        MailVerificationActivity.class);
                intent.putExtra("EMAIL_ADDRESS", userName);
                startActivityForResult(intent, 102);
            }
        }
    }

    private void openModifyPassword() {
        // The password row does not edit a password here. It opens a confirm dialog that hands off
        // to `ForgotPasswordProcessor`.
        showYixinChangePasswordDialog();
    }

    // 打开系统设置界面
    private void openSystemSetting() {
        Intent intent = new Intent(PersonalCenterActivity.this,
                SystemSettingActivity.class);
        if (userInfo != null) {
            // The version extra is added only after `userInfo` has loaded, so the settings screen
            // may receive none.
            String newVersion = userInfo.getResult().getAppVersion();
            intent.putExtra("newVersionIntent", newVersion);
        }
        startActivity(intent);
    }


    private void openBuyCamera() {
        Map<String, String> params = new HashMap<>();
        params.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("clickTobuy", "order", params);

        // A loaded buy URL is saved to preferences, so a later visit that fails to load user info
        // can still read it.
        String url = null;
        if (userInfo != null) {
            url = userInfo.getResult().getBuyUrl();
            CommonPrefeHelper.putPersonalCenterBuyUrl(CamApplication.Instance(), url);
        } else {
            url = CommonPrefeHelper.getPersonalCenterBuyUrl(CamApplication.Instance());
        }

        // The stored URL only decides whether the buy page opens. The page shown is the goods link
        // from `SquareLinkManager`.
        if(url != null){
            String link = SquareLinkManager.getInstance().getGoods();
            // With no goods link yet, a toast is shown and a refresh is started, so the user has
            // to tap again after it completes.
            if(link == null){
                ToastUtil.showShortToast(CamApplication.Instance(),CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
                SquareLinkManager.getInstance().refreshDataFromServer();
            }else{
                BuyCameraWebActivity.launchWebActivity(this, link, R.string.home_buycamera_title);
            }

            Log.d("url",url);
        }
    }

    private void openAbout() {
        AboutOlivecamActivity.start(this);
    }

    // 显示确认退出Dialog
    private void showLogoutDialog() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("clickLogOut", "Personal", params);

        final NormalSelectDialog normalSelectDialog = new NormalSelectDialog();
        normalSelectDialog.setNormalSelectDialog(NormalSelectDialog.ID_NONE,
                R.string.personalcenter_logoutaskdialog_tip,
                R.string.personalcenter_logoutaskdialog_confirm_btntxt,
                R.string.personalcenter_logoutaskdialog_cancel_btntxt,
                new NormalSelectDialog.OnNormalSelectListener() {
                    // The server logout is sent only once `userInfo` has loaded. The local session
                    // is always cleared and the login screen started, whether or not that request
                    // is sent.
                    @Override
                    public void OnNormalSelectConfirm() {
                        // 发出向服务器请求退出账号的通知
                        if (userInfo != null)
                            action.requestLogout(userName, areaCode, null);

                        //退出本地缓存登录信息
                        GlobalSessionManager.getInstance().loginOut();
                        //重启主Activity
                        LoginBaseActivity.startLoginActivity(ActivityManager.getInstance().getTopActivity(), false,false,PersonalCenterActivity.this);
                    }

                    @Override
                    public void OnNormalSelectCancel() {

                    }
                }
        );
        normalSelectDialog.show(PersonalCenterActivity.this, "mNormalAlertDialog");
    }

    // 裁切图片（根据图片的路径去裁切图片）
    private void cropPicture(String filePath, int from) {
        // Null, empty or missing paths, and paths that are not regular files, start no crop. The
        // source code 103 or 104 travels as "FROM", and the result always returns as 106.
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                Intent intent = new Intent(PersonalCenterActivity.this, CropPicActivity.class);
                intent.putExtra("IMAGE_PATH", filePath);
                // 传输请求来源的Code给图片裁切页
                intent.putExtra("FROM", from);
                startActivityForResult(intent, 106);
            }
        }
    }

    /**
     * 检查外部存储是否加载。
     */
    public static boolean isExternalStorageMounted() {
        // The camera flow needs mounted external storage, because the photo path is built in the
        // external cache directory.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 拍摄照片的请求码，标识通过拍摄照片获取的图片，用于更新个人头像。
     */
    private static final int CAMERA_REQUEST_CODE = 100;

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent mIntentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isExternalStorageMounted()) // 存储空间可用
        {
            // 图片存储路径，设置为缓存路径
            imageStorePath = getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".png";
            // With `EXTRA_OUTPUT` set, the camera writes the full photo to this file, which result
            // 100 then crops. The path is built from `System.currentTimeMillis()`, for example the
            // cache directory + "/1700.png", so each capture gets its own file name.
            mIntentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageStorePath)));
            // If no app handles the capture intent, nothing starts and no message is shown.
            if (mIntentCamera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(mIntentCamera, CAMERA_REQUEST_CODE);
            }
        } else {
            // 存储空间不可用
            ToastUtil.showToast(PersonalCenterActivity.this, R.string.no_sd_card);
        }
    }

    /**
     * 选择图片的请求码，标识通过相册获取的图片，用于更新个人头像。
     */
    private static final int PICTURE_REQUEST_CODE = 101;

    /**
     * 选择图片
     */
    private void pickPicture(int startCode) {
        // Picks from external image media through a chooser. The result comes back under
        // `startCode`, which is always `PICTURE_REQUEST_CODE` here.
        Intent mIntentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (mIntentAlbum.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(mIntentAlbum, getResources()
                    .getString(R.string.select_picture_title)), startCode);
        }
    }

    // 获取用户信息
    private void requestUserInfo(String userName, String areaCode) {
        // Success replaces `userInfo` and redraws the account views. Failure shows the error text
        // from `ErrorProcessor` and keeps the previous `userInfo`.
        action.requestUserInfoData(userName, areaCode, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                onUserInfoLoaded((UserInfo) response);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // Toast显示获取用户信息的失败信息
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(PersonalCenterActivity.this, errorMsg);
            }

            // Runs on every successful load, including the reload after mail verification.
            private void onUserInfoLoaded(UserInfo response) {
                // 获取用户信息成功时，去渲染UI
                userInfo = response;

                //对昵称进行长度截取
                if (userInfo.getResult().getNickName() != null) {
                    // Cuts the nickname to at most 20 characters. Example: a 25-character name
                    // keeps its first 20, and a 5-character name is unchanged. `Math.min` keeps
                    // `substring` within range.
                    int length = Math.min(userInfo.getResult().getNickName().length(), 20);
                    userInfo.getResult().setNickName(userInfo.getResult().getNickName().substring(0, length));
                }

                refreshUserViews();
            }
        });
    }

    private void downloadHeadPortrait(final String imageUrl) {
        // A failed download is ignored, so the cached or default avatar stays.
        CommonResponseListener listener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                onHeadPortraitLoaded((Bitmap) response);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // 这里不要提示用户头像加载失败
            }

            // The bitmap is shown right away. Writing it and its URL to the cache runs on a new
            // thread, and that URL is what `syncHeadPortrait` compares on the next visit.
            private void onHeadPortraitLoaded(final Bitmap bitmap) {
                // 渲染下载的网络图片（注意：必须在主线程执行）
                showHeadPortrait(bitmap);
                // 上传至本地缓存（耗时操作，另起线程执行）
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserCenterInfoManager.getInstance().updateUserImage(
                                userName, areaCode, bitmap, imageUrl);
                    }
                }).start();
            }
        };
        action.requestHeadPortrait(imageUrl, listener);
    }

    /**
     * 延迟上传头像至server端，因为图片的尺寸获取在onCreate无法获得，所以延迟获取。
     *
     * @param userName 用户名
     * @param areaCode 地区码
     */
    private void scheduleUploadHeadPortrait(final String userName, final String areaCode) {
        // The upload sizes the avatar from `headPortraitView`. When both views still report zero,
        // it waits for the first global layout, and the listener removes itself so the upload runs
        // once.
        if (headPortraitView.getWidth() == 0 && blurHeadPortraitView.getHeight() == 0) {
            headPortraitView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headPortraitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    uploadHeadPortrait(userName, areaCode);
                }
            });
        } else {
            uploadHeadPortrait(userName, areaCode);
        }
    }

    /**
     * 上传头像至server端。
     *
     * @param userName 用户名
     * @param areaCode 区域码
     */
    private void uploadHeadPortrait(final String userName, final String areaCode) {
        //显示dialog提示用户等待
        showLoadingDialog();
        // 取出裁切后的图片（由于图片过大，需要做一次缩放操作）
        final Bitmap avatarBitmap = ImageUtil.decodeSampledBitmapFromBitmap(CropPicActivity.croppedBitmap, 80, headPortraitView.getWidth() * 2, headPortraitView.getHeight() * 2);
        // 回收内存
        ImageUtil.recycleBitmap(CropPicActivity.croppedBitmap);
        // `avatarBitmap` was sampled from `CropPicActivity.croppedBitmap` before that bitmap was
        // recycled, so only `avatarBitmap` is used from here on. Its bytes are what the server
        // receives.
        byte[] byteArray = ImageUtil.getBitmapByte(avatarBitmap);
        // 调起更新头像的接口
        action.requestUploadHeadPortrait(userName, areaCode, byteArray, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                onUploadSuccess((DefaultData) response);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                ToastUtil.showToast(PersonalCenterActivity.this, R.string.personalcenter_updateheadportrait_failed);
            }

            // The bitmap is cached with the header URL from the last loaded `userInfo`, or with
            // null if no info has loaded. The cache is written on a new thread, while display and
            // dismissing the loading dialog happen in this callback.
            private void onUploadSuccess(DefaultData uploadResult) {
                // 将图片写入本地缓存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserCenterInfoManager.getInstance().updateUserImage(
                                userName, areaCode, avatarBitmap,
                                userInfo != null ? userInfo.getResult().getHeaderPicUrl() : null);
                    }
                }).start();

                showHeadPortrait(avatarBitmap);
                dismissLoadingDialog();
            }
        });
    }

    public static String getFilePathFromUri(Activity context, Uri uri) {
        // A null activity or URI gives null. `cropPicture` then skips the crop.
        if (context == null || uri == null) {
            return null;
        }

        String filePath = null;
        // For content URIs, those accepted by `isGooglePhotosUri` take the last path segment as
        // the path. Other content URIs ask the content resolver for the image data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                filePath = uri.getLastPathSegment();
            } else {
                filePath = queryDataColumn(context, uri, null, null);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File URIs carry the path directly. Any other scheme also falls back to the URI path.
            filePath = uri.getPath();
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 查询路径
     *
     * @param context       上下文
     * @param uri           文件URI
     * @param selection     取值范围
     * @param selectionArgs 取值范围参数
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // Only the image data column is requested, and its first row is returned.
        String[] column = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, column, selection,
                    selectionArgs, null);
            // A null cursor or an empty result gives null instead of a path.
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            // `getColumnIndexOrThrow` throws `IllegalArgumentException` when the provider lacks
            // the column. The finally block still closes the cursor.
            int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Check if the Uri Authority is GooglePhotos.
     *
     * @param uri File Path's URI
     * @return whether the URI Authority is Google Photos
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * 权限请求后，回调处理函数
     *
     * @param requestCode  请求码
     * @param permissions  权限组
     * @param grantResults 授权状态
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 match the requests made in `showModifyHeadPortraitDialog`. The camera or
        // gallery opens only if the first result is granted. An empty result array, as on a
        // cancelled request, does nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPicture(PICTURE_REQUEST_CODE);
                }
            }
            break;
        }
    }

    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        // Called by `RedPointManager` while this activity is registered.
        updateSystemSettingRedPoint(newData, oldData);
    }

    public void updateSystemSettingRedPoint(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        // The red point shows only when `StringUtil.compareVersion` returns a positive value for
        // the new version against the old one. Equal or lower versions hide it.
        if (StringUtil.compareVersion(newData.getAppVersion(), oldData.getAppVersion()) > 0) {
            systemSettingItem.setRedPointVisible(true);
        } else {
            systemSettingItem.setRedPointVisible(false);
        }
    }

    //显示忘记密码对话框(易信账号修改密码)
    private void showYixinChangePasswordDialog()
    {
        String message = getString(R.string.dialog_modifyPassword_openYixin);

        NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setCancelId(R.string.cancel);
        mNormalSelectDialog.setConfirmId(R.string.dialog_modifyPassword_yixin_find);
        // The dialog has only a cancel button and a confirm button. Cancel just closes it.
        mNormalSelectDialog.setNormalSelectDialog(null, message,
                new NormalSelectDialog.OnNormalSelectListener() {

                    @Override
                    public void OnNormalSelectConfirm() {
                        //跳转易信账号修改密码界面
                        ForgotPasswordProcessor.process(PersonalCenterActivity.this);
                        // The tracking event is sent after `ForgotPasswordProcessor` has been
                        // started from this activity.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("clickYixinChangePassword", "Personal", params);
                    }

                    @Override
                    public void OnNormalSelectCancel() {

                    }
                });
        mNormalSelectDialog.show(PersonalCenterActivity.this, "LoginToForgotPasswordDialog");
    }
}
