/*
 * Runs the live-view screen for one camera. start() packs the device details into an Intent, and
 * onCreate reads them back and binds the views. A play tap asks the server for stream URLs, picks
 * the RTMP or HLS address from the network type and a free-data switch, and plays it in
 * HLSRealTimeView. While video plays, a 30 s heartbeat and a 10 s stall watchdog run on Handlers;
 * stopPlayback ends both. The same screen also handles push-to-talk voice clips of up to 20 s,
 * accelerometer-driven and manual switching between portrait and full-screen landscape,
 * pull-to-refresh of device state, and menu routes to settings and flow census. All state is
 * shared through fields on the main thread. Several call orders matter, such as reading extras
 * before binding views and measuring the portrait layout before any landscape switch.
 */
package com.netease.camera.privacyCamera.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.baseCamera.view.AnimTextView;
import com.netease.camera.cameraRelated.personalCamera.event.FlowSwitchChangeEvent;
import com.netease.camera.cameraRelated.privateCamera.action.PrivateCamAction;
import com.netease.camera.cameraRelated.privateCamera.datainfo.SwitchData;
import com.netease.camera.deviceSetting.activity.DeviceSettingFlowCensusActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestViewMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.deviceSetting.event.DeviceDeletedEvent;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.CameraDismissManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.receiver.NetBroadcastReceiver;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.LoadingView;
import com.netease.camera.global.view.VoiceView;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.activity.HomeActivity;
import com.netease.camera.homePage.datainfo.CamRefreshData;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.homePage.receiver.HomeListener;
import com.netease.camera.privacyCamera.action.NOSVoiceAction;
import com.netease.camera.privacyCamera.action.PersonCamAction;
import com.netease.camera.privacyCamera.constant.CamConstant;
import com.netease.camera.privacyCamera.datainfo.CamHeartData;
import com.netease.camera.privacyCamera.datainfo.GoData;
import com.netease.camera.privacyCamera.datainfo.PersonCamData;
import com.netease.camera.privacyCamera.datainfo.StopPersonCamData;
import com.netease.camera.privacyCamera.datainfo.UploadSwichData;
import com.netease.camera.privacyCamera.event.PersonalCameraIgnoreStopActionEvent;
import com.netease.camera.privacyCamera.event.PersonalCameraRefreshEvent;
import com.netease.camera.privacyCamera.touch.PressTouchListener;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.shareCamera.activity.ShareCameraMainActivity;
import com.netease.htlog.HTLog;
import com.netease.media.AudioRecord;
import com.netease.media.OnInfoListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as its own click listener, network-change handler, player-state listener (onChange)
 * and pull-to-refresh delegate, so these callbacks all share the fields below.
 */
public class PersonalCameraActivity extends BaseActivity implements View.OnClickListener, NetBroadcastReceiver.NetEventHandler, HLSRealTimeView.OnRealTimeVideoChangeListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Selectors passed to switchControlMode. -1 flips the current shown or hidden state; the
     * others each set a fixed visibility, hidden flag and hide timer.
     */
    private static int MODE_TOGGLE = -1;
    private static int MODE_PLAYING = 0;
    private static int MODE_PAUSED = 1;
    private static int MODE_CONTROLS_SHOWN = 2;
    private static int MODE_LOADING = 3;

    private AppBarLayout appBarLayout;
    private BGARefreshLayout refreshLayout;
    public HLSRealTimeView videoView;
    private LinearLayout offlineLayout;
    private RelativeLayout controlLayout;
    public RelativeLayout clickLayout;
    private ImageView coverImageView;
    private ImageButton controlButton;
    private ImageView animImageView;
    private RelativeLayout voiceShareRecordLayout;
    private ImageButton voiceButton;
    private ImageButton screenButton;
    private SeekBar voiceSeekBar;
    private ImageView stateImageView;
    private TextView stateTextView;
    private RelativeLayout netChangeTipsLayout;
    private LinearLayout cloudOwnerLayout;
    private LinearLayout cloudSharedLayout;
    private LinearLayout shareToFriendLayout;
    private ImageButton shareToFriendButton;
    private TextView shareToFriendTextView;
    private ImageView cloudOwnerImageView;
    private ImageButton voiceTalkButton;
    private TextView voiceTipsTextView;
    private TextView voiceTimeTextView;
    private TextView voiceTitleTextView;
    private VoiceView voiceAnimationView;
    LoadingView loadingView;
    AnimTextView animTextView;
    RelativeLayout animLayout;
    private RelativeLayout baseLayout;


    // Handler
    Handler heartbeatHandler = new Handler(), reconnectHandler = new Handler(), stopHandler = new Handler(),
            controlHideHandler = new Handler(), pauseHandler = new Handler();
    Handler messageHandler = new Handler() {
        @Override
        @TargetApi(16)
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Receives message 888 from OrientationHandlerListener with the device angle in arg1, and
     * turns it into a requested screen orientation.
     */
    private Handler orientationHandler;
    /**
     * Held so that onDestroy can clear the pending snapshot load for this target.
     */
    private SimpleTarget snapshotTarget;
    private Glide glide;

    // Device
    private String deviceId, camName, shortCamName, snapshotUrl;
    /**
     * Both URLs are filled from each successful play response; playUrl is then set to one of them
     * depending on useHlsUrl.
     */
    private String rtmpUrl = "", hlsUrl = "";
    /**
     * Portrait size of the video area, measured once in onWindowFocusChanged. It restores the
     * layout after landscape and is the size requested for snapshot images.
     */
    private float snapshotWidth, snapshotHeight;
    /**
     * status 0 means online and any other value shows the offline layout; handleHttpError sets -1.
     * flowSwitch starts at -2 as a "not loaded" marker, so loadSwitchState fetches it only once;
     * -1 hides the flow-census menu entry.
     */
    private int status, cloudDays, flowSwitch = -2, location;
    private boolean isOwner, canViewRecord, canSendVoice, isPrivateCamera;

    // Self
    private CamApplication app;
    private PersonCamAction personCamAction;
    protected PrivateCamAction privateCamAction;


    // PersonCam
    long playStartTime;
    /**
     * Set in onCreate and used in onDestroy to report how long the screen was open.
     */
    long enterTime;

    //Heartbeat
    private static final int HEARTBEAT_INTERVAL = 30 * 1000;

    // VolumeLevel
    private float playVolume = 10, volume = 1.0F, volumeBeforeMute;

    // Screen
    private boolean seeking = false, fullScreen = false, layoutDone = false, ignoreStopOnExit = false,
            needsReload = true,
            muted = false, controlsHidden = false, playing = false, snapshotChanged = false, recordPromptShown = false,
            refreshing = false;
    /**
     * Read by onCreateOptionsMenu to show and enable the flow-census item; set through
     * setFlowCensusEnabled.
     */
    protected boolean flowCensusEnabled = false;
    /**
     * firstPlay picks the tips animation over the spinner for the first play request only.
     * firstRender leaves the controls hidden after the first rendered frame. autoRefresh comes
     * from the launching Intent.
     */
    boolean firstPlay = true, firstRender = true, autoRefresh;

    /*--------------------------------------------------------横竖屏幕-----------------------------------------------------*/
    // 屏幕方向判断
    private Sensor sensor;
    private SensorManager sensorManager;
    /**
     * Always registered while resumed. It computes sensedPortrait on every accelerometer event and
     * re-registers orientationHandlerListener when the device agrees with the requested
     * orientation.
     */
    private OrientationTracker orientationTracker;
    private SensorManager orientationSensorManager;
    private Sensor orientationSensor;
    /**
     * The listener that actually rotates the screen. toggleFullScreen unregisters it so that a
     * manual switch is not undone at once.
     */
    private OrientationHandlerListener orientationHandlerListener;

    // Player
    private String playUrl = "";
    /**
     * When true, the play response's HLS URL is used instead of the RTMP URL. It is read only
     * inside the play-request success callback.
     */
    boolean useHlsUrl = false;
    /**
     * Set by the full-screen button and cleared by returning to portrait or by a sensor switch to
     * reverse landscape; it inverts how OrientationTracker reads two angle ranges.
     */
    boolean manualLandscape = false;
    /**
     * What the device's physical position suggests, as computed by OrientationTracker.
     */
    private boolean sensedPortrait = true;
    /**
     * What the activity last requested. OrientationHandlerListener acts only while this differs
     * from sensedPortrait.
     */
    private boolean portraitOrientation = true;

    // Net
    private boolean freeSwitchAllowed = true;
    /**
     * Set to the current playing flag just before opening the record or settings screen. onResume
     * reads it once to restart playback and then clears it.
     */
    private boolean resumePlayback;
    /**
     * Starts at -1 so that the first network callback always registers as a change; later
     * callbacks act only when the state value differs from the stored one.
     */
    private int netState = -1;

    private Toolbar toolbar;

    private View toolbarBottomLine;

    /**
     * Both items stay null until onCreateOptionsMenu runs, so the toolbar style methods null-check
     * them.
     */
    private MenuItem settingMenuItem;

    private MenuItem flowCensusMenuItem;









    // 声明文件变量
    private AudioRecord audioRecord;
    /**
     * Recording target at cacheDir/deviceId. startRecording deletes it and creates it again for
     * each press, so only the latest clip exists.
     */
    private File voiceFile;

    // 录音
    private boolean isTalking = false;
    /**
     * Playback volume saved when a talk press starts, so onRelease can restore it after playback
     * was muted for recording.
     */
    private float preTalkVolume = 0;
    private Handler timerHandler = new Handler(); // 定时器，实现20秒倒计时
    private Handler sendResultHandler = new Handler(); // 发送语音结果的handler，用于显示消息然后进行还原
    private NOSVoiceAction voiceAction = new NOSVoiceAction(); // 语音发送动作的类

    // 录音状态
    private boolean talkValid = false; // 是否合法
    /**
     * Set to false only by the "renderingstart" player event, and set back to true by "stop", the
     * pause button and bindViews. Talking is therefore possible only while video renders.
     */
    private boolean voiceDisabled = true; // 是否禁用
    /**
     * Refreshed from each play response (audio switch value 1 means on). The owner's confirm
     * dialog also sets it to true locally.
     */
    private boolean audioSwitchOn = true; // 开关
    /**
     * Set when a press is refused because the audio switch is off, so the release and move
     * callbacks of that same press do nothing.
     */
    private boolean talkBlocked = false; // 触摸是否被阻断
    /**
     * Result of startVoiceRecord for the current press. When it is false, later callbacks of that
     * press are ignored, like a blocked press.
     */
    private boolean recordStarted = false; // 是否开始了录音

    private HomeListener homeListener; // 监听home键的类

    /**
     * Start time of the current press, used for the talk-duration tracking event.
     */
    long talkStartTime; // 点击说话的开始时间

    /**
     * Extra keys must match the ones onCreate reads. Several keys differ from the parameter names,
     * such as "snapshot", "clouddays", "isCanViewRecord", "isCanSendVoice" and "isAutoRefresh".
     */
    public static void start(Context context, String deviceId, String snapshotUrl, int status, int cloudDays,
                             String camName, boolean isOwner, int location, boolean canViewRecord, boolean canSendVoice,
                             boolean isPrivateCamera, boolean autoRefresh) {
        Intent intent = new Intent(context, PersonalCameraActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("snapshot", snapshotUrl);
        intent.putExtra("status", status);
        intent.putExtra("clouddays", cloudDays);
        intent.putExtra("camName", camName);
        intent.putExtra("location", location);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("isCanViewRecord", canViewRecord);
        intent.putExtra("isCanSendVoice", canSendVoice);
        intent.putExtra("isPrivateCamera", isPrivateCamera);
        intent.putExtra("isAutoRefresh", autoRefresh);
        Log.i("ccc","com.netease.camera.privacyCamera.activity");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcamera);
        enterTime = System.currentTimeMillis();

        // 获取设备信息
        deviceId = getIntent().getStringExtra("deviceId");
        snapshotUrl = getIntent().getStringExtra("snapshot");
        // The default status of 1 counts as offline in updateStateView until a refresh returns the
        // real value.
        status = getIntent().getIntExtra("status", 1);
        camName = getIntent().getStringExtra("camName");
        cloudDays = getIntent().getIntExtra("clouddays", 1);
        location = getIntent().getIntExtra("location", 1);
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        canViewRecord = getIntent().getBooleanExtra("isCanViewRecord", false);
        canSendVoice = getIntent().getBooleanExtra("isCanSendVoice", false);
        isPrivateCamera = getIntent().getBooleanExtra("isPrivateCamera", false);
        autoRefresh = getIntent().getBooleanExtra("isAutoRefresh", false);

        initViews();
        updateTitle();
        EventBus.getDefault().register(this);

        app = (CamApplication) getApplication();
        personCamAction = new PersonCamAction(this);

        baseLayout = (RelativeLayout) findViewById(R.id.baselayout);

        // 绑定视图和点击事件
        bindViews();
        // Paired with unRegisterDialogLister in onDestroy; dismissListener handles the global
        // confirm dialogs.
        CameraDismissManager.getInstance().registerDialogListener(dismissListener);

        //判断是否需要自动刷新
        if (autoRefresh) {
            // The loading dialog is dismissed by refreshPlayInfo on both success and failure.
            showLoadingDialog();
            refreshPlayInfo(false);
        }

        //获取开关状态
        loadSwitchState();
    }

    /**
     * Runs only for the owner and only while flowSwitch still holds the -2 "not loaded" marker, so
     * repeated refreshes do not ask again once a value arrived. Any received value other than -1
     * enables the flow-census menu entry. A null response leaves the marker in place, so the next
     * refresh asks again.
     */
    private void loadSwitchState() {
        if (isOwner && flowSwitch == -2) {
            privateCamAction.getSwitch(deviceId, 11, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object response) {
                    SwitchData data = (SwitchData) response;
                    if (data != null) {
                        flowSwitch =data.getSwitchValue();
                        setFlowCensusEnabled(flowSwitch != -1);
                    }
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    String showMsg = ErrorProcessor.getErrorMsg(error);
                    ToastUtil.showToast(PersonalCameraActivity.this, showMsg);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Views have real widths only after layout, so sizing is done here. layoutDone limits it
        // to the first call.
        super.onWindowFocusChanged(hasFocus);

        // 执行一些UI布局的动态调整
        if (!layoutDone) {
            LinearLayout.LayoutParams clickLayoutParams = (LinearLayout.LayoutParams) clickLayout.getLayoutParams();
            // The video area gets a 360:202 aspect ratio. For example, a width of 1080 px gives
            // 1080 * 202 / 360 = 606 px high.
            clickLayoutParams.height = clickLayout.getWidth() * 202 / 360;
            CamConstant.CAM_HEIGHT_PORTRAIT = DeviceUtil.px2dip(clickLayout.getWidth() * 202 / 360);
            clickLayoutParams.width = clickLayout.getWidth();
            snapshotWidth = clickLayout.getWidth();
            snapshotHeight = clickLayout.getWidth() * 202 / 360;
            clickLayout.setLayoutParams(clickLayoutParams);
            // The voice, share and record panel gets whatever height the refresh layout has left
            // below the video area.
            int height = refreshLayout.getHeight() - (int) snapshotHeight;
            LinearLayout.LayoutParams recordLayoutParams = (LinearLayout.LayoutParams) voiceShareRecordLayout.getLayoutParams();
            recordLayoutParams.height = height;
            voiceShareRecordLayout.setLayoutParams(recordLayoutParams);
            // On screens whose SCREEN_HEIGHT is below 1000, the countdown text sits 10 dp above
            // the bottom instead of its layout default.
            if (CamApplication.SCREEN_HEIGHT < 1000) {
                RelativeLayout.LayoutParams carpoolLayoutParams = (RelativeLayout.LayoutParams) voiceTimeTextView.getLayoutParams();
                carpoolLayoutParams.bottomMargin = (int) (10 * CamApplication.SCREEN_DENSITY);
                voiceTimeTextView.setLayoutParams(carpoolLayoutParams);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
            // Places the loading view a third of the way down the video area;
            // onConfigurationChanged redoes this for each orientation.
            params.topMargin = clickLayoutParams.height / 3;
            loadingView.setLayoutParams(params);
            // Also records the display size and starts the first device call, so it belongs inside
            // the once-only block.
            initDisplayAndSeekBar();
            layoutDone = true;
        }

    }

    /**
     * Installs the toolbar as the support action bar; updateTitle and the menu depend on this
     * having run.
     */
    protected void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarBottomLine = findViewById(R.id.toolbar_bottomline);

        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setTitleBarNormalStyle() {
        // Restores the default toolbar look after a talk press, including both menu icons when the
        // menu exists.
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorOliveGreen));
        toolbarBottomLine.setBackgroundColor(getResources().getColor(R.color.base_divide_color));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        if (settingMenuItem != null) {
            settingMenuItem.setIcon(R.drawable.icon_play_setting_white);
        }
        if (flowCensusMenuItem != null) {
            flowCensusMenuItem.setIcon(R.drawable.ic_flow_census_entry);
        }
    }

    private void setTitleBarRedStyle() {
        // Turns the toolbar red while the finger has slid outside the talk button, to warn that
        // release will cancel; the flow-census icon is left as it is.
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_eb595c));
        toolbarBottomLine.setBackgroundColor(getResources().getColor(R.color.color_eb595c));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        if (settingMenuItem != null) {
            settingMenuItem.setIcon(R.drawable.icon_play_setting_white);
        }
    }

    private void updateTitle() {
        // Names longer than 10 characters keep their first 9 characters plus "...". For example,
        // "LivingRoomCam" (13) becomes "LivingRoo...", and a 10-character name is kept whole.
        if (camName.length() > 10) {
            shortCamName = camName.substring(0, 9) + "...";
        } else {
            shortCamName = camName;
        }
        // The title is set only while ActivityManager lists this activity.
        if (ActivityManager.getInstance().isActivityExist(PersonalCameraActivity.class.getSimpleName())) {
            getSupportActionBar().setTitle(shortCamName);
        }
    }

    /**
     * Finds every view and wires the listeners. It also creates the sensor machinery, the home-key
     * listener and privateCamAction, so it must run before anything that uses them.
     */
    private void bindViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.personcamera_refreshlayout);
        videoView = (HLSRealTimeView) findViewById(R.id.personcamera_hlsrealview);
        coverImageView = (ImageView) findViewById(R.id.personcamera_conver_imageview);
        controlButton = (ImageButton) findViewById(R.id.personcamera_control_imagebutton);
        voiceButton = (ImageButton) findViewById(R.id.personcamera_voice_imagebutton);
        screenButton = (ImageButton) findViewById(R.id.personcamera_screen_imagebutton);
        voiceSeekBar = (SeekBar) findViewById(R.id.personcamera_voice_seekbar);
        stateImageView = (ImageView) findViewById(R.id.personcamera_state_imageview);
        stateTextView = (TextView) findViewById(R.id.personcamera_state_textview);
        controlLayout = (RelativeLayout) findViewById(R.id.personcamera_control_layout);
        clickLayout = (RelativeLayout) findViewById(R.id.personcamera_click_layout);
        voiceShareRecordLayout = (RelativeLayout) findViewById(R.id.personcamera_voice_share_record_RLayout);
        animImageView = (ImageView) findViewById(R.id.personcamera_anim_imageview);
        offlineLayout = (LinearLayout) findViewById(R.id.personcamera_offline_layout);
        netChangeTipsLayout = (RelativeLayout) findViewById(R.id.netChange_topTips_layout);

        // Shows a placeholder until loadSnapshot or the app's cached drawable replaces it.
        Glide.with(this).load(R.drawable.snap_default).fitCenter().into(coverImageView);

        // 分享给朋友
        shareToFriendLayout = (LinearLayout) findViewById(R.id.personcamera_share_to_friend_layout);
        shareToFriendButton = (ImageButton) findViewById(R.id.personcamera_share_to_friend_imageButton);
        shareToFriendTextView = (TextView) findViewById(R.id.personcamera_share_to_friend_textview);
        shareToFriendButton.setOnClickListener(this);

        // 说话、云存储
        voiceTalkButton = (ImageButton) findViewById(R.id.personcamera_voice_imageButton);
        voiceTipsTextView = (TextView) findViewById(R.id.personcamera_voiceTips_textView);
        voiceTimeTextView = (TextView) findViewById(R.id.personcamera_voiceTime_textView);
        voiceTitleTextView = (TextView) findViewById(R.id.personcamera_voice_title_textView);
        voiceAnimationView = (VoiceView) findViewById(R.id.personcamera_voice_animationView);
        voiceAnimationView.setVisibility(View.GONE);
        // initVoiceTouch captures deviceId as the recording file name, so it needs the extras read
        // first.
        initVoiceTouch();
        voiceDisabled = true;
        cloudOwnerLayout = (LinearLayout) findViewById(R.id.personcamera_cloud_owner_layout);
        cloudOwnerImageView = (ImageView) findViewById(R.id.personcamera_cloud_owner_imageView);
        cloudSharedLayout = (LinearLayout) findViewById(R.id.personcamera_cloud_shared_layout);
        cloudOwnerImageView.setOnClickListener(this);
        cloudSharedLayout.setOnClickListener(this);

        // Needs the share, cloud and voice views bound just above, since it sets their visibility
        // from isOwner and the permission flags.
        updatePermissionViews();

        controlButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        controlLayout.setOnClickListener(this);

        // 将监听事件绑定在videoView上
        videoView.setOnRealTimeVideoChangeListner(this);
        videoView.setCanScale(false);


        videoView.setOnSingleTapListener(new HLSRealTimeView.OnSingleTapListener() {

            @Override
            public void onSingleTap() {
            }
        });

        // A tap on the video toggles the controls only while a play is in progress; otherwise it
        // does nothing.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放过程中点击显示界面
                if (playing)
                    switchControlMode(MODE_TOGGLE);
            }
        });

        loadingView = (LoadingView) findViewById(R.id.anim_loading_view);
        loadingView.setSrc(R.drawable.icon_whitecamera, R.drawable.icon_white_loading);

        animTextView = (AnimTextView) findViewById(R.id.anim_text_view);
        animLayout = (RelativeLayout) findViewById(R.id.personcamera_anim_layout);
        animTextView.setTitle(new String[]{getResources().getString(R.string.personal_camera_tips1),
                getResources().getString(R.string.personal_camera_tips2), getResources().getString(R.string.personal_camera_tips3), getResources().getString(R.string.personal_camera_tips4)});

        // 重力感应计算屏幕方向
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The angle comes from OrientationHandlerListener. Exact boundary values (45,
                    // 135, 225, 315, 0) and the -1 "flat" angle match no branch, so the requested
                    // orientation stays as it is.
                    case 888:
                        int orientation = msg.arg1;
                        if (orientation > 45 && orientation < 135) {
                            // Only the reverse-landscape branch clears manualLandscape, which
                            // hands control back to the sensor after a manual switch.
                            manualLandscape = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            sensedPortrait = false;
                            portraitOrientation = false;
                        } else if (orientation > 135 && orientation < 225) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            sensedPortrait = true;
                            portraitOrientation = true;
                        } else if (orientation > 225 && orientation < 315) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            sensedPortrait = false;
                            portraitOrientation = false;
                        } else if ((orientation > 315 && orientation < 360) ||
                                (orientation > 0 && orientation < 45)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            sensedPortrait = true;
                            portraitOrientation = true;
                        }
                        break;
                }
            }
        };

        // The handler is passed in so that the listener posts angles to the main thread through
        // it.
        orientationHandlerListener = new OrientationHandlerListener(orientationHandler);
        orientationSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        orientationSensor = orientationSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationTracker = new OrientationTracker();
        initHomeListener();

        privateCamAction = new PrivateCamAction(this);
    }

    /*--------------------------------------------------------横竖屏幕-----------------------------------------------------*/
    // 传感器监听器，进行判定
    public class OrientationHandlerListener implements SensorEventListener {
        private Handler handler;

        public OrientationHandlerListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensedPortrait != portraitOrientation) {
                float x = -event.values[0];
                float y = -event.values[1];
                float z = -event.values[2];
                // Uses the squared in-plane tilt. If 4 * (x² + y²) < z², the device is lying close
                // to flat and the angle stays -1. For example, x=0, y=-9.8, z=0 gives 384 ≥ 0.
                float magnitude = x * x + y * y;
                int orientation = -1;
                if (magnitude * 4 >= z * z) {
                    // atan2 gives radians, and 57.29578 converts them to degrees. The empty-bodied
                    // loops wrap the result into 0–359. For an upright device (x=0, y=-9.8)
                    // atan2(9.8, 0) is 90°, so the angle is 90 - 90 = 0. Rolled onto its side
                    // (x=-9.8, y=0) it gives 90 - 180 = -90, which wraps to 270.
                    for (orientation = 90 - Math.round(
                            (float) Math.atan2(-y, x) * 57.29578F);
                         orientation >= 360; orientation -= 360)
                        ;
                    for (; orientation < 0; orientation += 360)
                        ;
                }
                if (handler != null) {
                    // The angle travels in arg1. A -1 from a flat device is sent too, and the
                    // handler ignores it.
                    Message callbackMsg = handler.obtainMessage(
                            888, orientation, 0);
                    callbackMsg.sendToTarget();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    /**
     * Always-on classifier. It decides whether the device's position counts as portrait and
     * re-enables the rotating listener once that agrees with the requested orientation.
     */
    public class OrientationTracker implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            int orientation = -1;
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            float magnitude = x * x + y * y;
            // Same angle computation as OrientationHandlerListener. An angle of -1 (device flat)
            // or an exact boundary leaves sensedPortrait unchanged.
            if (magnitude * 4 >= z * z) {
                orientation = 90 - Math.round(
                        (float) Math.atan2(-y, x) * 57.29578F);
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Under manualLandscape, the 45–135 range and the upright range swap meaning. An
            // upright device then agrees with the forced landscape, while tilting into 45–135
            // disagrees and lets the rotating listener switch to reverse landscape.
            if (orientation > 45 && orientation < 135) {
                if (manualLandscape) sensedPortrait = true;
                else sensedPortrait = false;
            } else if (orientation > 135 && orientation < 225) {
                sensedPortrait = true;
            } else if (orientation > 225 && orientation < 315) {
                sensedPortrait = false;
            } else if ((orientation > 315 && orientation < 360)
                    || (orientation > 0 && orientation < 45)) {
                if (manualLandscape) sensedPortrait = false;
                else sensedPortrait = true;
            }

            // Re-arms the rotating listener whenever the physical and requested orientations
            // agree. toggleFullScreen disarms it, so a manual switch holds until the device is
            // turned to match.
            if (portraitOrientation == sensedPortrait) {
                sensorManager.registerListener(orientationHandlerListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    /**
     * Called once from the layout block in onWindowFocusChanged. It records the screen size in
     * CamConstant, wires the volume slider and refreshes the state view.
     */
    private void initDisplayAndSeekBar() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        CamConstant.ScreenWidth = dm.widthPixels;
        CamConstant.ScreenHeight = dm.heightPixels;

        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider progress is divided by 10 to get the volume. For example, progress 7
                // gives 0.7. Progress 0 counts as muted and any other value as unmuted.
                playVolume = (float) progress / 10;
                if (videoView.isPlaying()) {
                    videoView.setVolume(playVolume);
                }
                volume = playVolume;
                if (progress > 0) {
                    voiceButton.setImageResource(R.drawable.personcamera_volume);
                    muted = false;
                } else {
                    voiceButton.setImageResource(R.drawable.personcamera_mute);
                    muted = true;
                }
                // Only user drags update the unmute level, so the programmatic setProgress calls
                // from the mute button do not overwrite it.
                if (seeking) {
                    volumeBeforeMute = playVolume;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                // While dragging, MODE_PAUSED keeps the controls shown and cancels the auto-hide;
                // on release, MODE_PLAYING schedules it again.
                switchControlMode(MODE_PAUSED);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                switchControlMode(MODE_PLAYING);
            }
        });
        voiceButton.setImageResource(R.drawable.personcamera_volume);
        updateStateView();
        personCamAction.getGo(deviceId, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                GoData data = (GoData) response;
            }

            @Override
            public void onFailedListener(VolleyError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personcamera_share_to_friend_imageButton:
                Map<String, String> trackInfo = new HashMap<String, String>();
                trackInfo.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickShare", "Share", trackInfo);
                Intent shareIntent = new Intent(this, ShareCameraMainActivity.class);
                shareIntent.putExtra("deviceId", deviceId);
                startActivity(shareIntent);
                break;
            case R.id.personcamera_cloud_owner_imageView:
            case R.id.personcamera_cloud_shared_layout:
                Map<String, String> trackInfo2 = new HashMap<String, String>();
                trackInfo2.put("ifOwner", TrackInfo.getIfOwner());
                trackInfo2.put("ifWIFI", TrackInfo.getIfWifi());
                trackEventWithOpenIDAndTime("startPlayRecord", "record", trackInfo2);
                openRecord();
                break;
            case R.id.personcamera_control_imagebutton:
                // Stopping resets the retry count so that the next play gets the full three
                // watchdog retries. It also disables talking, refreshing the talk button unless a
                // press is still in progress.
                if (playing) {
                    Map<String, String> trackInfo8 = new HashMap<String, String>();
                    trackInfo8.put("ifWIFI", TrackInfo.getIfWifi());
                    trackInfo8.put("duration", TrackInfo.getDuration(playStartTime, System.currentTimeMillis()));
                    trackEventWithOpenIDAndTime("endPlayPrivateNormalScreen", "play", trackInfo8);
                    reconnectCount = 0;
                    voiceDisabled = true;
                    if (!isTalking) {
                        updateVoiceButton();
                    }
                    stopPlayback();
                    personCamAction.cancelPlayRequest();
                    playing = false;
                } else {
                    // Starts the duration that is reported when playback is stopped from this
                    // button.
                    playStartTime = System.currentTimeMillis();
                    Map<String, String> trackInfo7 = new HashMap<String, String>();
                    trackInfo7.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("startPlayPrivate", "play", trackInfo7);
                    // With no connection at all, only a toast is shown and playing stays false.
                    if (NetUtil.isNetConntect(getBaseContext())) {
                        HTLog.e("requestUrl " + System.currentTimeMillis());
                        playWithNetworkCheck();
                    } else {
                        showNetworkError();
                    }
                }
                break;
            case R.id.personcamera_voice_imagebutton:
                if (!muted) {
                    // Mute
                    volumeBeforeMute = playVolume;
                    voiceButton.setImageResource(R.drawable.personcamera_mute);
                    if (videoView.isPlaying()) {
                        videoView.setVolume(0.0F);
                    }
                    // When the progress value changes, setProgress(0) fires onProgressChanged,
                    // which sets playVolume and volume to 0 and marks the state muted.
                    voiceSeekBar.setProgress(0);
                    volume = playVolume;
                    muted = true;
                } else {
                    // Unmute
                    voiceButton.setImageResource(R.drawable.personcamera_volume);
                    // If the saved level was 0, unmuting uses 0.5 instead. The slider is then set
                    // to (int)(0.5 * 10) = 5.
                    if (volumeBeforeMute == 0) {
                        volumeBeforeMute = 0.5F;
                    }
                    if (videoView.isPlaying()) {
                        videoView.setVolume(volumeBeforeMute);
                    }
                    voiceSeekBar.setProgress((int) (volumeBeforeMute * 10));
                    volume = playVolume;
                    muted = false;
                }
                break;
            case R.id.personcamera_screen_imagebutton:
                toggleFullScreen();
                break;


        }
    }

    private void setRefreshEnabled(boolean enabled) {
        // Pull-to-refresh works only when asked for and not in full screen; a null delegate turns
        // it off.
        if (enabled && !fullScreen) {
            refreshLayout.setDelegate(this);
        } else {
            refreshLayout.setDelegate(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(orientationHandlerListener);
        orientationSensorManager.unregisterListener(orientationTracker);
        stopPlayback();
        playing = false;
        personCamAction.cancelPlayRequest();
        pauseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                coverImageView.setVisibility(View.VISIBLE);
            }
        }, 500);
        homeListener.stopWatch();
        // Removes this from the network listeners; onResume adds it back.
        NetBroadcastReceiver.mListeners.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listeners are registered 500 ms after resume. Both are registered on the
        // sensor object from bindViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sensorManager.registerListener(orientationHandlerListener, sensor, SensorManager.SENSOR_DELAY_UI);
                orientationSensorManager.registerListener(orientationTracker, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }, 500);

        // Set only when the record or settings screen was opened during playback. It calls
        // requestPlayUrl directly, so the mobile-data dialog in playWithNetworkCheck is not shown
        // again.
        if (resumePlayback) {
            if (NetUtil.isNetConntect(getBaseContext())) {
                HTLog.e("requestUrl " + System.currentTimeMillis());
                requestPlayUrl();
            } else {
                showNetworkError();
            }
        }
        resumePlayback = false;
        homeListener.startWatch();
        NetBroadcastReceiver.mListeners.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 增加退出统计
        Map<String, String> trackInfo = new HashMap<String, String>();
        trackInfo.put("duration", TrackInfo.getDuration(enterTime, System.currentTimeMillis()));
        trackEventWithOpenIDAndTime("exitPrivate", "Private", trackInfo);
        // Set by the delete and ignore events and by some dismiss-dialog statuses, so no stop call
        // is made for a device that is gone.
        if (!ignoreStopOnExit) {
            stopPersonCamRequest();
        }

        // 取消未完成的请求
        if (privateCamAction != null) {
            privateCamAction.cancelRequest();
            privateCamAction = null;
        }
        personCamAction.cancelRequest();
        personCamAction = null;
        EventBus.getDefault().unregister(this);
        // Handlers are set to null after clearing, so later null checks (stopTimers,
        // scheduleHideControls, startPlayback) skip them.
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
            heartbeatHandler = null;
        }
        if (reconnectHandler != null) {
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler = null;
        }
        if (controlHideHandler != null) {
            controlHideHandler.removeCallbacksAndMessages(null);
            controlHideHandler = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (snapshotTarget != null) {
            glide.clear(snapshotTarget);
        }
        if (pauseHandler != null) {
            pauseHandler.removeCallbacksAndMessages(null);
            pauseHandler = null;
        }
        if (voiceAction != null) {
            voiceAction.cancelAll();
            voiceAction = null;
        }

        CameraDismissManager.getInstance().unRegisterDialogLister(dismissListener);

    }

    private void initHomeListener() {
        // Pressing Home stops the player session straight away, before onPause runs its own stop.
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                videoView.stopSession();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
    }

    /*--------------------------------------------------------Net-----------------------------------------------------*/
    private void requestPlayUrl() {
        // Marks the screen as playing before the request returns, so another tap on the play
        // button follows the stop branch. The first play shows the animated tips; later plays show
        // the spinning button.
        playing = true;
        if (firstPlay) {
            animLayout.setVisibility(View.VISIBLE);
            animTextView.doAnim();
            switchControlMode(MODE_LOADING);
            firstPlay = false;
        } else {
            startLoadingAnimation();
        }
        setRefreshEnabled(false);
        personCamAction.getPersonCam(deviceId, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                PersonCamData data = (PersonCamData) response;
                // Any other code only shows the controls again, and playing stays true.
                if (data.getCode() == 200) {
                    playUrl = data.getRtmpUrl();
                    hlsUrl = data.getHlsUrl();
                    rtmpUrl = data.getRtmpUrl();
                    audioSwitchOn = (data.getAudioSwitch() == 1);
                    // useHlsUrl is read here, after the asynchronous response arrives, so a value
                    // set just after requestPlayUrl still applies.
                    if (useHlsUrl) {
                        playUrl = hlsUrl;
                    }
                    startPlayback();

                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // HttpDataError goes through handleHttpError. NoConnectionError stops nothing and
                // shows no toast. Every other error stops playback and shows the message.
                int errorCode = -1;
                if (error instanceof HttpDataError)
                    errorCode = ((HttpDataError) error).getErrorCode();
                if (error instanceof HttpDataError) {
                    handleHttpError((HttpDataError) error);
                    playing = false;
                } else if (!(error instanceof NoConnectionError)) {
                    stopPlayback();
                    playing = false;
                }
                String showMsg = ErrorProcessor.getErrorMsg(error);
                // Error code 3001 for a non-owner replaces the generic message with a fixed string
                // resource.
                if (errorCode == 3001 && !isOwner) {
                    showMsg = getString(R.string.personal_camera_shared_turn_off);
                }
                if (!(error instanceof NoConnectionError))
                    ToastUtil.showToast(PersonalCameraActivity.this, showMsg);
            }
        });
    }

    private void stopPersonCamRequest() {
        // Sends the stop-stream call on exit; the response and any failure are ignored.
        personCamAction.stopPersonCam(deviceId, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                StopPersonCamData data = (StopPersonCamData) response;
            }

            @Override
            public void onFailedListener(VolleyError error) {

            }
        });
    }

    private void playWithNetworkCheck() {

        if (NetUtil.isWifiConnect(getBaseContext())) {
            requestPlayUrl();
            // Assigned after the request call, but it still takes effect because the flag is only
            // read in the response callback.
            useHlsUrl = false;
        } else if (GlobalSessionManager.getInstance().getFreeSwitch() == 1 && freeSwitchAllowed) {
            animLayout.setVisibility(View.GONE);
            show3GDialog();
        } else {
            if (GlobalSessionManager.getInstance().getFreeSwitch() == 1) {
                useHlsUrl = true;
            } else {
                useHlsUrl = false;
            }
            // needsReload shows the network tip on the first mobile play after a network change;
            // onNetChange sets it again.
            if (needsReload) {
                showNetTip();
                requestPlayUrl();
                needsReload = false;
            } else {
                requestPlayUrl();
            }

        }


    }

    private void startPlayback() {

        if (stopHandler != null)
            stopHandler.removeCallbacksAndMessages(null);
        // The URL is empty before the first response and after the watchdog gives up, and then a
        // fresh URL is requested instead.
        if (playUrl.equals(""))
            requestPlayUrl();
        else {
            videoView.startSession(playUrl);
            // A position of -1 means no watchdog is running, because playback was stopped or the
            // watchdog gave up. The count is reset so the next session gets its own three retries
            // and a fresh watchdog.
            if (reconnectPosition == -1) {
                reconnectCount = 0;
            }
            // Only a count of 0 starts the watchdog. During retries (count 1 to 3)
            // reconnectRunnable has already re-posted itself, and a second copy would double the
            // checks.
            if (reconnectHandler != null && reconnectCount == 0) {
                reconnectHandler.post(reconnectRunnable);
            }

        }
    }

    private void stopPlayback() {

        if (videoView.isPlaying()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchControlMode(MODE_PAUSED);
                }
            }, 300L);
        } else {
            // For status -1, updateStateView shows the offline layout and the play controls stay
            // out of it.
            if (status != -1) {
                switchControlMode(MODE_PAUSED);
            }
        }
        animLayout.setVisibility(View.GONE);

        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.stopSession();
            }
        }, 100);


        controlButton.setImageResource(R.drawable.personcamera_controlplay);


        videoView.setBackBtnPressed(false);
        videoView.setFullScreenBtnPressed(false);

        setRefreshEnabled(true);
        stopTimers();

        // After the third failed retry, playing is cleared here as well.
        if (reconnectCount == 3) {

            playing = false;
        }
    }

    private void startHeartbeat() {
        // Starts the 30000 ms heartbeat loop; heartbeatRunnable re-posts itself until stopTimers
        // removes it.
        heartbeatHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL);
    }

    private void stopTimers() {
        // Called from stopPlayback, so every stop ends both loops and leaves the watchdog ready
        // for a new baseline.
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
        if (reconnectHandler != null) {
            reconnectHandler.removeCallbacks(reconnectRunnable);
        }
        // No watchdog is running now, so the next one starts by taking a fresh baseline.
        reconnectPosition = -1;
    }

    private void openRecord() {
        // Only an online device (status 0) checks the upload switch first; any other status opens
        // the record screen directly.
        if (status == 0) {

            showLoadingDialog();
            personCamAction.getUploadSwich(deviceId, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object response) {
                    UploadSwichData data = (UploadSwichData) response;
                    dismissLoadingDialog();
                    // The prompt appears at most once per screen instance. recordPromptShown is
                    // set by confirm, by cancel and by the guest alert.
                    if (recordPromptShown || data.getUploadSwitch() != 0) {
                        resumePlayback = playing;
                        RecordActivity.start(PersonalCameraActivity.this, cloudDays, deviceId, camName, snapshotUrl, isOwner, -1);
                    } else {
                        if (isOwner) {
                            final NormalSelectDialog dialog = new NormalSelectDialog();
                            dialog.setNormalSelectDialog(R.string.personal_camera_personal_cload_title,
                                    R.string.personal_camera_personal_cload_detail,
                                    R.string.personal_camera_personal_clood_confim, R.string.cancel, new NormalSelectDialog.OnNormalSelectListener() {
                                        @Override
                                        public void OnNormalSelectConfirm() {
                                            dialog.dismiss();
                                            if (NetUtil.isNetConntect(getBaseContext())) {
                                                // The switch-on request runs in the background and
                                                // its result is ignored. The record screen opens
                                                // without waiting for it.
                                                personCamAction.setUploadSwich(deviceId, new CommonResponseListener() {
                                                    @Override
                                                    public void onSuccessListener(Object response) {
                                                        UploadSwichData data = (UploadSwichData) response;
                                                    }

                                                    @Override
                                                    public void onFailedListener(VolleyError error) {

                                                    }
                                                });
                                                recordPromptShown = true;
                                                resumePlayback = playing;
                                                RecordActivity.start(PersonalCameraActivity.this, cloudDays, deviceId, camName, snapshotUrl, isOwner, -1);
                                            } else {
                                                showNetworkError();
                                            }

                                        }

                                        @Override
                                        public void OnNormalSelectCancel() {
                                            recordPromptShown = true;
                                            resumePlayback = playing;
                                            RecordActivity.start(PersonalCameraActivity.this, cloudDays, deviceId, camName, snapshotUrl, isOwner, -1);
                                        }
                                    });

                            // commitAllowingStateLoss lets the dialog be added from a network
                            // callback even if the activity state was already saved.
                            FragmentManager personalFragm = getSupportFragmentManager();
                            FragmentTransaction transaction1 = personalFragm.beginTransaction();
                            transaction1.add(dialog, "mNormalAlertDialog");
                            transaction1.commitAllowingStateLoss();
                        } else {
                            final NormalAlertDialog shareDialog = new NormalAlertDialog();
                            shareDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.personal_camera_share_cload_detail,
                                    R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {

                                        @Override
                                        public void onNormalAlertComplete() {
                                            shareDialog.dismiss();
                                            recordPromptShown = true;
                                            resumePlayback = playing;
                                            RecordActivity.start(PersonalCameraActivity.this, cloudDays, deviceId, camName, snapshotUrl, isOwner, -1);
                                        }

                                    });
                            FragmentManager personalFragm = getSupportFragmentManager();
                            FragmentTransaction transaction2 = personalFragm.beginTransaction();
                            transaction2.add(shareDialog, "mNormalAlertDialog");
                            transaction2.commitAllowingStateLoss();
                        }
                    }
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    dismissLoadingDialog();
                    String showMsg = ErrorProcessor.getErrorMsg(error);
                    ToastUtil.showToast(PersonalCameraActivity.this, showMsg);
                }
            });
        } else {
            resumePlayback = playing;
            RecordActivity.start(PersonalCameraActivity.this, cloudDays, deviceId, camName, snapshotUrl, isOwner, -1);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refreshPlayInfo(true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    private void refreshPlayInfo(boolean showToast) {

        loadSwitchState();

        refreshing = true;
        controlButton.setClickable(false);
        personCamAction.refreshPersonCam(deviceId, showToast, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                CamRefreshData data = (CamRefreshData) response;
                // A status change always redraws the state view. With the same status, the view is
                // redrawn only when the snapshot string differs, and the image reloads only when
                // the URLs differ beyond their signature part.
                if (data.getResult().getStatus() != status) {
                    status = data.getResult().getStatus();
                    if (isSnapshotChanged(snapshotUrl, data.getResult().getSnapshot())) {
                        snapshotUrl = data.getResult().getSnapshot();
                        snapshotChanged = true;
                    }
                    updateStateView();
                } else if (data.getResult().getStatus() == status &&
                        !data.getResult().getSnapshot().equals(snapshotUrl)) {
                    if (isSnapshotChanged(snapshotUrl, data.getResult().getSnapshot())) {
                        snapshotUrl = data.getResult().getSnapshot();
                        snapshotChanged = true;
                    }
                    updateStateView();
                }
                // Name and cloud days are always taken from the response, so renames made
                // elsewhere also show up here.
                camName = data.getResult().getName();
                updateTitle();
                cloudDays = data.getResult().getRecordPkgDays();

                boolean newViewPermission = data.getResult().isCanViewRecord();
                boolean newVoicePermission = data.getResult().isCanSendVoice();
                // A public flag of -1 is stored as a private camera, which enables the owner's
                // share button.
                boolean newIsPrivate = data.getResult().getPublicFlag() == -1;
                // Any change in the record, voice or privacy flags posts RefreshEvent(true) before
                // the new values are stored.
                if (canViewRecord != newViewPermission || canSendVoice != newVoicePermission || isPrivateCamera != newIsPrivate) {
                    EventBus.getDefault().post(new RefreshEvent(true));
                }
                canViewRecord = newViewPermission;
                canSendVoice = newVoicePermission;
                isPrivateCamera = newIsPrivate;
                updatePermissionViews();

                controlButton.setClickable(true);
                refreshLayout.endRefreshing();
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                controlButton.setClickable(true);

                String showMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(PersonalCameraActivity.this, showMsg);
                refreshLayout.endRefreshing();
                dismissLoadingDialog();
            }
        });
    }

    private boolean isSnapshotChanged(String oldsnap, String newsnap) {
        // Compares only the text before the first access-key marker, so re-signed URLs of the same
        // image count as unchanged. For example, "x/a.jpg?<marker>=1" and "x/a.jpg?<marker>=2"
        // both reduce to "x/a.jpg?" and give false. A URL without the marker is compared whole.
        return !oldsnap.split("NOSAccessKeyId")[0].equals(newsnap.split("NOSAccessKeyId")[0]);
    }

    private void updateStateView() {

        if (snapshotChanged) {
            loadSnapshot();
        } else {
            if (app.getmSnapDrawable() != null) {
                coverImageView.setImageDrawable(app.getmSnapDrawable());
                videoView.setVisibility(View.VISIBLE);
            } else {
                loadSnapshot();
            }
        }

        if (status == 0) {
            offlineLayout.setVisibility(View.INVISIBLE);
            stateImageView.setImageResource(R.drawable.icon_online);
            stateTextView.setText(R.string.personal_stateonline);
            controlLayout.setVisibility(View.VISIBLE);
            setRefreshEnabled(true);
            controlButton.setImageResource(R.drawable.personcamera_controlplay);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            // The offline layout also shows a network-error toast when there is no connection.
            if (!NetUtil.isNetConntect(getBaseContext()))
                showNetworkError();
            setRefreshEnabled(true);
            controlButton.setImageResource(R.drawable.personcamera_controlplay);
            controlLayout.setVisibility(View.GONE);
            stateImageView.setImageResource(R.drawable.icon_offline);
            stateTextView.setText(R.string.personal_stateoffline);
            // Going offline in full screen returns to portrait, since the landscape layout has no
            // offline view.
            if (fullScreen)
                toggleFullScreen();
        }
    }

    private void updatePermissionViews() {

        if (isOwner) {
            shareToFriendLayout.setVisibility(View.VISIBLE);
            if (isPrivateCamera) {
                shareToFriendButton.setEnabled(true);
                shareToFriendTextView.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                shareToFriendButton.setEnabled(false);
                shareToFriendTextView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            cloudOwnerLayout.setVisibility(View.VISIBLE);
            cloudSharedLayout.setVisibility(View.GONE);
            voiceTipsTextView.setVisibility(View.VISIBLE);
            voiceTitleTextView.setVisibility(View.VISIBLE);
            voiceTimeTextView.setVisibility(View.VISIBLE);
            voiceTalkButton.setVisibility(View.VISIBLE);
        } else {
            shareToFriendLayout.setVisibility(View.GONE);
            cloudOwnerLayout.setVisibility(View.GONE);
            cloudSharedLayout.setVisibility(View.VISIBLE);
            if (!canSendVoice) {
                voiceTipsTextView.setVisibility(View.GONE);
                voiceTitleTextView.setVisibility(View.GONE);
                voiceTimeTextView.setVisibility(View.GONE);
                voiceTalkButton.setVisibility(View.GONE);
            } else {
                voiceTipsTextView.setVisibility(View.VISIBLE);
                voiceTitleTextView.setVisibility(View.VISIBLE);
                voiceTimeTextView.setVisibility(View.VISIBLE);
                voiceTalkButton.setVisibility(View.VISIBLE);
            }
            if (!canViewRecord) {
                cloudSharedLayout.setVisibility(View.GONE);
            } else {
                cloudSharedLayout.setVisibility(View.VISIBLE);
            }
        }

        updateVoiceButton();
    }

    public void loadSnapshot() {
        // Loads through the application context into snapshotTarget, at the size of the measured
        // video area converted by GlideManager. The callback sets the cover image and clears
        // snapshotChanged.
        snapshotTarget = new SimpleTarget() {
            @Override
            @TargetApi(16)
            public void onResourceReady(Object resource, GlideAnimation anim) {
                GlideDrawable glideDrawable = (GlideDrawable) resource;
                showSnapshot(glideDrawable, anim);
            }

            @TargetApi(16)
            public void showSnapshot(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                // A changed snapshot makes the cover visible again, even if it was hidden while
                // playing.
                if (snapshotChanged)
                    coverImageView.setVisibility(View.VISIBLE);
                coverImageView.setImageDrawable(resource);
                videoView.setVisibility(View.VISIBLE);
                snapshotChanged = false;
            }
        };
        Glide.with(getApplicationContext()).load(GlideManager.getInstance(getBaseContext()).getDensityUrl(snapshotUrl, snapshotWidth, snapshotHeight)).into(snapshotTarget);
    }

    @Override
    public void onChange(String state) {

        switch (state) {
            case "prepare":
                videoView.setVolume(volume);
                break;
            case "audiorenderingstart":
                break;
            case "start":
                if (fullScreen) {
                    videoView.setBackBtnPressed(false);
                    videoView.setFullScreenBtnPressed(true);
                } else {
                    videoView.setBackBtnPressed(false);
                    videoView.setFullScreenBtnPressed(false);
                }
                break;

            case "renderingstart":
                HTLog.e("startShow " + System.currentTimeMillis());
                // The first frame resets the watchdog retries, starts the heartbeat, swaps to the
                // pause icon and hides the loading views. The cover is hidden 300 ms later, so no
                // gap shows before the video appears.
                reconnectCount = 0;
                startHeartbeat();
                controlButton.setImageResource(R.drawable.personcamera_controlpause);
                animImageView.setVisibility(View.GONE);
                switchControlMode(MODE_PLAYING);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coverImageView.setVisibility(View.GONE);
                    }
                }, 300L);
                animLayout.setVisibility(View.GONE);
                // On the first render, MODE_PLAYING above sets controlsHidden false and posts the
                // hide timer. Setting it true again here keeps the already hidden controls hidden,
                // so the first tap shows them.
                if (firstRender) {
                    controlsHidden = true;
                    firstRender = false;
                }
                voiceDisabled = false;
                if (!isTalking) {
                    updateVoiceButton();
                }

                break;

            case "stop":
                // The button is refreshed now only if no press is in progress; otherwise
                // finishTalk refreshes it after release.
                voiceDisabled = true;
                if (!isTalking) {
                    updateVoiceButton();
                }
                break;
        }

    }

    private void switchControlMode(int mode) {
        // Every mode except PLAYING also sets the control layout's visibility. PLAYING only marks
        // the controls shown and schedules the hide, relying on the current visibility.
        if (mode == MODE_TOGGLE) {
            // Toggle state
            if (controlsHidden) {
                // Show controls
                controlButton.setClickable(true);
                controlLayout.setVisibility(View.VISIBLE);
                controlsHidden = false;
                scheduleHideControls(true);
            } else {
                // Hide controls
                controlLayout.setVisibility(View.GONE);
                controlsHidden = true;
                scheduleHideControls(false);
            }
        } else if (mode == MODE_PLAYING) {
            controlsHidden = false;
            scheduleHideControls(true);
        } else if (mode == MODE_PAUSED) {
            controlButton.setClickable(true);
            controlLayout.setVisibility(View.VISIBLE);
            controlsHidden = true;
            scheduleHideControls(false);
        } else if (mode == MODE_CONTROLS_SHOWN) {
            controlButton.setClickable(true);
            controlLayout.setVisibility(View.VISIBLE);
            controlsHidden = false;
            scheduleHideControls(true);
        } else if (mode == MODE_LOADING) {
            controlLayout.setVisibility(View.GONE);
            controlsHidden = true;
            scheduleHideControls(false);
        }
    }

    private void scheduleHideControls(boolean schedule) {
        // Posting does not cancel an earlier pending run, while the false branch removes all of
        // them.
        if (schedule) {
            controlHideHandler.postDelayed(hideControlsRunnable, 2700L);
        } else {
            if (controlHideHandler != null) {
                controlHideHandler.removeCallbacks(hideControlsRunnable);
            }
        }
    }

    private void startLoadingAnimation() {
        // Spins the loading image once per second, without end, while a repeat play request is
        // pending; renderingstart hides the image.
        animImageView.setVisibility(View.VISIBLE);
        controlButton.setImageResource(R.drawable.personcamera_animplay);
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImageView, "rotation", 0, 359);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();
    }

    Runnable heartbeatRunnable = new Runnable() {
        // Sends one heartbeat and re-posts itself every 30000 ms. The response and any failure are
        // ignored.
        @Override
        public void run() {

            // Exceptions from the request call are caught, so the loop continues to the re-post
            // below.
            try {
                personCamAction.heartPersonCam(deviceId, new CommonResponseListener() {
                    @Override
                    public void onSuccessListener(Object response) {
                        CamHeartData data = (CamHeartData) response;
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            heartbeatHandler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    /**
     * Position baseline for stall detection: -1 means no watchdog is running, and 0 is set after a
     * retry so that progress in the new session is measured from zero.
     */
    private int reconnectPosition = -1;
    /**
     * Retries used in the current stall, from 0 to 3. It is reset by progress, by the first
     * rendered frame and by a manual stop.
     */
    private int reconnectCount = 0;

    Runnable reconnectRunnable = new Runnable() {
        // Checks every 10000 ms whether the player position moved. The first run only takes a
        // baseline. A gain of 1000 or more updates the baseline and resets retries. A smaller gain
        // retries playback, up to three times.
        @Override
        public void run() {
            System.out.println("---->personalnetworkerror" +videoView.getCurrentPosition()+ "isReconnect" + reconnectCount);
            if (reconnectPosition == -1) {
                reconnectPosition = videoView.getCurrentPosition();
                reconnectHandler.postDelayed(this, 10000);
            } else if (videoView.getCurrentPosition() - reconnectPosition < 1000) {
                System.out.println("---->personalnetworkerror");

                if (status != -1) {
                    if (reconnectCount == 3) {
                        // The fourth stall in a row gives up. It shows an error, clears playUrl so
                        // the next play asks for a new URL, and stops without re-posting, which
                        // ends the watchdog.
                        showPlayError();
                        playUrl = "";
                        stopPlayback();
                    } else {
                        // stopPlayback() calls stopTimers(), which removes every pending
                        // reconnectRunnable and sets the position to -1. The re-post below must
                        // therefore come after it, or the watchdog would end here, and so must
                        // the reset below.
                        stopPlayback();
                        reconnectPosition = 0;
                        requestPlayUrl();
                        reconnectHandler.postDelayed(this, 10000);
                        reconnectCount++;
                    }
                } else {
                    // A device marked -1 is still polled every 10 s, but it is never restarted.
                    reconnectHandler.postDelayed(this, 10000);
                }

            } else {
                reconnectPosition = videoView.getCurrentPosition();
                reconnectCount = 0;
                reconnectHandler.postDelayed(this, 10000);

            }

        }
    };

    /**
     * Runs 2700 ms after the controls were shown. While video is playing the button stops taking
     * clicks even when nothing is animated; the modes that show the controls make it clickable
     * again. Only when the
     * controls are flagged shown and video is playing, the layout slides down 44 dp over 300 ms
     * after a 300 ms delay.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                controlButton.setClickable(false);
            }
            if (!controlsHidden && videoView.isPlaying()) {

                int animPixelSize = DeviceUtil.dip2px(44);

                // Slides the controls down by 44 dp; the hide happens only after the animation
                // ends.
                controlLayout.animate().translationY(animPixelSize).setDuration(300L).setStartDelay(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        controlLayout.setVisibility(View.GONE);
                        // Resets the translation after hiding so the next show starts from the
                        // normal position.
                        controlLayout.setTranslationY(0);
                        controlsHidden = true;
                    }
                }).start();
            }
        }
    };

    @Override
    public void onNetChange() {
        if (NetUtil.getNetworkState(getBaseContext()) == 0 && netState != 0) {
            netState = 0;
        } else if (NetUtil.getNetworkState(getBaseContext()) == 2 && netState != 2) {
            netState = 2;
            if (playing) {
                showNetTip();
                needsReload = false;
            }
        } else if (NetUtil.getNetworkState(getBaseContext()) == 1 && netState != 1) {
            netState = 1;
            needsReload = true;
        }

    }

    private void showNetTip() {
        // Shows the network tip bar for 3000 ms.
        netChangeTipsLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                netChangeTipsLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void show3GDialog() {
        // Asks before playing on mobile data when the free switch is 1. Confirm plays HLS and sets
        // freeSwitchAllowed to false, so this screen does not ask again. Cancel stops the pending
        // play.
        final NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail,
                R.string.personal_camera3gyes, R.string.personal_camera3gno, new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        dialog.dismiss();
                        useHlsUrl = true;
                        requestPlayUrl();
                        freeSwitchAllowed = false;
                        needsReload = false;
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        stopPlayback();
                        playing = false;
                    }
                });
        FragmentManager fragm = getSupportFragmentManager();
        FragmentTransaction tran = fragm.beginTransaction();
        tran.add(dialog, "mNormalSelectDialog");
        tran.commitAllowingStateLoss();
    }

    private void showPlayError() {
        ToastUtil.showToast(this, R.string.personal_cameraneterror);
    }

    private void showNetworkError() {
        ToastUtil.showToast(this, R.string.record_network_error);
    }

    private void handleHttpError(HttpDataError error) {
        // Error code 3000 marks the device -1 and redraws the state view as offline. Any other
        // code only stops playback.
        if (error instanceof HttpDataError) {
            HttpDataError err = error;
            if (err.getErrorCode() == 3000) {
                status = -1;
                stopPlayback();
                updateStateView();
                animLayout.setVisibility(View.GONE);
            } else {
                stopPlayback();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_percam_set, menu);

        settingMenuItem = menu.findItem(R.id.action_setting);

        flowCensusMenuItem = menu.findItem(R.id.action_flow_census);

        flowCensusMenuItem.setVisible(flowCensusEnabled);

        flowCensusMenuItem.setEnabled(flowCensusEnabled);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 恢复流量统计的入口的显示状态
     *
     * @param isCharged
     */
    public void setFlowCensusEnabled(boolean isCharged) {

        // supportInvalidateOptionsMenu makes onCreateOptionsMenu run again, and it reads this
        // flag.
        flowCensusEnabled = isCharged;

        //刷新toolbar菜单
        supportInvalidateOptionsMenu();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // 处理设置跳转
            case R.id.action_setting:
                openSetting();
                result = true;
                break;

            // 流量统计入口
            case R.id.action_flow_census:
                openFlowCensus();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    protected void openSetting() {

        Map<String, String> trackInfo = new HashMap<String, String>();
        trackInfo.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("clickSetting", "setting", trackInfo);
        resumePlayback = playing;
        if (isOwner) {
            DeviceSettingHostViewMainActivity.startRecordActivity(PersonalCameraActivity.this, deviceId, snapshotUrl, 0);
        } else {
            DeviceSettingGuestViewMainActivity.startRecordActivity(PersonalCameraActivity.this, deviceId);
        }

    }

    public void onEvent(DeviceNameChangedEvent event) {
        // Keeps the toolbar title in step with renames made on other screens.
        camName = event.getDeviceName();
        updateTitle();
    }

    public void onEvent(DeviceDeletedEvent event) {
        // A deleted device needs no stop call when this screen closes.
        ignoreStopOnExit = true;
    }

    public void onEvent(PersonalCameraIgnoreStopActionEvent event) {
        ignoreStopOnExit = true;
    }

    public void onEvent(PersonalCameraRefreshEvent event) {
        // Triggers the pull-to-refresh flow from code, which ends in refreshPlayInfo(true).
        if (event.getIsRefresh())
            refreshLayout.beginRefreshing();
    }


    private void initVoiceTouch() {
        // deviceId is captured once here; it names both the recording file and the upload target.
        final String accId = deviceId;
        final String cacheDir = getCacheDir().getAbsolutePath();
        voiceTalkButton.setOnTouchListener(new PressTouchListener(new PressTouchListener.PressCallback() {
            @Override
            public boolean onPress(MotionEvent event) {
                // With the camera's audio switch off, the owner can turn it on from a dialog,
                // while a guest only gets a notice. The press is then blocked until release.
                if (!audioSwitchOn) {
                    if (isOwner) {
                        showSwitchOnDialog(getString(R.string.personal_camera_voice_switchNotOn));
                    } else {
                        showSwitchDialog(getString(R.string.personal_camera_voice_guest_switchNotOn));
                    }
                    talkBlocked = true;
                    return false;
                }

                isTalking = true;
                talkValid = false;
                talkBlocked = false;

                // 开始录音
                recordStarted = startVoiceRecord(cacheDir, accId);
                // Only a recording that really started mutes playback and starts the pulse
                // animation, so a failed start leaves the volume untouched.
                if (recordStarted) {
                    // The slider value is used instead of playVolume; for example, progress 6
                    // saves 0.6 for restore.
                    preTalkVolume = voiceSeekBar.getProgress() / 10.0f;
                    videoView.setVolume(0.0F);
                    voiceAnimationView.startAnimation();
                    talkStartTime = System.currentTimeMillis();
                    Map<String, String> trackInfo = new HashMap<String, String>();
                    trackInfo.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("clickTalk", "talk", trackInfo);
                }

                // Every callback returns false, so the touch listener's own return value never
                // reports the event as consumed.
                return false;
            }

            // A press marks a valid clip only once it lasts long enough to count as a long press.
            // Shorter presses reach finishTalk with talkValid false.
            @Override
            public void onLongPress(MotionEvent event) {
                if (talkBlocked || !recordStarted)
                    return;
                if (isTalking) {
                    talkValid = true;
                }
            }

            // Release stops the countdown and recording and decides the outcome. inside tells
            // whether the finger was still on the button. Playback volume is then restored.
            @Override
            public boolean onRelease(MotionEvent event, boolean inside) {
                if (talkBlocked || !recordStarted)
                    return false;

                if (isTalking) {

                    isTalking = false;
                    finishTalk(cacheDir, accId, inside);
                    voiceAnimationView.stopAnimation();
                    videoView.setVolume(preTalkVolume);
                }
                return false;
            }

            // Sliding back onto the button restores the normal tips and toolbar, so release will
            // send.
            @Override
            public boolean onEnterArea(MotionEvent event) {
                if (talkBlocked || !recordStarted)
                    return false;
                if (isTalking) {

                    onTalkInside();
                }
                return false;
            }

            // Sliding off the button warns with red styling that release will cancel.
            @Override
            public boolean onLeaveArea(MotionEvent event) {
                if (talkBlocked || !recordStarted)
                    return false;
                if (isTalking) {

                    onTalkOutside();
                }
                return false;
            }
        }));
    }

    private void updateVoiceButton() {
        // Disabled shows the "needs video" tip. Enabled hides both tip and timer; the 1500 ms
        // result messages in finishTalk come back here.
        if (voiceDisabled) {
            voiceTalkButton.setEnabled(false);
            voiceTipsTextView.setText(R.string.personal_camera_voice_disabledTips);
            voiceTipsTextView.setVisibility(View.VISIBLE);
            voiceTimeTextView.setVisibility(View.INVISIBLE);
        } else {
            voiceTalkButton.setEnabled(true);
            voiceTipsTextView.setVisibility(View.INVISIBLE);
            voiceTimeTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param cacheDir audioRecord文件的缓存路径
     * @param accId    接口要求的参数
     * @return 返回是否开始录音成功
     */
    private boolean startVoiceRecord(String cacheDir, String accId) {
        // Removes a pending result-message reset, so it cannot overwrite the new press's tips.
        sendResultHandler.removeCallbacksAndMessages(null);
        try {
            startRecording(cacheDir, accId);
        } catch (Exception e) {
            ToastUtil.showToast(this, getString(R.string.personal_camera_voice_record_failed_tips));
            return false;
        }
        voiceTipsTextView.setText(R.string.personal_camera_voice_pressedInsideTips);
        voiceTipsTextView.setVisibility(View.VISIBLE);
        voiceTimeTextView.setVisibility(View.VISIBLE);
        // The timer starts at the 20 s limit, and voiceTimerRunnable counts it down.
        voiceTimeTextView.setText("00:20");
        timerHandler.post(voiceTimerRunnable);
        return true;
    }

    private void onTalkInside() {
        voiceTipsTextView.setText(R.string.personal_camera_voice_pressedInsideTips);
        setTitleBarNormalStyle();
    }

    private void onTalkOutside() {
        voiceTipsTextView.setText(R.string.personal_camera_voice_pressedOutsideTips);
        setTitleBarRedStyle();
    }

    // 释放录音握住的按钮之后的事件
    private void finishTalk(final String cacheDir, final String accId, boolean inside) {
        // Stops the countdown before stopping the recorder, so no tick runs on a released
        // recorder.
        timerHandler.removeCallbacksAndMessages(null);
        setTitleBarNormalStyle();
        stopVoiceRecord();
        // checkVoiceFile returns true for a missing or empty file after its own toast. That branch
        // re-enables the button and restores the idle view. Otherwise the outcome is chosen from
        // talkValid and inside: send, cancel, or too short.
        if (talkValid && checkVoiceFile()) {
            voiceTalkButton.setEnabled(true);
            updateVoiceButton();
        } else {
            voiceTimeTextView.setVisibility(View.INVISIBLE);
            if (inside && talkValid) {
                Map<String, String> trackInfo = new HashMap<String, String>();
                trackInfo.put("duration", TrackInfo.getDuration(talkStartTime, System.currentTimeMillis()));
                trackInfo.put("ifWIFI", TrackInfo.getIfWifi());
                trackEventWithOpenIDAndTime("talkduration", "talk", trackInfo);

                voiceTipsTextView.setText(R.string.personal_camera_voice_sendingTips);
                voiceTalkButton.setEnabled(false);
                // The button stays disabled while sending. On either result, the message shows for
                // 1500 ms before updateVoiceButton restores the idle view.
                voiceAction.sendVoiceProcess(cacheDir, accId, deviceId, new CommonResponseListener() {
                    @Override
                    public void onSuccessListener(Object response) {
                        // The button is re-enabled only if video is still rendering, so talking
                        // does not resume after playback ended during the upload.
                        if (!voiceDisabled) {
                            voiceTalkButton.setEnabled(true);
                        }
                        voiceTipsTextView.setText(R.string.personal_camera_voice_sendSuccessTips);

                        sendResultHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateVoiceButton();
                            }
                        }, 1500);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        if (!voiceDisabled) {
                            voiceTalkButton.setEnabled(true);
                        }
                        voiceTipsTextView.setText(ErrorProcessor.getErrorMsg(error));

                        sendResultHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateVoiceButton();
                            }
                        }, 1500);
                    }
                });
            } else if (!inside && talkValid) {
                Map<String, String> trackInfo = new HashMap<String, String>();
                trackInfo.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("cancelTalk", "talk", trackInfo);

                voiceTalkButton.setEnabled(true);
                voiceTipsTextView.setText(R.string.personal_camera_voice_sendCancelTips);

                sendResultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVoiceButton();
                    }
                }, 1500);
            } else if (!talkValid) {
                // A press released before the long-press point only shows the too-short message;
                // nothing is sent.
                voiceTalkButton.setEnabled(true);
                voiceTipsTextView.setText(R.string.personal_camera_voice_timeShortTips);

                sendResultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVoiceButton();
                    }
                }, 1500);
            }
        }
    }

    // 判断语音文件的有效性
    private boolean checkVoiceFile() {
        // Returns true when the file is missing or has zero length, after showing the
        // record-failed toast, and false when it holds data.
        if (voiceFile == null || !voiceFile.exists() || voiceFile.length() <= 0) {
            ToastUtil.showToast(this, getString(R.string.personal_camera_voice_record_failed_tips));
            return true;
        }
        return false;
    }

    // 语音录制需要的变量和方法
    private void startRecording(String cacheDir, String accId) throws IOException {
        // Any earlier clip at cacheDir/deviceId is deleted before recording. On failure the
        // recorder is stopped and released, and the exception is rethrown so that startVoiceRecord
        // can show its toast.
        try {
            // 初始化语音文件
            String path = cacheDir + "/" + accId;
            voiceFile = new File(path);
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
            voiceFile = new File(path);
            // 开始录音
            audioRecord = new AudioRecord(path);
            audioRecord.setAudioCodec(1);//写入类型
            audioRecord.setOnInfoListener(new OnInfoListener() {
                @Override
                public void onInfo(int type, int val, int position) {
                }
            });
            audioRecord.startRecording();
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.stopRecording();
                audioRecord = null;
            }
            throw e;
        }
    }

    /**
     * Stopping twice is harmless: the null check skips an already released recorder, and an
     * IllegalStateException from stopRecording is only logged.
     */
    private void stopVoiceRecord() {
        try {
            if (audioRecord != null) {
                audioRecord.stopRecording();
                audioRecord = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks every 100 ms while a press lasts. It shows the remaining whole seconds and stops the
     * recorder itself when the 20 s limit is reached.
     */
    private Runnable voiceTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioRecord != null) {
                // The duration is divided by 1000 in integer steps. For example, a duration of
                // 12345 gives 12, so 20 - 12 = 8 and the text shows "00:08".
                int second = (int) (20 - audioRecord.duration() / 1000);
                // At the limit, the recorder stops and the loop ends without re-posting. The
                // release later still sends whatever was recorded.
                if (second < 1) {
                    stopVoiceRecord();
                    voiceTimeTextView.setText("00:00");
                    return;
                } else {
                    String secondString = second < 10 ? "0" + second : second + "";
                    voiceTimeTextView.setText("00:" + secondString);
                }
            }
            // While audioRecord is null the loop keeps polling, until finishTalk removes it.
            timerHandler.postDelayed(this, 100);
        }
    };


    private CameraDismissManager.DialogConfirmListener dismissListener = new CameraDismissManager.DialogConfirmListener() {
        // Always stops playback first. Status 403 stays on this screen and refreshes. Every other
        // status closes the screens above HomeActivity and asks the home list to refresh; 405 and
        // 1220028 also skip the stop call on exit.
        @Override
        public void confirmButtonPressed(int status) {
            if (status == 403) {
                stopPlayback();
                refreshLayout.beginRefreshing();
            } else {
                stopPlayback();
                if (status == 405 || status == 1220028) {
                    ignoreStopOnExit = true;
                }
                ActivityManager.getInstance().finishAboveActivity(HomeActivity.class.getSimpleName());
                EventBus.getDefault().post(new RefreshEvent(true));
            }
        }
    };

    private void showSwitchDialog(String message) {
        // A plain notice with an empty title and a single button that only closes it.
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", message, getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                dialog.dismiss();
            }
        });
        FragmentManager fragm = getSupportFragmentManager();
        FragmentTransaction ft = fragm.beginTransaction();
        ft.add(dialog, "cameraAudioSwitchDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示开启语音开关的对话框
     */
    private void showSwitchOnDialog(String text) {
        // Confirm marks the switch on locally before the request finishes. The request passes a
        // null listener, so its result is never checked.
        NormalSelectDialog cameraCloudSettingDialog = new NormalSelectDialog();
        cameraCloudSettingDialog.setCancelId(R.string.cancel);
        cameraCloudSettingDialog.setConfirmId(R.string.dialog_ok);
        cameraCloudSettingDialog.setNormalSelectDialog(null, text, new NormalSelectDialog.OnNormalSelectListener() {

            @Override
            public void OnNormalSelectConfirm() {
                audioSwitchOn = true;
                voiceAction.openCameraAudioSwitch(deviceId, null);
            }

            @Override
            public void OnNormalSelectCancel() {

            }
        });
        cameraCloudSettingDialog.show(PersonalCameraActivity.this, "cameraAudioSwitchDialog");
    }

    /*--------------------------------------------------------横竖屏幕-----------------------------------------------------*/
    private void toggleFullScreen() {
        // Flips between forced portrait and forced landscape. The rotating listener is
        // unregistered first, so the sensor does not reverse the choice before OrientationTracker
        // sees the device agree.
        sensorManager.unregisterListener(orientationHandlerListener);
        if (!portraitOrientation) {
            portraitOrientation = true;
            manualLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            portraitOrientation = false;
            // Makes OrientationTracker read an upright device as landscape until a sensor-driven
            // rotation or a return to portrait clears the flag.
            manualLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    // 屏幕方向切换时调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout change for each orientation is done here, not by recreating the activity, so
        // both the landscape and portrait branches must restore every view they touch.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape hides the status bar, stretches the video area to the full display and
            // hides the toolbar and every panel below the video.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            LinearLayout.LayoutParams clickLayoutParams = (LinearLayout.LayoutParams) clickLayout.getLayoutParams();
            clickLayoutParams.height = dm.heightPixels;
            clickLayoutParams.width = dm.widthPixels;
            clickLayoutParams.setMargins(0, 0, 0, 0);
            clickLayout.setLayoutParams(clickLayoutParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
            params.topMargin = dm.heightPixels / 3;
            loadingView.setLayoutParams(params);

            CamConstant.ScreenWidth = dm.widthPixels;
            CamConstant.ScreenHeight = dm.heightPixels;
            videoView.resetScale();
            appBarLayout.setVisibility(View.GONE);
            shareToFriendLayout.setVisibility(View.GONE);
            cloudSharedLayout.setVisibility(View.GONE);
            cloudOwnerLayout.setVisibility(View.GONE);
            voiceTipsTextView.setVisibility(View.GONE);
            voiceTalkButton.setVisibility(View.GONE);
            voiceTimeTextView.setVisibility(View.GONE);
            voiceTitleTextView.setVisibility(View.GONE);
            screenButton.setImageResource(R.drawable.personcamera_screen);
            fullScreen = true;
            // Pull-to-refresh stays off in full screen; setRefreshEnabled also refuses while
            // fullScreen is true.
            setRefreshEnabled(false);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait clears the full-screen flags and restores the sizes measured in
            // onWindowFocusChanged. updatePermissionViews brings back the panels according to the
            // current permissions.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            LinearLayout.LayoutParams clickLayoutParams = (LinearLayout.LayoutParams) clickLayout.getLayoutParams();
            clickLayoutParams.height = (int) snapshotHeight;
            clickLayoutParams.width = (int) snapshotWidth;
            clickLayout.setLayoutParams(clickLayoutParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
            params.topMargin = (int) snapshotHeight / 3;
            loadingView.setLayoutParams(params);

            CamConstant.ScreenWidth = (int) snapshotWidth;
            CamConstant.ScreenHeight = (int) snapshotHeight;
            videoView.resetScale();
            appBarLayout.setVisibility(View.VISIBLE);
            updatePermissionViews();
            screenButton.setImageResource(R.drawable.personcamera_fullscreen);
            fullScreen = false;
            // Refresh is left off while video plays and turned back on otherwise.
            if (videoView.isPlaying()) {
                setRefreshEnabled(false);
            } else {
                setRefreshEnabled(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            toggleFullScreen();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    protected void openFlowCensus() {

        Map<String, String> trackInfo = new HashMap<String, String>();
        trackInfo.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("QCountClick", "count", trackInfo);

        if (flowSwitch == 0) {

            final NormalSelectDialog openFlowIFbyedDialog = new NormalSelectDialog();
            openFlowIFbyedDialog.setNormalSelectDialog(R.string.device_setting_main_flow_census_dialog_title,
                    R.string.device_setting_main_flow_census_dialog_detail,
                    R.string.device_setting_main_flow_census_dialog_open,
                    R.string.dialog_cancel,
                    new NormalSelectDialog.OnNormalSelectListener() {
                        @Override
                        public void OnNormalSelectConfirm() {

                            openSetting();

                        }

                        @Override
                        public void OnNormalSelectCancel() {
                        }
                    }
            );

            openFlowIFbyedDialog.show(this, "flowOpenDialog");
        } else {
            //这里有跳转到流量统计到界面
            DeviceSettingFlowCensusActivity.startFlowCensusActivity(this, deviceId);
        }
    }

    public void onEvent(FlowSwitchChangeEvent event) {
        // Updates the cached switch only for this device. It does not call setFlowCensusEnabled,
        // so the menu item keeps its visibility.
        if (event != null) {
            if (deviceId.equals(event.getDeviceId())) {
                flowSwitch = event.getFlowSwitch();
            }
        }
    }

}
