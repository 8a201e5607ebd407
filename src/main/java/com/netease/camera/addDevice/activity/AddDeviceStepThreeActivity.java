/*
 * Runs the third step of adding a camera. It sends the Wi-Fi and device details to the server,
 * passes the network credentials to the camera by an acoustic wave and a smart-config session, or
 * by smart config alone, depending on the device, and then polls the server for the device's
 * status. initViews picks the UI path from the device type, and the send buttons run
 * startSendVoice, which shows the next-step controls 5 s later. Polling runs as chains of
 * checkDeviceStatus calls 2 s apart; the shared currentOperation field lets only the newest chain
 * continue, and operationType sets how fast the progress bar fills. Status 1 opens step four,
 * status 2 while adding starts an update chain, and a chain that runs past its timeout shows a
 * failure dialog.
 */
package com.netease.camera.addDevice.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.netease.acoustic.jni.AcousticEncoder;
import com.netease.camera.R;
import com.netease.camera.addDevice.util.DeviceIdHelper;
import com.netease.camera.addDevice.util.SoundPlayer;
import com.netease.camera.addDevice.util.VolumeHelper;
import com.netease.camera.addDevice.action.AddDeviceAction;
import com.netease.camera.addDevice.datainfo.CheckCameraData;
import com.netease.camera.addDevice.datainfo.CheckStatusData;
import com.netease.camera.addDevice.dialog.ExceptionDialog;
import com.netease.camera.addDevice.view.AddDeviceAnimateView;
import com.netease.camera.addDevice.view.RoundCornerProgressBar;
import com.netease.camera.addDevice.view.SendVoiceNewView;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.ServerEnv;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.service.SmartConfigService;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.homePage.event.RefreshEvent;
import com.realtek.simpleconfiglib.SCLibrary;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 智能设备 配置界面 第三步：发送声波/无线配置，并轮询设备状态
 * 设备状态为 1 时进入第四步；设备需要更新时进入更新界面并继续轮询；
 * 超时后提示安装失败或更新失败
 */

public class AddDeviceStepThreeActivity extends BaseActivity {
    /**
     * Intent extra keys: start writes the values under these keys and onCreate reads them back
     * with the same keys, so a key must change in both places together.
     */
    private static final String DEVICE_ID = "deviceId";
    private static final String WIFI_NAME = "wifiname";
    private static final String WIFI_PASSWORD = "password";
    private static final String NICKNANME = "nickname";
    private static final String LOCATION = "location";

    /**
     * Back handling depends on this flag. While it is true, back simply finishes the screen. It
     * turns false right away for device type 1, or when the first 5 s voice send ends; after that,
     * back asks for confirmation through showExitDialog.
     */
    private boolean isThirdStep = true; //是否仍在第三步

    private AddDeviceAction addDeviceAction;

    private SoundPlayer soundPlayer;     //播放提示音

    /**
     * 播放呼吸动画
     */
    private AddDeviceAnimateView animateView;

    /**
     * Input Param
     */
    private String deviceId;
    private String wifiName;
    private String password;
    private String nickname;
    /**
     * Taken from a double-array extra, and passed unchanged to sendDeviceInfo together with the
     * Wi-Fi name, device id and nickname.
     */
    private double[] location;

    /**
     * 用于编码声波
     */
    private AcousticEncoder acousticEncoder;

    /**
     * 用于播放声波
     */
    private AudioTrack audioTrack;
    /**
     * True from startSendVoice until its 5 s runnable ends. onDestroy uses it to restore the saved
     * volume, and navigateToStepFour uses it to delay the launch.
     */
    private boolean sendingVoice = false; //正在发声波

    /**
     * 声波步骤是否已完成
     */
    private boolean voiceStepDone = false;

    /**
     * 启动第三步界面
     */
    public static void start(Context context, String deviceId, String wifiName, String password, String nickname, double[] location) {
        // Only deviceId is needed to choose the UI path. The Wi-Fi name and password feed both the
        // acoustic payload and smart config.
        Intent intent = new Intent(context, AddDeviceStepThreeActivity.class);
        intent.putExtra(DEVICE_ID, deviceId);
        intent.putExtra(LOCATION, location);
        intent.putExtra(WIFI_NAME, wifiName);
        intent.putExtra(WIFI_PASSWORD, password);
        intent.putExtra(NICKNANME, nickname);
        context.startActivity(intent);
    }

    /**
     * A-3 控件定义
     */
    private RelativeLayout sendAudioLayout; //发送音频UI
    private Button stepUpButton;            //下一步
    private Button reSendButton;            //重新发送声波
    private TextView sendAudioTitle;        //提示音说明
    private ImageView wifiImage;
    private ImageView updateImage;          //升级进行中
    private TextView processText;           //设备正在更新中请耐心等待
    private TextView progressText;
    private SendVoiceNewView sendVoiceView;

    private RoundCornerProgressBar progressBar;
    private RelativeLayout progressLayout;

    private RelativeLayout animLayout;
    private ImageView animPhoneImage;
    private ImageView animCamImage;
    private TextView animTitle;

    /**
     * 调音量相关变量
     */
    AudioManager audioManager;
    /**
     * Read once in initViews. Each send raises STREAM_MUSIC to this level so the acoustic wave
     * plays as loud as possible.
     */
    int maxVolume; //最大音量
    /**
     * Captured just before each send raises the volume. It is written back either when the 5 s
     * voice runnable ends or in onDestroy if a send is still running.
     */
    int savedVolume; //保存之前的音量

    /**
     * Prompt sounds play only while this is false, and the audio thread checks it under the
     * activity lock before it starts a track. onPause sets it and onResume clears it.
     */
    private boolean paused = false; //activity pasued时 停止一些声音播放

    /**
     * ==== Variables related to WifiSetup ====
     */
    private SmartConfigService smartConfigService;
    /**
     * Used only when getSC18DetailACatagory reports SC18_A. Every other category except SC18_B
     * goes through smartConfigService instead. startSmartConfig and stopSmartConfig apply the same
     * test, so a start and its stop always use the same path.
     */
    private SCLibrary scLibrary;  //for SC18_A

    /**
     * The message code that errorHandler turns into a hex toast.
     */
    private static final int ERROR = 0;

    /**
     * ==== Device Status related props ====
     */
    Handler statusHandler;
    /**
     * The operation of the polling chain that may keep running. A chain checks this value against
     * its own operation before it schedules the next poll, so assigning a new value here makes
     * older chains stop after their reply in flight.
     */
    private int currentOperation; //当前的操作

    /**
     * 进度增加 参数
     */
    int progressSeconds = 0;
    /**
     * Drives progressRunnable, and onDestroy clears it. delayHandler holds the 5 s swap from the
     * phone animation to the send button.
     */
    Handler uiHandler = new Handler();
    Handler delayHandler = new Handler();
    /**
     * Ticks once a second and raises the bar by 7 while adding, or by 1 otherwise, until
     * progressSeconds reaches the bar maximum of 600. For example, while adding, the 86th tick
     * moves the value from 595 to 602 and the 87th tick stops; this is about 86 s, close to the 90
     * s add timeout. During an update, 600 ticks take 10 minutes, which matches the update
     * timeout.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (progressSeconds < 600) {
                    uiHandler.postDelayed(this, 1000);
                    // operationType is read on every tick, so a switch to TYPE_UPDATE slows the
                    // same running chain from 7 to 1 per second. startUpdate also resets the
                    // counter to 0.
                    progressBar.setProgress(progressSeconds += operationType == AddDeviceAction.TYPE_ADD ? 7 : 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 更新操作 / 创建操作
     */
    private int operationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_adddevicethree);

        enableCustomToolbar();
        setCustomTitleText(R.string.adddevicestep3_sendInfo_title);
        setCustomLeftDrawable(R.drawable.icon_back_white);
        addDeviceAction = new AddDeviceAction(this);
        soundPlayer = new SoundPlayer(this);
        // Missing extras come back as null. deviceId goes straight into the category and type
        // checks in initViews, which is called next.
        deviceId = getIntent().getStringExtra(DEVICE_ID);
        wifiName = getIntent().getStringExtra(WIFI_NAME);
        password = getIntent().getStringExtra(WIFI_PASSWORD);
        nickname = getIntent().getStringExtra(NICKNANME);
        location = getIntent().getDoubleArrayExtra(LOCATION);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The prompt sound and the acoustic wave stop here. paused then keeps later delayed
        // runnables and the audio thread from starting new sound until onResume.
        soundPlayer.stop();
        stopAudioTrack();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The smart-config helpers and the encoder are created before any listener that uses them
        // is set, because the type-1 path reaches startSmartConfig through submitDeviceInfo at the
        // end of this method.
        smartConfigService = new SmartConfigService();
        smartConfigService.initSmartConfig(null, 0, 1);
        scLibrary = new SCLibrary();
        acousticEncoder = new AcousticEncoder();

        progressLayout = (RelativeLayout) findViewById(R.id.addprogress_layout);
        animateView = (AddDeviceAnimateView) findViewById(R.id.adddevicethree_animateview);
        updateImage = (ImageView) findViewById(R.id.adddevicethree_update_imageview);
        processText = (TextView) findViewById(R.id.adddevicethree_processtext_textview);
        progressText = (TextView) findViewById(R.id.adddevicethree_progresstext_textview);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.adddevicethree_progressbar);
        // The bar maximum matches the 600 limit in progressRunnable.
        progressBar.setMax(600);

        /**
         * A-3 发送声波界面
         */
        sendAudioLayout = (RelativeLayout) findViewById(R.id.sendAudio_layout);
        stepUpButton = (Button) findViewById(R.id.sendAuido_stepup_button);
        reSendButton = (Button) findViewById(R.id.sendAuido_reSend_button);
        wifiImage = (ImageView) findViewById(R.id.sendAudio_wifi_imageview);
        animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
        animPhoneImage = (ImageView) findViewById(R.id.anim_phone_image);
        sendVoiceView = (SendVoiceNewView) findViewById(R.id.sendVoice);
        animTitle = (TextView) findViewById(R.id.anim_title);
        animCamImage = (ImageView) findViewById(R.id.anim_cam_image);

        sendAudioTitle = (TextView) findViewById(R.id.sendAudio_title);
        /**
         * 调整音量
         */
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC is the stream the AudioTrack in playAcousticWave plays on, so this maximum
        // applies to the wave.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        /**
         * wifiImage播放动画
         */
        if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
            // Every category other than NOT_SWJ swaps in a different breathing-animation bitmap.
            animateView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.adddeviceanim_out_group));
        }
        sendAudioTitle.setText(Html.fromHtml("<html>\u5f53\u542c\u5230\u6444\u50cf\u673a\u53d1\u51fa\u201c<font color=\"#ff992b\">\u6b63\u5728\u8fde\u63a5</font>\u201d\u7684\u63d0\u793a\u97f3\u540e\u70b9\u51fb\u4e0b\u4e00\u6b65</html>"));

        // The vibe animation drawable is set as the background and started at once, so it runs for
        // as long as the send layout is shown.
        wifiImage.setBackgroundResource(R.drawable.anim_vibe_drawable);
        final AnimationDrawable wifiImageAnimation = (AnimationDrawable) wifiImage.getBackground();
        wifiImageAnimation.start();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendVoiceView.getLayoutParams();
        // The send view is one third of the screen width plus 10 px tall. For example, a 1080 px
        // wide screen gives 370 px.
        params.height = DeviceUtil.getScreenWidthPx(getBaseContext()) / 3 + 10;
        sendVoiceView.setLayoutParams(params);

        /**
         * 点击发送声波
         */
        sendVoiceView.setmSendVoiceListener(new SendVoiceNewView.SendVoiceListener() {
            @Override
            public void onSendClick() {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("sendSoundWaves", "camConfigAdd", params);
                // The current volume is saved first, and only then raised to the maximum. This
                // keeps savedVolume holding the user's own level.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //保存
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                // If the music volume still reads 0 after being set to the maximum, only an alert
                // is shown and nothing is sent. The listener just dismisses the alert.
                if (new VolumeHelper().getMusicVolume(getBaseContext()) == 0) {
                    final NormalAlertDialog alertDialog = new NormalAlertDialog();
                    alertDialog.setNormalAlertDialog(R.string.adddevicestep3_voice_dialog_title, R.string.adddevicestep3_voice_dialog_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                        @Override
                        public void onNormalAlertComplete() {
                            alertDialog.dismiss();
                        }
                    });
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(alertDialog, "mNormalAlertDialog");
                    transaction.commitAllowingStateLoss();
                } else {
                    // The title changes before startSendVoice hides the button and starts the 5 s
                    // send.
                    animTitle.setText(R.string.adddevicestep3_voiceSended_txv);
                    sendVoiceView.onStart();
                    startSendVoice();
                }
            }
        });

        // Resending goes back from the next-step layout to the animation layout, then repeats the
        // same volume check and send. Because voiceStepDone is already set by then, no new
        // TYPE_NONE poll starts.
        reSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("sendSoundWavesAgain", "camConfigAdd", params);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //保存
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                if (new VolumeHelper().getMusicVolume(getBaseContext()) == 0) {
                    final NormalAlertDialog alertDialog = new NormalAlertDialog();
                    alertDialog.setNormalAlertDialog(R.string.adddevicestep3_voice_dialog_title, R.string.adddevicestep3_voice_dialog_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                        @Override
                        public void onNormalAlertComplete() {
                            alertDialog.dismiss();
                        }
                    });
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(alertDialog, "mNormalAlertDialog");
                    transaction.commitAllowingStateLoss();
                } else {
                    // Reverses what the 5 s voice runnable shows, so the animation is visible
                    // while the wave plays again.
                    sendAudioLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    animLayout.setVisibility(View.VISIBLE);
                    startSendVoice();
                }
            }
        });

        /**
         * stepUpButton开启设备配置
         */
        stepUpButton.setOnClickListener(new View.OnClickListener() {
            // Starts the install phase. It stops any prompt, starts the progress bar, and makes
            // TYPE_ADD the current operation; the TYPE_NONE chain started after the first send
            // therefore stops at its next reply.
            @Override
            public void onClick(View view) {
                // 点击操作 埋点数据
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("startInstallationCamera", "camConfigAdd", params);
                if (soundPlayer != null)
                    soundPlayer.stop();
                setCustomTitleText(R.string.adddevicestep3_setup_title);
                // progressSeconds is not reset here. A bar that a type-1 start or an earlier tick
                // already moved continues from its current value.
                uiHandler.postDelayed(progressRunnable, 1000);
                sendAudioLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // currentOperation must be set before the first poll, because the chain checks it
                // each time a reply arrives.
                currentOperation = AddDeviceAction.TYPE_ADD;
                checkDeviceStatus(System.currentTimeMillis(), AddDeviceAction.TYPE_ADD);
            }
        });

        /**
         * 每次进入清空超时时间
         */
        progressSeconds = 0;
        /**
         * 不同类型设备不同的UI显示
         */
        int deviceType = DeviceIdHelper.getDeviceType(deviceId);
        // Type 1 never shows the sound UI: the progress starts at once, and polling starts when
        // submitDeviceInfo succeeds. Type 2 plays the phone animation and then offers the send
        // button. Any other type shows neither layout and only submits the device info.
        if (deviceType == 1) {
            uiHandler.postDelayed(progressRunnable, 1000);
            sendAudioLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            animLayout.setVisibility(View.GONE);
            isThirdStep = false;
        } else if (deviceType == 2) {
            sendAudioLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            animLayout.setVisibility(View.VISIBLE);
            // Prompt sounds play only for NOT_SWJ devices. All other categories stay silent here,
            // as they do at every later prompt.
            if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
                soundPlayer.play(R.raw.voice_4); //点击发送声波
            }
            // The phone image can slide in by its own width only once it has been measured. The
            // listener removes itself first, so the animation runs on the first pre-draw only.
            animPhoneImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            animPhoneImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            // The image starts one full width to the left and slides to 0 over 2
                            // s.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(animPhoneImage, "translationX", -animPhoneImage.getWidth(), 0);
                            animator.setDuration(2000);
                            animator.start();
                            return true;
                        }
                    }
            );
            // After 5 s the animation images are hidden and the send view is shown. If the screen
            // is paused at that moment, the voice_5 prompt is skipped but the views still change.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animPhoneImage.setVisibility(View.GONE);
                    animCamImage.setVisibility(View.GONE);
                    sendVoiceView.setVisibility(View.VISIBLE);
                    animTitle.setText(R.string.adddevicestep3_sendVoice_txv);
                    if (soundPlayer != null && !paused) {
                        soundPlayer.stop();
                        if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
                            soundPlayer.play(R.raw.voice_5);
                        }
                    }
                }
            }, 5000);  //延迟播放点击发送声波的声音
        }
        // Called for every device type. Only a type-1 success starts smart config and polling from
        // here.
        submitDeviceInfo();
    }

    private void submitDeviceInfo() {
        // location may be null when the extra was not supplied; it is passed on unchanged.
        addDeviceAction.sendDeviceInfo(wifiName, deviceId, nickname, location, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                CheckCameraData checkCameraData = (CheckCameraData) object;
                handleCheckResult(checkCameraData);
            }

            public void handleCheckResult(CheckCameraData checkCameraData) {
                String message = checkCameraData.getMessage();
                // Any message other than "success" does nothing. The screen stays as it is and no
                // poll starts.
                if (message.equals("success")) {
                    // Type-2 devices skip this branch; their polling starts after the voice step
                    // or from the next-step button instead.
                    if (DeviceIdHelper.getDeviceType(deviceId) == 1) { /* 不同类型设备不同的UI显示 */
                        startSmartConfig();
                        currentOperation = AddDeviceAction.TYPE_ADD;
                        checkDeviceStatus(System.currentTimeMillis(), AddDeviceAction.TYPE_ADD);
                    }
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // On failure, the error text goes into an alert. Confirming it closes only this
                // screen for SC18_B devices, and for all others it closes every activity above
                // step two.
                String msg = ErrorProcessor.getErrorMsg(error);
                final NormalAlertDialog alertDialog = new NormalAlertDialog();
                alertDialog.setNormalAlertDialog("", msg, getResources().getString(R.string.dialog_confim), new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        if (SWJCatagoryUtil.getCatagory(deviceId).equals(SWJCatagoryUtil.SWJCatagory.SC18_B)) {
                            finish();
                        } else {
                            ActivityManager.getInstance().finishAboveActivity(AddDeviceStepTwoActivity.class.getSimpleName());
                        }
                        alertDialog.dismiss();
                    }
                });
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(alertDialog, "mNormalAlertDialog");
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * 获取设备当前状态
     * 如果当前操作仍然继续的话，每间隔两秒轮询一次
     * 轮询时间，创建为90秒，更新及无操作为10分钟
     */
    private void checkDeviceStatus(final long currentTime, final int operation) {
        // Each call records its operation for progressRunnable, so the most recent poll decides
        // the bar's rate.
        operationType = operation;
        if (addDeviceAction != null) {
            addDeviceAction.checkCamera(deviceId, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object object) {
                    CheckStatusData checkStatusData = (CheckStatusData) object;
                    handleStatus(checkStatusData);
                }

                public void handleStatus(CheckStatusData checkStatusData) {
                    // Status 1 means installed: step four is opened, then smart config is stopped.
                    // This happens for any operation, including TYPE_NONE.
                    if (checkStatusData.getDevStatus() == 1) {
                        navigateToStepFour(checkStatusData); //安装完成
                        stopSmartConfig();
                    } else {
                        boolean recheck = false;
                        /**
                         * 创建时设备需要更新，进入更新流程
                         * 其余情况进行轮询等待
                         */
                        if (checkStatusData.getDevStatus() == 2) {
                            // Status 2 while adding leaves this chain without recheck and starts a
                            // TYPE_UPDATE chain through startUpdate. Status 2 in any other chain
                            // keeps polling.
                            if (operation == AddDeviceAction.TYPE_ADD) {
                                startUpdate();
                                stopSmartConfig();
                            } else {
                                recheck = true;
                            }
                        } else if (checkStatusData.getDevStatus() == 0) {
                            // Status 0 always keeps polling until the timeout. Any status other
                            // than 0, 1 or 2 ends the chain without a dialog.
                            recheck = true;
                        }
                        if (recheck) {
                            // Timeouts in ms: TYPE_NONE and TYPE_UPDATE keep 600000 (10 min),
                            // TYPE_ADD uses 90000, and any other operation gets 0, so it fails on
                            // its first recheck.
                            float timeOut = 1000 * 60 * 10;
                            if (operation != AddDeviceAction.TYPE_NONE) {
                                if (operation == AddDeviceAction.TYPE_ADD)
                                    timeOut = 1000 * 60 * 1.5f;
                                else if (operation != AddDeviceAction.TYPE_UPDATE)
                                    timeOut = 0;
                            }
                            /* 如果当前操作仍然继续的话，每间隔两秒轮询一次 */
                            if (currentOperation == operation)
                                if (System.currentTimeMillis() - currentTime > timeOut) {
                                    // For example, an ADD chain started at t and answered at t+91
                                    // s with status 0 shows the install failure. With status 2 the
                                    // same check shows the update error instead.
                                    if (checkStatusData.getDevStatus() == 0) {
                                        stopSmartConfig();
                                        showInstallFail();
                                    } else if (checkStatusData.getDevStatus() == 2) {
                                        stopSmartConfig();
                                        showUpdateError();
                                    }
                                } else {
                                    // The next poll reuses the original start time, so the timeout
                                    // covers the whole chain and not just one request.
                                    statusHandler = new Handler();
                                    statusHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkDeviceStatus(currentTime, operation);
                                        }
                                    }, 2000);
                                }
                        }
                    }
                }

                // A failed request schedules another poll 2 s later while this chain is still the
                // current one.
                @Override
                public void onFailedListener(VolleyError error) {
                    if (currentOperation == operation) {
                        statusHandler = new Handler();
                        statusHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkDeviceStatus(currentTime, operation);
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    /**
     * Polling and smart config stop first, so no reply or scheduled poll drives dialogs on a
     * destroyed activity. After that, pending step-three requests are cancelled and the handlers
     * are emptied.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must run before addDeviceAction is set to null, because any poll still scheduled
        // would call checkDeviceStatus.
        cancelStatusCallback();
        stopSmartConfig();
        stopAudioTrack();
        addDeviceAction.cancelStepThree();
        addDeviceAction = null;
        animateView = null;
        smartConfigService = null;
        scLibrary = null;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        // If the 5 s voice runnable has not run yet, it is about to be removed below, so the saved
        // volume is restored here instead.
        if (sendingVoice) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        if (voiceHandler != null) {
            voiceHandler.removeCallbacksAndMessages(null);
            voiceHandler = null;
        }
        // soundPlayer is released but not set to null. The delayed prompt runnables on plain
        // handlers are not cleared by this method.
        soundPlayer.release();
        System.gc();
    }

    /**
     * 移除状态轮询回调
     */
    private void cancelStatusCallback() {
        // Clears only what was queued on the last stored statusHandler and then drops it. A reply
        // already in flight can still arrive and, if its operation is current, schedule again.
        if (statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
            statusHandler = null;
        }
    }

    /**
     * 状态返回正确的情况，进入A-4 智能设备配置 第四步 认证/确认界面
     */
    private void navigateToStepFour(final CheckStatusData checkStatusData) {
        // Posted to the current thread's looper, so the polling cancel and the launch run after
        // the current reply handler has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                cancelStatusCallback();
                reSendButton.setClickable(false);
                // While a wave is still being sent, the launch waits 4 s. Otherwise step four
                // opens at once.
                if (sendingVoice) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // When the app language is "en", the English model and
                                    // service-package fields are passed; otherwise the default
                                    // ones are.
                                    AddDeviceStepFourActivity.launch(AddDeviceStepThreeActivity.this, deviceId
                                            , LanguageUtil.getLanguage().equals("en") ? checkStatusData.getModelEn() : checkStatusData.getModel()
                                            , LanguageUtil.getLanguage().equals("en") ? checkStatusData.getServicePkgEn() : checkStatusData.getServicePkg());
                                }
                            }, 4000);
                } else {
                    AddDeviceStepFourActivity.launch(AddDeviceStepThreeActivity.this, deviceId
                            , LanguageUtil.getLanguage().equals("en") ? checkStatusData.getModelEn() : checkStatusData.getModel()
                            , LanguageUtil.getLanguage().equals("en") ? checkStatusData.getServicePkgEn() : checkStatusData.getServicePkg());
                }
            }
        });
    }

    /**
     * 开始更新，UI进行部分改变
     */
    private void startUpdate() {
        progressSeconds = 0; //清空超时时间，准备进入更新流程
        animateView.setVisibility(View.INVISIBLE);
        // The image changes only for SWJ categories, with a separate 4G picture for SC18_B. For
        // NOT_SWJ the layout's default image stays.
        if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
            if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {
                updateImage.setImageResource(R.drawable.adddevice_update_out_camera_4g);
            } else {
                updateImage.setImageResource(R.drawable.adddevice_update_out_camera);
            }
        }
        updateImage.setVisibility(View.VISIBLE);
        processText.setText(
                SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B ? R.string.adddevice_updateing_4g : R.string.adddevice_updateing
        );
        progressText.setText(R.string.adddevice_updateing_progress);
        // Switching currentOperation to TYPE_UPDATE makes the add chain stop. The new chain gets a
        // fresh start time and the 10 minute timeout.
        currentOperation = AddDeviceAction.TYPE_UPDATE;
        checkDeviceStatus(System.currentTimeMillis(), AddDeviceAction.TYPE_UPDATE);
    }

    /**
     * 展示更新错误弹出框
     */
    private void showUpdateError() {
        // Reached only when a TYPE_UPDATE chain times out while the device still reports status 2.
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog(R.string.adddevice_updateerror_title, R.string.adddevice_updateerror_deatil, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                dialog.dismiss();
                // The home refresh event is posted before the 500 ms delayed finish of every
                // activity above TabHomeActivity.
                EventBus.getDefault().post(new RefreshEvent(true));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                    }
                }, 500);
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(dialog, "mNormalAlertDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示安装失败弹出框
     */
    private void showInstallFail() {
        // 埋点数据
        Map<String, String> params = new HashMap<>();
        // The failure is tracked and polling is cancelled before any sound or dialog, so no
        // further poll can open a second dialog.
        params.put("deviceId", deviceId);
        trackEventWithOpenIDAndTime("installationsFail", "camConfigAdd", params);
        cancelStatusCallback(); //设备安装失败
        if (soundPlayer != null && !paused) {
            soundPlayer.stop();
            if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
                soundPlayer.play(R.raw.voice_7); //安装失败
            }
        }
        // The dialog is built for the device's category, so each category can show its own failure
        // content.
        final ExceptionDialog exceptionDialog = new ExceptionDialog(SWJCatagoryUtil.getCatagory(deviceId));
        exceptionDialog.setListener(new ExceptionDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                EventBus.getDefault().post(new RefreshEvent(true));
                // Every activity above step one is finished first, and the dialog is dismissed 200
                // ms later with state loss allowed, since its host may already be finishing.
                ActivityManager.getInstance().finishAboveActivity(AddDeviceStepOneActivity.class.getSimpleName());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exceptionDialog.dismissAllowingStateLoss();
                    }
                }, 200);
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(exceptionDialog, "mExceptionDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * An empty subclass used only as the timer for the 5 s end of a voice send. onDestroy clears
     * it.
     */
    Handler voiceHandler = new Handler() {

    };

    /**
     * 以十六进制提示错误信息
     */
    Handler errorHandler = new Handler() {
        // Only ERROR messages with a String obj are handled. The text is shown as hex bytes in a
        // long toast.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case ERROR: {
                    String obj = (String) message.obj;
                    Toast.makeText(getBaseContext(), toHexString(obj), Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 开始发送声波
     */
    private void startSendVoice() {
        // sendingVoice is set first, so a status-1 reply that arrives during the send delays step
        // four by 4 s.
        sendingVoice = true;
        sendVoiceView.onStart();
        // The send view stays untouchable for the 5 s send; this stops overlapping sends from that
        // view.
        sendVoiceView.setIsTouchable(false);
        // The wave starts on its own thread and smart config starts right after, so the camera can
        // pick up either channel.
        playAcousticWave();
        startSmartConfig();
        // Fixed at 5 s. The runnable does not wait for the audio track to finish writing.
        voiceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the level captured before the send and shows the next-step and resend
                // controls.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                sendingVoice = false;
                sendVoiceView.setIsTouchable(true);
                sendAudioLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                animLayout.setVisibility(View.GONE);
                isThirdStep = false;
                /**
                 * 只在声波步骤首次结束时开始轮询
                 */
                if (!voiceStepDone) {
                    // The prompt and the first TYPE_NONE poll run only when the screen is not
                    // paused at this moment. voiceStepDone is set either way, so later sends never
                    // start that poll.
                    if (soundPlayer != null && !paused) {
                        /**
                         * 延迟十毫秒播放
                         */
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        soundPlayer.stop();
                                        if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
                                            soundPlayer.play(R.raw.voice_6); //发送声波结束
                                        }
                                    }
                                }
                                , 10);

                        // TYPE_NONE polls with the 10 minute timeout until the next-step button
                        // takes over with TYPE_ADD.
                        currentOperation = AddDeviceAction.TYPE_NONE;
                        checkDeviceStatus(System.currentTimeMillis(), AddDeviceAction.TYPE_NONE);
                    }
                    voiceStepDone = true;
                }
            }
        }, 5000);
    }

    /**
     * 开始无线配置
     */
    private void startSmartConfig() {
        // SC18_B devices use neither smart-config path, and nothing is started for them.
        if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.SC18_B) {
            if (SWJCatagoryUtil.getSC18DetailACatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_A) {
                JSONObject jsonObject;
                String configData;
                WifiManager wifiMan = (WifiManager) AppContextUtil.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                String bssid;
                // With no connection info, the BSSID is passed as null.
                if (wifiInfo == null) {
                    bssid = null;
                } else {
                    bssid = wifiInfo.getBSSID();
                }
                // The JSON carries the device id, the short code built from the Wi-Fi name, the
                // session's id field and the server environment.
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("platform", "yiXin");
                    jsonObject.put("authMode", 9);
                    jsonObject.put("deviceId", deviceId);
                    jsonObject.put("key", DeviceIdHelper.buildShortCode(wifiName));
                    jsonObject.put("yiXinId", GlobalSessionManager.getInstance().getYiXinId());
                    jsonObject.put("serverType", ServerEnv.getServiceEnvironment());
                    configData = jsonObject.toString();
                } catch (JSONException e) {
                    // If the JSON cannot be built, the method returns without starting the library
                    // session.
                    return;
                }
                // The Wi-Fi name, password, BSSID and JSON are passed together with the fixed
                // string and number literals as given.
                scLibrary.WifiStart(wifiName, password, "11111111", bssid
                        , configData, 180);
            } else {
                // All non-SC18_A categories other than SC18_B use the service, with a device key
                // built from the Wi-Fi name and the device id.
                smartConfigService.startSmartConfig(
                        AddDeviceStepThreeActivity.this,
                        wifiName, password, DeviceIdHelper.buildDeviceKey(wifiName, deviceId));
            }
        }
    }

    /**
     * 播放声波
     */
    private void playAcousticWave() {
        // SC18_B gets no acoustic wave. stopAudioTrack applies the same check, so it never has a
        // track to stop for SC18_B.
        if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.SC18_B) {
            if (soundPlayer != null && !paused) {
                soundPlayer.stop(); //停止点击发送声波
                if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
                    soundPlayer.play(R.raw.voice_8); //正在发送声波
                }
            }
            // Encoding and the blocking stream write run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int audioSampleRate = acousticEncoder.getSampleRate();
                    int audioChannelCount = acousticEncoder.getNChannels();
                    // The track gets twice the minimum buffer, in 16-bit PCM, at the encoder's
                    // sample rate.
                    int audioBufferSize = AudioTrack.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate, audioChannelCount,
                            AudioFormat.ENCODING_PCM_16BIT, audioBufferSize * 2, AudioTrack.MODE_STREAM);
                    track.setPlaybackRate(acousticEncoder.getSampleRate());

                    String deviceKey = DeviceIdHelper.buildShortDeviceKey(wifiName, deviceId);
                    String cameraId = deviceKey;
                    String serialNumber = "S=" + wifiName;
                    String pwd = "P=" + password;
                    // The payload is "<key>, S=<wifi name>, P=<password>". For example, with key
                    // K, Wi-Fi "home" and password "pw", the text is "K, S=home, P=pw".
                    String encodeString = cameraId + ", " + serialNumber + ", " + pwd;  // key,S,P

                    byte[] codePre = encodeString.getBytes();
                    byte[] result = new byte[codePre.length + 1];
                    // One checksum byte goes in front of the text bytes, so the encoded array is
                    // one byte longer than the text.
                    result[0] = xorChecksum(encodeString.getBytes());
                    for (int i = 0; i < codePre.length; i++) {
                        result[i + 1] = codePre[i];
                    }

                    byte[] acousticData = acousticEncoder.encode(result);

                    // Shares the activity lock with stopAudioTrack. A pause can therefore never
                    // slip between the paused check and the swap to the new track.
                    synchronized (AddDeviceStepThreeActivity.this) {
                        // If the screen was paused while encoding, the new track is released
                        // unplayed.
                        if (paused) {
                            track.release();
                            return;
                        }
                        // Any older track is stopped before this one takes its place, so only one
                        // wave plays at a time.
                        stopAudioTrack();
                        audioTrack = track;
                        track.play();
                    }
                    // The write happens outside the lock, so onPause can stop the track while this
                    // thread is still writing.
                    track.write(acousticData, 0, acousticData.length);
                }
            }).start();
        }
    }

    /**
     * 计算校验码
     */
    public static byte xorChecksum(byte[] bytes) {
        // XORs all bytes together. An empty array gives 0, and for example {0x41, 0x42} gives
        // 0x03.
        byte sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            sum ^= bytes[i];
        }
        return sum;
    }

    /**
     * Each byte of the string's default-charset encoding becomes two uppercase hex digits,
     * separated by single spaces. For example, "Az" gives "41 7A", and an empty string gives "".
     */
    public static String toHexString(String s) {
        String str = "0123456789ABCDEF";
        char[] hexs = str.toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = s.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xF0 before the shift keeps negative bytes in range: a byte of -1 gives
            // index 15 for each digit, so it prints as "FF".
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(hexs[bit]);
            bit = bs[i] & 0x0f;
            sb.append(hexs[bit]);
            sb.append(' ');
        }
        // trim removes the trailing space left after the last byte.
        return sb.toString().trim();
    }

    /**
     * 停止音频输出
     */
    private synchronized void stopAudioTrack() {
        // This method is synchronized so it cannot run at the same time as the audio thread's
        // swap. Once it returns, audioTrack is null.
        if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.SC18_B && audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Uses the same category branches as startSmartConfig, so it stops whichever path was started.
     * For SC18_B it does nothing.
     */
    private void stopSmartConfig() {
        if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.SC18_B) {
            if (SWJCatagoryUtil.getSC18DetailACatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_A) {
                scLibrary.WifiStop();
            } else {
                smartConfigService.stopSmartConfig();
            }
        }
    }

    /**
     * The toolbar's back arrow shares handleBack with the system back button.
     */
    @Override
    protected void onCustomLeftClicked(View view) {
        super.onCustomLeftClicked(view);
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The tracked event names which step the user was on when leaving.
     */
    private void handleBack() {
        // While still in step three, the screen finishes right away. Once installing has begun, an
        // exit confirmation is shown instead.
        if (isThirdStep) {
            // 点击操作 埋点数据
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            trackEventWithOpenIDAndTime("cameraThirdStepBack", "camConfigAdd", params);
            finish();
        } else {
            // 点击操作 埋点数据
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            trackEventWithOpenIDAndTime("cameraFourthStepBack", "camConfigAdd", params);
            showExitDialog();
        }
    }

    /**
     * The same decision as handleBack, made on the key event itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here like handleBack and consumes it, so onBackPressed does not
        // run for it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isThirdStep) {
                // 点击操作 埋点数据
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("cameraFourthStepBack", "camConfigAdd", params);
                showExitDialog();
            } else {
                // 点击操作 埋点数据
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("cameraThirdStepBack", "camConfigAdd", params);
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 展示弹出框
     */
    private void showExitDialog() {
        // setIsBack(false) is passed to the dialog. Confirming finishes only this activity;
        // cancelling just closes the dialog.
        final NormalSelectDialog selectDialog = new NormalSelectDialog();
        selectDialog.setIsBack(false);
        selectDialog.setNormalSelectDialog(R.string.adddevicestep3_finsh_dialog_title, R.string.adddevicestep3_finsh_dialog_detial, R.string.adddevicestep3_finsh_dialog_exit, R.string.dialog_cancel, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                finish();
                selectDialog.dismiss();
            }

            @Override
            public void OnNormalSelectCancel() {
                selectDialog.dismiss();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(selectDialog, "mNormalAlertDialog");
        transaction.commitAllowingStateLoss();
    }

}
