/*
 * Scans QR codes from the live camera preview or from a picked gallery image, then acts on the
 * decoded text. A reveal animation runs first, and only when it reports state 2 does the capture
 * layout appear and the camera permission get checked. initCamera, called from onResume, opens the
 * camera through CameraManager either at once or from surfaceCreated, and creates the
 * CaptureActivityHandler that runs decoding. handleResult chooses the action by the text: a
 * "deviceId|" code leads to a server lookup, an "http" URL goes to URL handling, and an old
 * add-device URL starts the add-device flow. The scanningEnabled and lastResult fields are shared
 * across these paths: one stops onResume from reopening the camera while a gallery image is
 * handled, and the other holds a result until login finishes.
 */
package com.netease.camera.qrCodeCapture.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.camera.R;
import com.netease.camera.addDevice.activity.AddDeviceStepOneActivity;
import com.netease.camera.addDevice.dialog.EnterDeviceIdDialog;
import com.netease.camera.addDevice.util.DeviceIdHelper;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.CameraDismissManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.OliveUrlUtils;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.zxing.camera.CameraManager;
import com.netease.camera.global.zxing.decoding.CaptureActivityHandler;
import com.netease.camera.global.zxing.view.ViewfinderView;
import com.netease.camera.homePage.action.HomeAction;
import com.netease.camera.homePage.datainfo.CamListData;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.LoginActivityCloseButtonPressedEvent;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.qrCodeCapture.dialog.QRcodeInvalidDialog;
import com.netease.camera.qrCodeCapture.dialog.QRcodeNetworkErrorDialog;
import com.netease.camera.qrCodeCapture.view.RevealBackgroundView;
import com.netease.camera.shareCamera.action.GetUserInfoByQRcodeDeviceIdAction;
import com.netease.camera.shareCamera.datainfo.UserInfoByScanQRcodeData;
import com.netease.camera.shareCamera.dialog.ShareRequestByQRcodeScanningDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, RevealBackgroundView.OnStateChangeListener {

    /**
     * Created only in openCamera, and only after the driver opens. releaseCamera sets it back to
     * null, so it is null whenever the camera is closed or opening failed.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. initCamera checks it to decide whether to
     * open the camera now or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null by every initCamera call, then passed unchanged into the
     * CaptureActivityHandler constructor when openCamera creates one.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private MediaPlayer beepPlayer;
    /**
     * Set again on each initCamera call, and only when the ringer mode is normal;
     * releaseCameraSound reads it on every decoded result.
     */
    private boolean playBeep;
    private boolean vibrateEnabled;
    private Bitmap galleryBitmap;
    private ResultCallback galleryResultCallback;

    private SurfaceView previewView;
    private TextView titleTextView;// 标题文字
    private ImageView backButton;
    private Button selectFromGalleryButton;// 从相册中选择图片
    private TextView enterTextView;
    private RevealBackgroundView revealBackgroundView;
    private RelativeLayout captureLayout;// 扫描布局
    /**
     * Cleared while the gallery picker is open so that the onResume that follows the picker does
     * not reopen the camera. It is set to true again on every exit from the gallery path.
     */
    private boolean scanningEnabled = true;
    /**
     * Holds a scanned result that needs login. The refresh event replays it after a login, and the
     * login-close event discards it.
     */
    private Result lastResult = null;

    private GetUserInfoByQRcodeDeviceIdAction userInfoAction;
    private HomeAction homeAction;
    private CameraDismissManager.DialogConfirmListener dialogConfirmListener;
    private NormalAlertDialog alertDialog;
    private ActivityManager activityManager;

    /**
     * The start location travels as the "location" extra and is read only on a fresh start, by
     * setupRevealBackground, to center the reveal animation.
     */
    public static void launch(Context context, int[] startLoc) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("location", startLoc);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two onEvent methods below receive the
        // login events while the screen exists.
        EventBus.getDefault().register(this);
        homeAction = new HomeAction(this);
        setContentView(R.layout.activity_capture);
        /* 创建action */
        userInfoAction = new GetUserInfoByQRcodeDeviceIdAction();

        // Registered with CameraDismissManager only when a deviceId lookup starts. It closes the
        // loading dialog on any confirm, whatever type is reported, and is unregistered in
        // onDestroy.
        dialogConfirmListener = new CameraDismissManager.DialogConfirmListener() {
            @Override
            public void confirmButtonPressed(int type) {
                dismissLoadingDialog();
            }
        };

        // Title
        setToolbarTitle(R.string.capture_scan_title);

        // 预览
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        // 标题
        titleTextView = (TextView) findViewById(R.id.capture_title_txv);
        titleTextView.setText(R.string.capture_scan_title);

        // 相册获取图片
        selectFromGalleryButton = (Button) findViewById(R.id.capture_select_from_gallery_tv);
        selectFromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
            }
        });

        captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
        // reveal动画
        revealBackgroundView = (RevealBackgroundView) findViewById(R.id.capture_revealBackgroundView);
        // 预览
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        // 输入设备号跳转
        enterTextView = (TextView) findViewById(R.id.capture_enter_textview);
        enterTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        enterTextView.getPaint().setAntiAlias(true);//抗锯齿

        // 返回
        backButton = (ImageView) findViewById(R.id.capture_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The reveal listener is attached here, so the camera preview is shown only after the
        // animation reaches state 2, not directly from onCreate.
        setupRevealBackground(savedInstanceState);

        // Must run before any CameraManager.get() call; openCamera and releaseCamera both use
        // get(), and they run only from onResume, onPause and later callbacks.
        CameraManager.init(getApplication());

        activityManager = ActivityManager.getInstance();

        enterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterDeviceIdDialog();
            }
        });

        // No surface exists yet, so the first initCamera call installs the surface callback
        // instead of opening the camera.
        hasSurface = false;

    }


    /**
     * 实时更新界面,登录后
     *
     * @param event 事件
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        // Replays a result stored by a not-logged-in branch of handleResult. handleResult clears
        // lastResult first, so each stored result is replayed at most once unless it is stored
        // again.
        if (GlobalSessionManager.getInstance().isLogined() && lastResult != null) {
            handleResult(lastResult, null);
        }
    }

    /**
     * The user left the login screen without logging in, so the pending result is dropped and a
     * later refresh event cannot replay it.
     */
    public void onEvent(LoginActivityCloseButtonPressedEvent event) {
        lastResult = null;
    }

    /**
     * On a fresh start the reveal plays from the launch location once the view is laid out. On a
     * recreated activity (saved state present) it jumps straight to the finished frame.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        revealBackgroundView.setVisibility(View.VISIBLE);
        revealBackgroundView.setOnstateChangeListener(this);
        revealBackgroundView.setFillPaintColor(0xFF000000);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra("location");
            revealBackgroundView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the animation starts only once.
                            // Returning false skips this frame, so the first drawn frame already
                            // comes from the started animation.
                            revealBackgroundView.getViewTreeObserver().removeOnPreDrawListener(this);
                            revealBackgroundView.startFromLocation(startingLocation);
                            return false;
                        }
                    }
            );
        } else {
            revealBackgroundView.setToFinishedFrame();

        }
    }


    @Override
    public void onStateChanged(int state) {
        // State 2 is the only state handled; every other state leaves the capture layout and
        // preview untouched.
        if (2 == state) {
            captureLayout.setVisibility(View.VISIBLE);
            // Below API 23 the camera permission is granted at install time, so the preview is
            // shown without a check.
            if (Build.VERSION.SDK_INT >= 23) {
                // Status 1 shows the preview, status 0 requests access with request code 1, and
                // status -1 shows the no-camera-authority dialog. Any other value does nothing.
                switch (PermissionUtil.getCameraPermissionStatus()) {
                    case 1:
                        showCameraPreview();
                        break;
                    case 0:
                        PermissionUtil.requestAccessCamera(this, 1);
                        break;
                    case -1:
                        final NormalAlertDialog dialog = new NormalAlertDialog();
                        dialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_camera_authority, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                            @Override
                            public void onNormalAlertComplete() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show(this, "CameraPermissionRequest");
                        break;
                    default:
                        break;
                }
            } else {
                showCameraPreview();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the code used in onStateChanged, is handled. A denial or an empty
        // result leaves the preview hidden.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCameraPreview();
        }
    }

    /**
     * Only makes the SurfaceView visible. The camera opens later, in surfaceCreated, once the
     * now-visible view gets its surface and the callback installed by initCamera fires.
     */
    private void showCameraPreview() {
        // 先置黑色背景再改为透明，显示相机预览
        previewView.setBackgroundColor(0xff000000);
        previewView.setVisibility(View.VISIBLE);
        previewView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void initCamera() {
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // When the activity was only paused, the surface survives and surfaceCreated will not fire
        // again, so the camera has to be opened directly.
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            openCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Push-buffer surface type, the type camera preview surfaces use on older platform
            // versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off. vibrateEnabled below is set to true
        // regardless of ringer mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        vibrateEnabled = true;
    }

    /**
     * The handler is stopped and dropped before the driver closes. openCamera creates a new
     * handler only when this field is null, so the next open starts a fresh one.
     */
    private void releaseCamera() {
        if (null != captureHandler) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False only while the gallery flow is in progress; onActivityResult or the decode
        // callback restore it, and the camera reopens through initCamera or restartScanning.
        if (scanningEnabled) {
            initCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always released on pause, so the camera is held only while the activity is in the
        // foreground.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests of both actions before the references are dropped, so their
        // callbacks cannot start dialogs on a destroyed screen.
        userInfoAction.cancelAllRequest();
        homeAction.canclRequest();
        revealBackgroundView.setOnstateChangeListener(null);
        if (userInfoAction != null) {
            userInfoAction = null;
        }
        if (homeAction != null) {
            homeAction = null;
        }
        // 释放预览surface
        if (previewView != null) {
            // The callback is removed before the surface is released, so this destroyed activity
            // gets no further surface events.
            previewView.getHolder().removeCallback(this);
            previewView.getHolder().getSurface().release();
        }
        // Matches the registration made when a deviceId lookup starts; unregistering a listener
        // that was never registered is passed to the manager as is.
        CameraDismissManager.getInstance().unRegisterDialogLister(dialogConfirmListener);
        lastResult = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Fetches the whole camera list and searches it for deviceId, because the device screens need
     * fields such as snapshot, status and record days that the scan result does not carry.
     */
    private void jumpToDevice(final String deviceId) {
        showLoadingDialog();
        homeAction.getCamList(new CommonResponseListener<CamListData>() {
            @Override
            public void onSuccessListener(CamListData data) {
                handleCamList(data);
            }

            public void handleCamList(CamListData data) {
                CamListData.ListEntity target = null;
                // A linear search where the first entry with an equal deviceId wins; for example,
                // the list [A, B, B] with id "B" picks the second entry.
                for (CamListData.ListEntity info : data.getList()) {
                    if (info.getDeviceId().equals(deviceId)) {
                        target = info;
                        break;
                    }
                }
                // The loading dialog closes before either a toast or a launch, so it never stays
                // over the device screen.
                dismissLoadingDialog();
                if (target == null) {
                    // 跳转不成功的情况下 就弹个toast
                    ToastUtil.showShortToast(CaptureActivity.this,
                            CaptureActivity.this.getResources().getString(R.string.share_camera_scan_qrcode_jump_to_watch_error));
                } else {
                    // Cameras owned by the user open the personal screen, and all others open the
                    // share screen. In both calls, publicFlag == -1 is passed as a boolean flag.
                    if (target.isMine()) {
                        PersonalCameraActivity.launchPersonalCamera(CaptureActivity.this,
                                deviceId, target.getSnapshot(), 0, target.getStatus(),
                                target.getRecordPkgDays(), target.getName(), target.isCanViewRecord(),
                                target.isCanSendVoice(), target.getPublicFlag() == -1, false, target.getFreeRecordUse());
                    } else {
                        ShareCameraActivity.launchPersonalCamera(CaptureActivity.this,
                                deviceId, target.getSnapshot(), target.getStatus(),
                                target.getRecordPkgDays(), target.getName(), target.isCanViewRecord(),
                                target.isCanSendVoice(), target.getPublicFlag() == -1, false);
                    }

                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // 跳转不成功的情况下 就弹个toast
                ToastUtil.showShortToast(CaptureActivity.this,
                        CaptureActivity.this.getResources().getString(R.string.share_camera_scan_qrcode_jump_to_watch_error));
                dismissLoadingDialog();
            }
        });
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   A greyscale bitmap of the camera data which was decoded.
     */
    public void handleResult(final Result rawResult, Bitmap barcode) {
        // Cleared first so a replayed result is not replayed again; only the not-logged-in
        // branches store it once more.
        lastResult = null;
        // Beeps and vibrates for every result, including gallery results and text that later
        // proves invalid.
        releaseCameraSound();
        final String resultString = rawResult.getText();

        // The branches are tested in order, so text starting with "http" always takes the URL
        // branch, even when it contains the old "add=" path checked further down.
        if (TextUtils.isEmpty(resultString)) {
            showInvalidQrCode();
        } else if (resultString.startsWith("deviceId|")) {
            if (!GlobalSessionManager.getInstance().isLogined()) {
                // The login screen opens with this activity passed in, and the raw result is kept
                // so the refresh event can rerun this method after login.
                LoginBaseActivity.startLoginActivity(this, false, false, this);
                lastResult = rawResult;
            } else {
                // Keeps everything after the first "|". For example, "deviceId|ABC|X" gives
                // "ABC|X", and "deviceId|" gives an empty string that is still sent to the server.
                final String deviceId = resultString.substring(resultString.indexOf("|") + 1);
                // userInfoAction is null only after onDestroy; in that case nothing happens and no
                // loading dialog is shown.
                if (userInfoAction != null) {
                    showLoadingDialog();
                    CameraDismissManager.getInstance().registerDialogListener(dialogConfirmListener);
                    userInfoAction.requestShareInvite(GlobalSessionManager.getInstance().getUserName(),
                            GlobalSessionManager.getInstance().getAreaCode(), deviceId, new CommonResponseListener<UserInfoByScanQRcodeData>() {
                                @Override
                                public void onSuccessListener(UserInfoByScanQRcodeData data) {
                                    handleUserInfo(data);
                                }

                                @Override
                                public void onFailedListener(VolleyError error) {
                                    error.printStackTrace();
                                    // Two specific server error codes get their own invalid-code
                                    // dialogs. Every other error, including ones that are not HTTP
                                    // data errors, shows the network-error dialog, which reopens
                                    // the camera and restarts scanning when dismissed.
                                    if (error instanceof HttpDataError && ((HttpDataError) error).getErrorCode() == 1220027) {
                                        showInvalidQrCode();
                                        dismissLoadingDialog();
                                    } else if (error instanceof HttpDataError && ((HttpDataError) error).getErrorCode() == 1220028) {
                                        showInvalidDialog(getResources().getString(R.string.e1220028));
                                        dismissLoadingDialog();
                                    } else {
                                        QRcodeNetworkErrorDialog dialog = new QRcodeNetworkErrorDialog();
                                        dialog.setDismissCallback(new QRcodeNetworkErrorDialog.DismissCallback() {
                                            @Override
                                            public void onDismiss() {
                                                initCamera();
                                                restartScanning();
                                            }
                                        });
                                        dialog.show(CaptureActivity.this, "QRcodeNetworkErrorDialog");
                                        dismissLoadingDialog();
                                    }

                                }

                                // Acts only on code 200. Owned or already shared devices go
                                // straight to jumpToDevice, and anything else offers a share
                                // request whose dismissal resumes scanning. Other codes only close
                                // the loading dialog.
                                public void handleUserInfo(UserInfoByScanQRcodeData data) {
                                    if (data.getCode() == 200) {
                                        if (data.getResult().isMine() == true) {
                                            jumpToDevice(data.getResult().getDeviceId());
                                        } else {
                                            if (data.getResult().isShared()) {
                                                /* 跳转 */
                                                jumpToDevice(data.getResult().getDeviceId());
                                            } else {
                                                ShareRequestByQRcodeScanningDialog dialog = new ShareRequestByQRcodeScanningDialog();
                                                dialog.setInfo(data, data.getResult().getDeviceId());
                                                dialog.setDismissCallback(new ShareRequestByQRcodeScanningDialog.DismissCallback() {
                                                    @Override
                                                    public void onDialogDismiss() {
                                                        initCamera();
                                                        restartScanning();
                                                    }
                                                });
                                                dialog.show(CaptureActivity.this, "CaptureActivityToQRAskForWatch");
                                            }
                                        }
                                    }
                                    dismissLoadingDialog();
                                }
                            });

                }
            }
        } else if (resultString.startsWith("http")) {
            // A null URL type means OliveUrlUtils does not recognise the URL. Scanning then
            // resumes with no dialog; otherwise OliveUrlUtils handles the jump.
            Object urlType = OliveUrlUtils.getUrlType(resultString);
            if(urlType ==null){
                initCamera();
                restartScanning();
            } else{
                OliveUrlUtils.handleUrlJump(resultString,this);
            }
        } else if (resultString.contains("littleapp/smartcamera/?add=")) {// 旧的设备号二维码
            if (!GlobalSessionManager.getInstance().isLogined()) {
                LoginBaseActivity.startLoginActivity(this, false, false, this);
                lastResult = rawResult;
            } else {
                // The check measures from "add=" to the end. With fewer than 6 characters (at most
                // one after "add="), the trimming below would fail, so the code is rejected as
                // invalid.
                int index = resultString.indexOf("add=");
                if (resultString.length() - index < 6) {
                    showInvalidQrCode();
                    restartScanning();
                } else {
                    index += "add=".length();
                    // Takes the text after "add=" and drops the last two characters. For example,
                    // "...?add=163000000000000xy" gives "163000000000000".
                    String result = resultString.substring(index, resultString.length() - 2);
                    // 16301开头的为旧版设备
                    if (result.indexOf("16301") == 0) {
                        alertDialog = new NormalAlertDialog();
                        alertDialog.setNormalAlertDialog(R.string.adddevice_versionold_title, R.string.adddevice_versionold_detail, R.string.dialog_confim, new
                                NormalAlertDialog.OnNormalAlertListener() {
                                    @Override
                                    public void onNormalAlertComplete() {
                                        alertDialog.dismiss();
                                        alertDialog = null;
                                        restartScanning();
                                    }
                                });
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // saved its state, for example when a result arrives while it is going to
                        // the background. Such a dialog is not restored if the activity is
                        // recreated.
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(alertDialog, "mNormalAlertDialog");
                        ft.commitAllowingStateLoss();
                        return;
                    }

                    // An ID is accepted if it has exactly 15 characters and starts with "163", or
                    // if it starts with "189" and is all digits, of any length. For example,
                    // "16300" fails both tests and "1890" passes.
                    if ((result.length() == 15 && result.indexOf("163") == 0) || ((result.indexOf("189") == 0) && (result.matches("[0-9]+")))) {
                        // IDs that SWJCatagoryUtil.isManualAddedDevice accepts go to the first
                        // add-device step; all others get the no-Wi-Fi-version dialog, which
                        // resumes scanning on confirm.
                        if (SWJCatagoryUtil.isManualAddedDevice(result)) {
                            AddDeviceStepOneActivity.start(this, result);
                        } else {
                            alertDialog = new NormalAlertDialog();
                            alertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.adddevice_versionnowifi_detail, R.string.dialog_confim, new
                                    NormalAlertDialog.OnNormalAlertListener() {
                                        @Override
                                        public void onNormalAlertComplete() {
                                            alertDialog.dismiss();
                                            alertDialog = null;
                                            restartScanning();
                                        }
                                    });
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(alertDialog, "mNormalAlertDialog");
                            ft.commitAllowingStateLoss();
                        }
                    } else {
                        showInvalidQrCode();
                        restartScanning();
                    }
                }

            }

        } else {
            // Any other non-empty text is treated as an invalid code; the dialog's dismissal
            // restarts scanning.
            showInvalidQrCode();
        }


    }

    /**
     * Manual entry follows the same steps as the old add= branch but checks the ID with
     * DeviceIdHelper. An invalid ID keeps the entry dialog open with a toast, and confirming the
     * old-device alert reopens this entry dialog rather than the scanner.
     */
    private void showEnterDeviceIdDialog() {
        final EnterDeviceIdDialog enterDialog = new EnterDeviceIdDialog();
        enterDialog.setListener(new EnterDeviceIdDialog.OnIdEnteredListener() {
            @Override
            public void onIdEntered(final String deviceId) {
                if (DeviceIdHelper.isValidDeviceId(deviceId)) {
                    enterDialog.dismiss();
                    // 老设备
                    if (DeviceIdHelper.isSwjPrefix16301(deviceId)) {
                        alertDialog = new NormalAlertDialog();
                        alertDialog.setNormalAlertDialog(R.string.adddevice_versionold_title, R.string
                                .adddevice_versionold_detail, R.string.dialog_confim, new NormalAlertDialog
                                .OnNormalAlertListener() {
                            @Override
                            public void onNormalAlertComplete() {
                                alertDialog.dismiss();
                                alertDialog = null;
                                showEnterDeviceIdDialog();
                            }
                        });
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(alertDialog, "mNormalAlertDialog");
                        ft.commitAllowingStateLoss();
                    } else {// 非老设备
                        if (SWJCatagoryUtil.isManualAddedDevice(deviceId)) {
                            AddDeviceStepOneActivity.start(CaptureActivity.this, deviceId);
                        } else {
                            alertDialog = new NormalAlertDialog();
                            alertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.adddevice_versionnowifi_detail, R.string.dialog_confim, new
                                    NormalAlertDialog.OnNormalAlertListener() {
                                        @Override
                                        public void onNormalAlertComplete() {
                                            alertDialog.dismiss();
                                            alertDialog = null;
                                            restartScanning();
                                        }
                                    });
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(alertDialog, "mNormalAlertDialog");
                            ft.commitAllowingStateLoss();
                        }
                    }
                } else {
                    ToastUtil.showToast(CaptureActivity.this, R.string.adddevice_enterid_error);
                }
            }
        });

        // This dialog goes through the framework fragment manager, while the alerts it opens go
        // through the support fragment manager.
        enterDialog.show(getFragmentManager(), "mEnterDeviceIdDialog");
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // An IOException returns silently, with no handler and no dialog. A RuntimeException shows
        // the no-camera-authority dialog instead.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            final NormalAlertDialog dialog = new NormalAlertDialog();
            dialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_camera_authority, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                @Override
                public void onNormalAlertComplete() {
                    dialog.dismiss();
                }
            });
            dialog.show(this, "CameraPermissionRequest");
            e.printStackTrace();
            return;
        }
        // An existing handler is kept, so repeated calls from initCamera, surfaceCreated and
        // restartScanning do not stack handlers.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }


    /**
     * scanningEnabled is cleared before the camera is released so that the onResume after the
     * picker leaves the camera closed. Request code 101 is matched in onActivityResult.
     */
    private void pickImageFromGallery() {
        scanningEnabled = false;
        releaseCamera();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * Reads the MediaStore DATA column of the first row for the picked URI and returns it as a
     * file path for the sampled bitmap loader.
     */
    private String getImagePath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        String columnIndex;
        try {
            cursor.moveToFirst();
            columnIndex = cursor.getString(cursor.getColumnIndex(proj[0]));
        } finally {
            cursor.close();
        }
        return columnIndex;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // A null intent means the picker returned nothing, so scanning is turned back on
                // and the camera reopened at once.
                if (data == null) {
                    scanningEnabled = true;
                    initCamera();
                    return;
                } else {
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        // Loaded with a requested bound of 500 by 500. A null bitmap means the
                        // file could not be decoded, so the invalid dialog shows and its dismissal
                        // restarts scanning.
                        bitmap = ImageUtil.decodeSampledBitmapFromFile(getImagePath(uri), 500, 500);
                        if (bitmap == null) {
                            showInvalidQrCode();
                            scanningEnabled = true;
                        } else {
                            // kept in fields while the screen lives: the task holds both only weakly
                            galleryBitmap = bitmap;
                            // The decode runs on a background thread, and the callback runs on the
                            // main thread. The loading dialog shown right after execute is closed
                            // by the callback on both the success and failure paths.
                            new DecodeTask(bitmap, galleryResultCallback = new ResultCallback() {
                                @Override
                                public void onResult(Result result) {
                                    if (result == null) {
                                        dismissLoadingDialog();
                                        showInvalidQrCode();
                                        scanningEnabled = true;
                                    } else {
                                        dismissLoadingDialog();
                                        handleResult(result, null);
                                        scanningEnabled = true;
                                    }
                                }
                            }).execute();
                            showLoadingDialog();
                        }
                    } catch (Exception e) {
                        // Any failure while loading or starting the decode shows the invalid
                        // dialog, reopens the camera and recycles a partly loaded bitmap.
                        showInvalidQrCode();
                        e.printStackTrace();
                        scanningEnabled = true;
                        initCamera();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
                break;
        }
    }

    private void showInvalidQrCode() {
        showInvalidDialog(null);
    }

    /**
     * A null message leaves the dialog's own text. Dismissing it always calls restartScanning, so
     * every invalid-code path resumes scanning once the dialog closes.
     */
    private void showInvalidDialog(@Nullable final String message) {
        QRcodeInvalidDialog dialog = new QRcodeInvalidDialog();
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setDismissCallback(new QRcodeInvalidDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                restartScanning();
            }
        });

        dialog.show(this, "QRcodeInvalidDialog");
    }

    /**
     * openCamera runs first so that a handler exists. If opening failed, the handler is null and
     * preview and decoding are not restarted.
     */
    public void restartScanning() {
        openCamera(previewView.getHolder());
        if (captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first surfaceCreated after a surfaceDestroyed opens the camera; repeated
        // callbacks are ignored.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next initCamera waits for a new surface instead of opening the camera on
        // a destroyed one.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null while the camera is released or before openCamera has succeeded.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * 释放声音和振动
     */
    private void releaseCameraSound() {
        // The beep needs both the ringer check from initCamera and an existing player. Vibration
        // lasts 200 ms whenever vibrateEnabled is set.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }

        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * Decodes a gallery bitmap as a QR code off the main thread. The bitmap and callback are held
     * only weakly, so the activity's fields keep them alive until the result arrives.
     */
    class DecodeTask extends AsyncTask<Void, Void, Result> {
        private WeakReference<Bitmap> bitmapRef;
        private WeakReference<ResultCallback> callbackRef;

        public DecodeTask(Bitmap bitmap, ResultCallback callback) {
            bitmapRef = new WeakReference<Bitmap>(bitmap);
            callbackRef = new WeakReference<ResultCallback>(callback);
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = null;
            try {
                // 获取bitmap
                Bitmap bitmap = ImageUtil.decodeSampledBitmapFromBitmap(bitmapRef.get(), 80, 500, 500);
                int qrWidth = bitmap.getWidth();
                int qrHeight = bitmap.getHeight();
                bitmapRef.get().recycle();
                bitmapRef = null;
                // One int per ARGB pixel; for example, a 500 by 400 bitmap needs 200000 ints,
                // about 800 KB.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                bitmap.recycle();

                // ZXing converts the pixels to luminance, HybridBinarizer thresholds them into
                // black and white, and QRCodeReader decodes QR codes only, so other barcode types
                // are not recognised.
                RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(qrWidth,
                        qrHeight, pixels);
                BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
                QRCodeReader multiformatReader = new QRCodeReader();
                // 对图像进行解码
                result = multiformatReader.decode(mBitmap);
                Log.d("TAG",result.toString());
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            } finally {
                // Scanning is turned back on here on the background thread, before the callback
                // runs on the main thread.
                CaptureActivity.this.scanningEnabled = true;
                // 任何异常都返回当前结果
                return result;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // If the callback was collected, the result is dropped silently and the loading dialog
            // stays open; the galleryResultCallback field prevents that while the activity lives.
            if (callbackRef == null || callbackRef.get() == null) return;
            callbackRef.get().onResult(result);
        }
    }

    /**
     * Receives the decoded Result, or null when no QR code was found in the image.
     */
    interface ResultCallback {
        void onResult(Result result);
    }

}
