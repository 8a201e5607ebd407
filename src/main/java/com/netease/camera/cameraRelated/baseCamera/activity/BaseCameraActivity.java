/*
 * Drives a live camera player screen: a streaming video view, a cover snapshot, an auto-hiding
 * control bar with volume and fullscreen buttons, pull-to-refresh, and two accelerometer listeners
 * that rotate between portrait and landscape. Play requests go through getPersonCam and
 * doPersonCam, which show a loading animation and choose playUrl or hlsUrl by network; startPlayer
 * then opens the stream, and the video view reports back through onChange. On the first rendered
 * frame, a 30 s heartbeat and a 10 s stall watchdog start, and the watchdog restarts the stream up
 * to three times. Shared flags separate a muted "pre-play" started automatically on Wi-Fi
 * (isPrePlay, isInBack, isPrePlaySuccess) from a play the user asked for (isPlay). Subclasses fill
 * the empty hooks, must call initView and assign mBGARefreshLayout before initLisitener, and get
 * the player area sized once in onWindowFocusChanged.
 */
package com.netease.camera.cameraRelated.baseCamera.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.baseCamera.constant.CamConstant;
import com.netease.camera.cameraRelated.baseCamera.event.CameraSenersEvent;
import com.netease.camera.privacyCamera.event.PersonalCameraIgnoreStopActionEvent;
import com.netease.camera.privacyCamera.event.PersonalCameraRefreshEvent;
import com.netease.camera.cameraRelated.baseCamera.view.AnimTextView;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.deviceSetting.event.DeviceDeletedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.receiver.NetBroadcastReceiver;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.LoadingView;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.receiver.HomeListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements three callbacks: network changes from the broadcast receiver, playback state tags
 * from the video view, and pull-to-refresh, whose delegate is attached only while refreshing is
 * allowed.
 */
public class BaseCameraActivity extends BaseActivity implements NetBroadcastReceiver.NetEventHandler, HLSRealTimeView.OnRealTimeVideoChangeListener,
        BGARefreshLayout.BGARefreshLayoutDelegate{
    /**
     * 公共
     */
    protected Toolbar mPerToolbar;
    /**
     * Must be assigned by the subclass before initLisitener, which sets this activity as its
     * delegate; setRefreshble, onConfigurationChanged and onDestroy also dereference it.
     */
    protected BGARefreshLayout mBGARefreshLayout;
    /**
     * 公用控件
     */
    protected HLSRealTimeView mHLSRealTimeView;
    protected ImageButton mControlImageButton;
    protected ImageView mStateImageView;
    protected TextView mStateTextView;
    protected RelativeLayout mControlLayout;
    /**
     * Covers the video until the first frame renders, and is shown again on pause and when a
     * pre-play is sent back to the background.
     */
    protected ImageView mCoverImageView;
    private ImageButton mVoiceImageButton;
    protected SeekBar mVoiceSeekBar;
    /**
     * Target of the latest snapshot load, kept so onDestroy can clear that request.
     */
    private SimpleTarget glideTarget;
    private Glide mGlide;
    private ImageButton mScreenImageButton;
    private LinearLayout mOfflineLayout;
    /**
     * Spinner animator created anew by each playRotationAnim call and cancelled in onDestroy.
     */
    private ObjectAnimator rot;
    protected RelativeLayout mAnimLayout;
    private ImageView mAnimImageView;
    private LoadingView mLoadingView;
    private RelativeLayout mNetChangeRelativeLayout;
    private AnimTextView mAnimTextView;
    private RelativeLayout mClickLayout;
    /**
     * 参数
     */
    protected String mDeviceId ;//摄像头ID
    protected String mCamName;//摄像头名称
    /**
     * updateState treats 0 as online and anything else as offline; onWindowFocusChanged skips
     * updateState while this keeps its initial 1, and -1 stops the watchdog from retrying and
     * stopPlayer from showing the bar.
     */
    protected int mStatus = 1;
    protected String mSnapshot;
    /**
     * Portrait player size in pixels, set once in onWindowFocusChanged; used for the snapshot size
     * and to restore the layout when rotating back to portrait.
     */
    protected float playeArearwidth, playerAreaheight;//竖屏时候播放区域的高宽
    protected String mCamNameShortCut;//摄像头名称截取

    /**
     * 网络监听
     */
    private int nettype = -1;
    /**
     * While true, the next play off Wi-Fi shows the network-change tip before starting.
     */
    protected boolean isNetChange = true;
    /**
     * Lets the free-data dialog appear only until it is confirmed once.
     */
    private boolean isFreePlayByDianxin = true;


    /**
     * 参数
     */
    long totalTime,playTime;
    /**
     * Makes startPlayer use hlsUrl instead of playUrl.
     */
    protected boolean isHlsUrl = false;
    /**
     * Guards the one-time sizing in onWindowFocusChanged.
     */
    private boolean isWindowsFocuseChanged = false;
    /**
     * True from the moment playback is requested and the loading animation starts, not only once
     * frames render.
     */
    protected boolean isPlay = false;

    /**
     * 动画
     */
    ViewPropertyAnimator viewPropertyAnimator;
    /**
     * sensor_flag follows the physical orientation as read by the sensors, and stretch_flag
     * follows the requested orientation; for both, true means portrait. OrientationSensorListener
     * acts only while they differ.
     */
    private boolean sensor_flag = true;
    private boolean stretch_flag = true;
    protected SensorManager sm, sm1;
    /**
     * Set when chageOrientation requests landscape; while true, OrientationSensorListener2 reads
     * its 45-135 and 315-45 ranges the other way round.
     */
    boolean isLandscape = false;//判断是否横屏
    protected Sensor sensor, sensor1;
    protected OrientationSensorListener listener;
    protected OrientationSensorListener2 listener1;
    /**
     * Set and cleared by onConfigurationChanged; it blocks pull-to-refresh and makes the back key
     * rotate back instead of leaving.
     */
    protected boolean isFullScreen = false;//全屏标志位
    protected int TYPE_LANDSCAPE = 10, TYPE_PORTRAIT = 11;//横屏竖屏方向常量
    /**
     * The auto-hide animation runs only while this is false, and onConfigurationChanged keeps the
     * bar gone after rotation while it is true.
     */
    private boolean isHideControlBar = false;
    /**
     * HLSView 状态常量
     */
    protected int TYPE_RENDERINGSTART = 20, TYPE_STOP = 21, TYPE_START = 22;//渲染/暂停/开始
    /**
     * 声音调节常量
     */
    private float currentVoice = 10, stopVoice = 1, saveVoice;
    private boolean isSlide = false, isNoVoice = false;//判断是否滑动seekbar
    /**
     * Modes for setControlState: toggle, schedule the hide, show and cancel the hide, show and
     * schedule the hide, and hide at once without animation.
     */
    private static int TYPE_NULL = -1, TYPE_HIDE = 0, TYPE_SHOW = 1, TYPE_DELAY = 2, TYPE_NOANIMHIDE = 3;


    /**
     * Baseline for the stall watchdog; -1 means the next check only records a baseline.
     */
    private int currentPosition = -1;//卡顿的当前位置
    /**
     * Consecutive stall retries. The watchdog gives up at 3, and progress or a rendered frame
     * resets the count to 0.
     */
    protected int connectCount = 0;//连接重试次数

    /**
     * 首播播控动画
     */
    boolean isFirstPlay = true;
    boolean isFirstControl = true;
    /**
     * Set by the deletion events so that onDestroy skips doStopCam.
     */
    protected boolean mIsDeviceDeleted = false;

    /**
     * 标识字段
     */
    protected boolean mIsOnResumePlay = false;
    /**
     * Checked on return to portrait: a refresh animation is started with isfailureRefresh set, so
     * doRefresh is skipped for that refresh.
     */
    protected boolean isOrientationRefresh = false;//是否需要切换横竖屏刷新布局
    protected boolean isfailureRefresh = false;



    public String getDeviceId_2(){
            return mDeviceId;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Network callbacks are registered only while resumed. Sensors are registered 500 ms later
     * unless isCoverView is set, and onPause clears that pending post so it cannot fire after
     * pausing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NetBroadcastReceiver.mListeners.add(this);
        if(!isCoverView) {
            sensorHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseCameraActivity.this.sm.registerListener(listener, sensor,
                            SensorManager.SENSOR_DELAY_UI);
                    sm1.registerListener(listener1,
                            sensor,
                            SensorManager.SENSOR_DELAY_UI);
                }
            }, 500);
        }
        mHomeListener.startWatch();

        // A resume counts as a fresh start, so startPlayer will arm the watchdog again.
        connectCount = 0;

        // Resume-play restarts with a new stall baseline. Otherwise a pending pre-play resumes
        // only on Wi-Fi and with isInBack true, so the base doPersonCam shows no animation; on
        // other networks the pre-play is dropped.
        if (mIsOnResumePlay) {
            currentPosition = -1;
            doPersonCam();
        } else if(isPrePlay) {
            if (NetUtil.isWifiConnect(BaseCameraActivity.this)) {
                isInBack = true;
                doPersonCam();
                
            } else {
                isPrePlay = false;
            }
        }


    }

    /**
     * Stops the sensors, any pending sensor registration and the player; the cover comes back 500
     * ms later so the last frame is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NetBroadcastReceiver.mListeners.remove(this);
        sm.unregisterListener(listener);
        sm1.unregisterListener(listener1);
        sensorHandler.removeCallbacksAndMessages(null);
        //进入后台停止播放
        stopPlayer();
        isPlay = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseCameraActivity.this.mCoverImageView.setVisibility(View.VISIBLE);
            }
        }, 500);
        mHomeListener.stopWatch();


    }

    /**
     * Reports the time on screen and stops the camera unless it was deleted. It then clears
     * layoutanimhandler, errorhandler and hearthandler, and detaches the callbacks given to the
     * views and listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Map<String, String> map = new HashMap<String, String>();
        map.put("duration", TrackInfo.getDuration(totalTime, System.currentTimeMillis()));

        // The exit event name and category depend on whether the running class is
        // PublicCameraActivity.
        if (this.getClass().getName() == PublicCameraActivity.class.getName()) {
            trackEventWithOpenIDAndTime("exitPublic", "public", map);
        } else {
            trackEventWithOpenIDAndTime("exitPrivate", "Private", map);
        }
        if(!mIsDeviceDeleted) {
            doStopCam();
        }

        // Pairs with the register call in initLisitener.
        EventBus.getDefault().unregister(this);

        if (hearthandler != null) {
            hearthandler.removeCallbacksAndMessages(null);
            hearthandler = null;
        }

        if (heartrunnable != null) {
            heartrunnable = null;
        }

        if (errorhandler != null) {
            errorhandler.removeCallbacksAndMessages(null);
            errorhandler = null;
        }

        if (errorrunnable != null) {
            errorrunnable = null;
        }

        if (layoutanimhandler != null) {
            layoutanimhandler.removeCallbacksAndMessages(null);
            layoutanimhandler = null;
        }

        if(glideTarget!=null) {
            mGlide.clear(glideTarget);
        }

        if (rot != null) {
            rot.cancel();
            rot = null;
        }

        if (mHomeListener != null) {
            mHomeListener.setOnHomePressedListener(null);
            mHomeListener = null;
        }

        // Detaching the delegate and video listeners drops the views' references to this activity.
        mBGARefreshLayout.setDelegate(null);

        mHLSRealTimeView.setOnRealTimeVideoChangeListner(null);
        mHLSRealTimeView.setOnSingleTapListener(null);

        if (viewPropertyAnimator != null){
            viewPropertyAnimator.cancel();
            viewPropertyAnimator = null;
        }


    }

    /**
     * Hook called from onDestroy unless the device was deleted; empty here.
     */
    protected void doStopCam() {

    }

    /**
     * Hook called once from onWindowFocusChanged, after the player area is sized and the status
     * applied.
     */
    protected void doStartCam() {

    }


    /**
     * Looks up the shared player views and stamps totalTime; must run before initLisitener, which
     * attaches listeners to these views.
     */
    protected void initView() {
        totalTime = System.currentTimeMillis();
        mHLSRealTimeView = (HLSRealTimeView) findViewById(R.id.personcamera_hlsrealview);
        mNetChangeRelativeLayout = (RelativeLayout) findViewById(R.id.netChange_topTips_layout);
        mControlLayout = (RelativeLayout) findViewById(R.id.personcamera_control_layout);
        mControlImageButton = (ImageButton) findViewById(R.id.personcamera_control_imagebutton);
        mVoiceImageButton = (ImageButton) findViewById(R.id.personcamera_voice_imagebutton);
        mScreenImageButton = (ImageButton) findViewById(R.id.personcamera_screen_imagebutton);
        mVoiceSeekBar = (SeekBar) findViewById(R.id.personcamera_voice_seekbar);
        mClickLayout = (RelativeLayout) findViewById(R.id.personcamera_click_layout);
        mStateImageView = (ImageView) findViewById(R.id.personcamera_state_imageview);
        mStateTextView = (TextView) findViewById(R.id.personcamera_state_textview);
        mOfflineLayout = (LinearLayout) findViewById(R.id.personcamera_offline_layout);
        mCoverImageView = (ImageView) findViewById(R.id.personcamera_conver_imageview);
        mAnimImageView = (ImageView) findViewById(R.id.personcamera_anim_imageview);
        mLoadingView=(LoadingView)findViewById(R.id.anim_loading_view);
        mLoadingView.setSrc(R.drawable.icon_whitecamera,R.drawable.icon_white_loading);
        mAnimTextView = (AnimTextView) findViewById(R.id.anim_text_view);
        mAnimLayout = (RelativeLayout) findViewById(R.id.personcamera_anim_layout);
        // Tip strings for the text loading animation shown on the first play.
        mAnimTextView.setTitle(new String[]{getResources().getString(R.string.personal_camera_tips1), getResources().getString(R.string.personal_camera_tips2), getResources().getString(R.string.personal_camera_tips3), getResources().getString(R.string.personal_camera_tips4)});
    }


    private HomeListener mHomeListener;


    /**
     * Wires every listener and sensor; it needs initView done and mBGARefreshLayout assigned, and
     * ends by registering the home-key listener.
     */
    protected void initLisitener() {
        Glide.with(this)
                .load(R.drawable.snap_default)
                .fitCenter()
                .into(mCoverImageView);
        EventBus.getDefault().register(this);
        mBGARefreshLayout.setDelegate(this);
        // Both listeners watch the accelerometer: listener sends angles to handler to rotate the
        // screen, and listener1 only tracks the physical orientation and re-enables listener.
        // Registration happens in onResume.
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor =
                sm.
                        getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);

        sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor1 =
                sm1.
                        getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener1 = new OrientationSensorListener2();

        mHLSRealTimeView.setOnRealTimeVideoChangeListner(this);
        mHLSRealTimeView.setCanScale(true);
        // A tap toggles the control bar only while playback is requested.
        mHLSRealTimeView.setOnSingleTapListener(new HLSRealTimeView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                if (isPlay) {
                    setControlState(TYPE_NULL);
                }
            }
        });



        // These empty click listeners make the cover, offline and animation layers consume taps,
        // so the taps do not reach the views beneath them.
        mCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mAnimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //声音调节
        mVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress maps to volume by /10, so progress 7 gives 0.7. It is applied only
                // while playing; startPlayer and the prepare callback read the bar again when
                // playback begins.
                currentVoice = (float) progress / 10;
                if (mHLSRealTimeView.isPlaying()) {
                    mHLSRealTimeView.setVolume(currentVoice);
                }
                stopVoice = currentVoice;

                if (progress > 0) {
                    mVoiceImageButton.setImageResource(R.drawable.personcamera_volume);
                    isNoVoice = false;
                } else {
                    mVoiceImageButton.setImageResource(R.drawable.personcamera_mute);
                    isNoVoice = true;
                }

                // Only a user drag updates the saved level, so the mute button's own setProgress
                // calls do not overwrite it.
                if (isSlide) {
                    saveVoice = currentVoice;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSlide = true;
                // Keeps the bar up during a drag and schedules the auto-hide on release.
                setControlState(TYPE_SHOW);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSlide = false;
                setControlState(TYPE_HIDE);
            }
        });

        mVoiceImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute saves the current level and moves the bar to 0. Unmute restores the saved
                // level, falling back to 0.5 (progress 5) when the saved level is 0.
                if (!isNoVoice) {
                    saveVoice = currentVoice;
                    mVoiceImageButton.setImageResource(R.drawable.personcamera_mute);
                    if (mHLSRealTimeView.isPlaying()) {
                        mHLSRealTimeView.setVolume(0);
                    }
                    mVoiceSeekBar.setProgress(0);
                    stopVoice = currentVoice;
                    isNoVoice = true;
                } else {
                    mVoiceImageButton.setImageResource(R.drawable.personcamera_volume);
                    if (saveVoice == 0) {
                        saveVoice = 0.5f;
                    }
                    if (mHLSRealTimeView.isPlaying()) {
                        mHLSRealTimeView.setVolume(saveVoice);
                    }
                    mVoiceSeekBar.setProgress((int) (saveVoice * 10));
                    stopVoice = currentVoice;
                    isNoVoice = false;
                }

            }
        });

        //全屏事件
        mScreenImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotating listener is unregistered so the sensor cannot undo the manual
                // choice at once; listener1 re-registers it when the device is physically turned
                // to match.
                sm.unregisterListener(listener);
                if (!stretch_flag) {
                    stretch_flag = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    stretch_flag = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        //播放控制按钮事件
        mControlImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing reports the play duration. A pre-play is not ended but sent back to
                // muted background play behind the cover, so a later play needs no reconnect; a
                // normal play is stopped.
                if (isPlay) {
                    //点击暂停
                    Map<String, String> map = new HashMap<>();
                    map.put("ifWIFI", TrackInfo.getIfWifi());
                    map.put("duration", TrackInfo.getDuration(playTime, System.currentTimeMillis()));
                    if (getClass().getName() != PublicCameraActivity.class.getName() ) {
                        trackEventWithOpenIDAndTime("endPlayPrivateNormalScreen", "play", map);
                    }else{
                        map.put("ifOwner", TrackInfo.getIfOwner());
                        map.put("deviceId", mDeviceId);
                        trackEventWithOpenIDAndTime("endPlayPublicNormalScreen", "publicPlay", map);
                    }

                    if (isPrePlay) {
                        isInBack = true;
                        stopPrePlayPlayer();
                        if (isPrePlaySuccess) {
                            doIjkChange(TYPE_STOP);
                        }
                    } else {
                        stopPlayer();
                    }
                    isPlay = false;
                } else {
                    //点击播放
                    playTime = System.currentTimeMillis();
                    Map<String, String> map = new HashMap<>();
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    if (getClass().getName() != PublicCameraActivity.class.getName()) {
                        trackEventWithOpenIDAndTime("startPlayPrivate", "play", map);
                    }else {
                        map.put("deviceId", mDeviceId);
                        trackEventWithOpenIDAndTime("startPlayPublic", "publicPlay", map);
                    }

                    // doPlayPress runs before the network check, so the hook sees every press.
                    doPlayPress();
                    if (NetUtil.isNetConntect(getBaseContext())) {
                        isInBack = false;
                        // An existing pre-play stream is brought forward instead of fetched again.
                        // If it is already playing, the video is revealed and the bar volume
                        // applied at once; otherwise the loading animation runs until
                        // renderingstart.
                        if (isPrePlay) {

                            setRefreshble(false);
                            isPlay = true;
                            if (mHLSRealTimeView.isPlaying()) {
                                doRenderingstartStats();
                                mHLSRealTimeView.setVolume((float) mVoiceSeekBar.getProgress() / 10);
                                isFirstPlay = false;
                            } else {
                                if (isFirstPlay) {
                                    mAnimLayout.setVisibility(View.VISIBLE);
                                    mAnimTextView.doAnim();
                                    setControlState(TYPE_NOANIMHIDE);
                                    isFirstPlay = false;
                                } else {
                                    playRotationAnim();
                                }
                            }
                            if (isPrePlaySuccess) {
                                doIjkChange(TYPE_RENDERINGSTART);
                            }
                        } else {
                            getPersonCam();
                        }
                    } else {
                        toastNetError();
                        stopPlayer();
                        isPrePlayed = false;
                    }


                }

            }
        });

        registerHomeListener();
    }

    /**
     * Refreshes the cover and the status UI from mStatus. Status 0 on Wi-Fi starts a muted
     * pre-play at most once while isPrePlayed stays set; any other status shows the offline layer,
     * leaves fullscreen and blocks later pre-plays.
     */
    protected void updateState() {
        getImage();

        if (this.mStatus == 0) {
            if(NetUtil.isWifiConnect(this)) {
                if(!isPrePlayed) {
                    // isInBack is normally still true here, so doPersonCam skips its animation and
                    // the stream stays muted behind the cover.
                    isPrePlay = true;
                    isPrePlayed = true;
                    doPersonCam();
                }
            }
            mOfflineLayout.setVisibility(View.INVISIBLE);
            mStateImageView.setImageResource(R.drawable.icon_online);
            mControlLayout.setVisibility(View.VISIBLE);
            setRefreshble(true);
            mControlImageButton.setImageResource(R.drawable.personcamera_controlplay);
        } else {

            mOfflineLayout.setVisibility(View.VISIBLE);
            if(!NetUtil.isNetConntect(getBaseContext())){
            }
            setRefreshble(true);
            mControlImageButton.setImageResource(R.drawable.personcamera_controlplay);
            mControlLayout.setVisibility(View.GONE);
            mStateImageView.setImageResource(R.drawable.icon_offline);
            if (isFullScreen) {
                chageOrientation();
            }
            isPrePlayed = true;
        }
    }


    //设置封面图片的加载
    public void getImage() {
        // The cover is made visible again when the snapshot arrives, because pausing or rendering
        // may have hidden it.
        glideTarget = new SimpleTarget<GlideDrawable>() {
            @TargetApi(16)
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                mCoverImageView.setVisibility(View.VISIBLE);
                mCoverImageView.setImageDrawable(resource);

            }
        };

        // The snapshot is requested at the portrait player size, so this should run after
        // onWindowFocusChanged has measured it.
        mGlide.with(getApplicationContext())
                .load(GlideManager.getInstance(getBaseContext()).getDensityUrl(mSnapshot, playeArearwidth, playerAreaheight))
                .placeholder(R.drawable.snap_default)
                .into(glideTarget);
        mHLSRealTimeView.setVisibility(View.VISIBLE);

    }

    /**
     * 获取摄像头，根据wifi/移动网络状态开始播放
     */

    protected void getPersonCam() {
        // A pre-play that is not a resume proceeds only on Wi-Fi; on other networks nothing
        // happens.
        if (isPrePlay && !mIsOnResumePlay) {
            if (NetUtil.isWifiConnect(getBaseContext())) {
                doPersonCam();
            }
        } else {
            // Wi-Fi always uses playUrl.
            if (NetUtil.isWifiConnect(getBaseContext())) {
                doPersonCam();
                isHlsUrl = false;
            } else {

                // Off Wi-Fi with the free switch at 1, the first play asks through the dialog.
                // Once it is confirmed, later plays go straight on with isHlsUrl set from the
                // switch.
                if (GlobalSessionManager.getInstance().getFreeSwitch() == 1 && isFreePlayByDianxin) {
                    showFreeDialog();
                } else {
                    if (GlobalSessionManager.getInstance().getFreeSwitch() == 1) {
                        isHlsUrl = true;
                    } else {
                        isHlsUrl = false;
                    }
                    // The tip shows once per network change; onNetChange sets isNetChange again.
                    if (isNetChange) {
                        ShowNetChangeTips();
                        doPersonCam();
                        isNetChange = false;
                    } else {
                        doPersonCam();
                    }
                }
            }
        }


    }

    /**
     * The base version only drives the UI. It marks playback as requested, shows the first-play
     * text animation or the spinner, and disables refresh, except for a background pre-play that
     * is not a resume. startPlayer also falls back here when playUrl is empty.
     */
    protected void doPersonCam() {
        if(!isPrePlay || mIsOnResumePlay || !isInBack){
            mIsOnResumePlay = false;
            isPlay = true;

            if (isFirstPlay) {
                mAnimLayout.setVisibility(View.VISIBLE);
                mAnimTextView.doAnim();
                setControlState(TYPE_NOANIMHIDE);
                isFirstPlay = false;
            } else {
                playRotationAnim();
            }
            setRefreshble(false);
        }
    }

    protected void doPlayPress() {

    }



    /**
     * A home press ends the stream session directly from the video view.
     */
    private void registerHomeListener(){
        mHomeListener = new HomeListener(this);

        mHomeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                mHLSRealTimeView.stopSession();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
    }

    /**
     * Plays hlsUrl when isHlsUrl is set, otherwise playUrl, and an empty URL falls back to
     * doPersonCam. Cancelling stopHandler first keeps a stop that stopPlayer scheduled 100 ms
     * earlier from killing the new session.
     */
    protected void startPlayer() {
        if (stopHandler != null) {
            stopHandler.removeCallbacksAndMessages(null);
        }

        if (isHlsUrl) {
            playUrl = hlsUrl;
        }

        if (playUrl.equals("")) {
            doPersonCam();
        } else {

            mHLSRealTimeView.startSession(playUrl);

            // A background pre-play starts muted; otherwise the volume comes from the seek bar, so
            // progress 10 gives 1.0.
            if (isInBack) {
                mHLSRealTimeView.setVolume(0);
            } else {
                mHLSRealTimeView.setVolume((float) mVoiceSeekBar.getProgress() / 10);
            }

            // The watchdog is armed only on a fresh start. During retries 1 and 2 it has already
            // reposted itself, so posting again would run two copies; a count left at 3 by an
            // abandoned attempt is reset first.
            if (connectCount == 3) {
                connectCount = 0;
            }

            if (errorhandler != null && connectCount == 0) {
                // a fresh start has no baseline yet (the last one belongs to the stopped stream)
                currentPosition = -1;
                errorhandler.post(errorrunnable);
                isDoErrorHandle= true;
            }
        }
    }

    /**
     * In the foreground the control bar is shown and its hide cancelled, 300 ms later if video was
     * on screen; a background stop shows nothing.
     */
    protected void stopPlayer() {
        if (!isInBack) {
            if (mHLSRealTimeView.isPlaying()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setControlState(TYPE_SHOW);
                    }
                }, 300);

            } else {
                if (this.mStatus != -1) {
                    setControlState(TYPE_SHOW);
                }
            }
        }

        mAnimLayout.setVisibility(View.GONE);
        // The session ends 100 ms later on stopHandler, so startPlayer can cancel the stop on a
        // quick restart.
        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHLSRealTimeView.stopSession();
            }
        }, 100);
        mControlImageButton.setImageResource(R.drawable.personcamera_controlplay);
        mHLSRealTimeView.setBackBtnPressed(false);
        mHLSRealTimeView.setFullScreenBtnPressed(false);
        setRefreshble(true);
        // Also cancels the heartbeat and the watchdog; a retrying watchdog reposts itself after
        // this call.
        stopPlayRunable();

        // After the third retry, playback no longer counts as requested.
        if (connectCount == 3) {
            isPlay = false;
        }

    }

    /**
     * Sends a pre-play back to the background: muted, cover shown, controls reset. The session
     * keeps running; only stopPlayer ends it.
     */
    private void stopPrePlayPlayer() {
        if (mHLSRealTimeView.isPlaying()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setControlState(TYPE_SHOW);
                }
            }, 300);
        } else {
            if (this.mStatus != -1) {
                setControlState(TYPE_SHOW);
            }
        }
        mHLSRealTimeView.setVolume(0);
        mAnimLayout.setVisibility(View.GONE);
        mControlImageButton.setImageResource(R.drawable.personcamera_controlplay);
        mCoverImageView.setVisibility(View.VISIBLE);
        mHLSRealTimeView.setBackBtnPressed(false);
        mHLSRealTimeView.setFullScreenBtnPressed(false);
        setRefreshble(true);
    }

    /**
     * The heartbeat first fires 30 s after rendering starts; heartrunnable then repeats every 30
     * s.
     */
    protected void startPlayRunable() {
        hearthandler.postDelayed(heartrunnable, 30000);
    }

    /**
     * Null checks matter here because onDestroy sets these handlers to null.
     */
    protected void stopPlayRunable() {
        if (hearthandler != null) {
            hearthandler.removeCallbacks(heartrunnable);
        }
        if (errorhandler != null) {
            errorhandler.removeCallbacks(errorrunnable);
            isDoErrorHandle = false;
        }
    }

    /**
     * Hook run by the heartbeat every 30 s while playing.
     */
    protected void doHeart(){

    }
    /********************************************************Handler*******************************************************************/
    Handler layoutanimhandler = new Handler();
    Handler errorhandler = new Handler();
    Handler hearthandler = new Handler();
    Handler stopHandler = new Handler();
    private Handler sensorHandler = new Handler();
    Runnable heartrunnable = new Runnable() {
        @Override
        public void run() {
            doHeart();
            hearthandler.postDelayed(this, 30000);
        }
    };
    /**
     * Stall watchdog, run every 10 s while armed.
     */
    Runnable errorrunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("---->personalnetworkerror" + mHLSRealTimeView.getCurrentPosition() + "isReconnect" + connectCount);
            // The first run only records a baseline and checks again in 10 s.
            if (currentPosition == -1) {
                currentPosition = mHLSRealTimeView.getCurrentPosition();
                errorhandler.postDelayed(this, 10000);
                return;
            }

            // Less than 1000 of progress in 10 s counts as a stall. With a baseline of 5000, a
            // position of 5600 is a stall, while 15200 becomes the new baseline and clears the
            // retry count.
            if ((mHLSRealTimeView.getCurrentPosition() - currentPosition) < 1000) {
                System.out.println("---->personalnetworkerror");
                // Status -1 is never retried; the watchdog just keeps polling.
                if (mStatus == -1) {

                } else if (connectCount == 3) {
                    if (!isInBack) {
                        toastNetNotGood();
                        playUrl="";
                        stopPlayer();
                    } else {
                        isPrePlay = false;
                    }
                    return;
                } else {
                    // Retry: the baseline becomes 0, so the restarted stream counts as progress
                    // once it passes 1000. The repost must follow stopPlayer, which removes this
                    // runnable, and the count steps 1, 2, 3.
                    currentPosition = 0;
                    stopPlayer();
                    doPersonCam();
                    errorhandler.postDelayed(this, 10000);
                    connectCount++;
                    return;
                }
            }else{
                currentPosition = mHLSRealTimeView.getCurrentPosition();
                connectCount = 0;
            }

            errorhandler.postDelayed(this, 10000);

        }
    };

    /**
     * The play button is disabled even when no animation runs; showing the bar re-enables it. The
     * slide goes down 44 dp in 300 ms after a 300 ms delay, and on end the bar is hidden and its
     * translation reset so the next show starts in place.
     */
    Runnable layoutanimrunable = new Runnable() {
        @Override
        public void run() {
            mControlImageButton.setClickable(false);
            if (!isHideControlBar) {
                if (mHLSRealTimeView.isPlaying()) {
                    int value = DeviceUtil.dip2px(44);
                    viewPropertyAnimator = mControlLayout.animate().translationY(value).setDuration(300).setStartDelay(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mControlLayout.setVisibility(View.INVISIBLE);
                            mControlLayout.setTranslationY(0);
                            isHideControlBar = true;
                        }
                    });
                    viewPropertyAnimator.start();
                }
            }

        }
    };


    /**
     * Spins the loading icon one turn per second, linearly, repeating without end (-1 is
     * ValueAnimator.INFINITE); rendering hides the icon.
     */
    private void playRotationAnim() {
        mAnimImageView.setVisibility(View.VISIBLE);
        mControlImageButton.setImageResource(R.drawable.personcamera_animplay);
        rot = ObjectAnimator.ofFloat(mAnimImageView, "rotation", 0, 359);
        rot.setDuration(1000);
        rot.setInterpolator(new LinearInterpolator());
        rot.setRepeatCount(-1);
        rot.start();
    }

    /*********************************************************初始化**************************************************************************/

    protected void enablePerToolbar() {
        // Requires a toolbar with id toolbar in the layout; it becomes the action bar with an up
        // arrow.
        this.mPerToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mPerToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Names longer than 10 characters become their first 9 plus "...", so a 12-character name
     * shows 9 characters and the ellipsis; mCamName must be set first.
     */
    protected void setBaseCameraTitle() {
        if (mCamName.length() > 10) {
            mCamNameShortCut = mCamName.substring(0, 9) + "...";
        } else {
            mCamNameShortCut = mCamName;
        }
        getSupportActionBar().setTitle(mCamNameShortCut);
    }


    /**
     * Runs once, on the first focus change, when mClickLayout has a measured width. The player
     * gets a 360:202 shape: a width of 1080 px gives a height of 606 px and a loading view top
     * margin of 202 px.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isWindowsFocuseChanged) {
            ViewGroup.LayoutParams layout = mClickLayout.getLayoutParams();
            layout.height = mClickLayout.getWidth() * 202 / 360;
            // The same portrait height is stored in dp on CamConstant.
            CamConstant.CAM_HEIGHT_PORTRAIT = DeviceUtil.px2dip(mClickLayout.getWidth() * 202 / 360);
            layout.width = mClickLayout.getWidth();
            playeArearwidth = mClickLayout.getWidth();
            playerAreaheight = mClickLayout.getWidth() * 202 / 360;

            mClickLayout.setLayoutParams(layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLoadingView.getLayoutParams();
            lp.topMargin = (layout.height / 3);
            mLoadingView.setLayoutParams(lp);
            // updateState is skipped while mStatus keeps its initial 1.
            if (this.mStatus != 1) {
                updateState();
            }
            doStartCam();
            doReLayout();
            isWindowsFocuseChanged = true;
        }

    }

    /**
     * 重排位置
     */
    protected void doReLayout() {
    }

    /**
     * Pull-to-refresh is turned on or off by attaching or detaching the delegate, and it stays off
     * in fullscreen whatever is asked.
     */
    protected void setRefreshble(boolean isTrue) {
        if (isTrue && !isFullScreen) {
            mBGARefreshLayout.setDelegate(this);
        } else {
            mBGARefreshLayout.setDelegate(null);
        }
    }

    /**
     * A refresh started by the return to portrait only clears its marker; a user pull runs
     * doRefresh.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        if(isfailureRefresh) {
            isfailureRefresh = false;
        }else {
            doRefresh(true);
        }
    }

    /**
     * Load-more is never supported.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        return false;
    }

    /**
     * The base refresh disables the play button; subclasses extend it.
     */
    protected void doRefresh(boolean isBgaRefresh) {
        mControlImageButton.setClickable(false);
    }

    @Override
    public void onNetChange() {

        // Each state is acted on only when it differs from nettype. State 0 is only recorded.
        if (NetUtil.getNetworkState(getBaseContext()) == 0 && (nettype != 0)) {
            nettype = 0;

        } else if (NetUtil.getNetworkState(getBaseContext()) == 2 && (nettype != 2)) {
            // State 2 ends any pre-play: a background stream is stopped, and during a foreground
            // play only the tip is shown and suppressed for the next play.
            nettype = 2;
            if (isInBack) {
                isPrePlay = false;
                stopPlayer();
            } else {
                isPrePlay=false;
                if(isPlay) {
                    ShowNetChangeTips();
                    isNetChange = false;
                }
            }

        } else if (NetUtil.getNetworkState(getBaseContext()) == 1 && (nettype != 1)) {
            // State 1 re-arms the tip for the next play off Wi-Fi.
            nettype = 1;
            isNetChange = true;
        }

    }

    /**
     * Shows the network tip for 3 s.
     */
    private void ShowNetChangeTips() {
        mNetChangeRelativeLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mNetChangeRelativeLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }
    /**********************************************************Dialog*******************************************************************************/

    private void showFreeDialog() {
        // Confirming plays over the HLS URL and stops the dialog from appearing again; cancelling
        // only clears isPlay.
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle, R.string.free_4g_dialog_detail, R.string.personal_camera3gyes, R.string.personal_camera3gno, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                mNormalSelectDialog.dismiss();
                doPersonCam();
                isHlsUrl = true;
                isFreePlayByDianxin = false;
                isNetChange = false;
            }

            @Override
            public void OnNormalSelectCancel() {
                isPlay = false;
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(mNormalSelectDialog, "mNormalSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved.
        ft.commitAllowingStateLoss();
    }



    /**********************************************************tips提示*******************************************************************************/
    private void toastNetNotGood() {
        ToastUtil.showToast(this, R.string.personal_cameraneterror);
    }

    protected void toastNetError() {
        ToastUtil.showToast(this, R.string.record_network_error);
    }



    /**********************************************************Listener******************************************************************************/
    protected String playUrl = "", hlsUrl = "";

    /**
     * Reacts to the video view's tags: renderingstart for the first frame, prepare, start and
     * stop. Each tag also reaches subclasses through doIjkChange.
     */
    @Override
    public void onChange(String tag) {
        switch (tag) {
            case "renderingstart":
                // On the first frame the retry count resets and the heartbeat starts.
                connectCount = 0;
                startPlayRunable();


                // With && binding tighter, the video is revealed unless this is a muted background
                // pre-play. An automatic Wi-Fi pre-play has isPrePlay and isInBack true and isPlay
                // false, so the cover stays up.
                if(!isPrePlay || !isPrePlaySuccess && isPlay || !isInBack){

                    doRenderingstartStats();
                    doIjkChange(TYPE_RENDERINGSTART);
                }


                // Marks that the pre-play stream has rendered, so a later play press reveals it at
                // once.
                isPrePlaySuccess = true;

                break;
            case "prepare":
                // Volume is set again when the player is prepared, muted for a background
                // pre-play.
                if (isInBack) {
                    mHLSRealTimeView.setVolume(0);
                } else {
                    mHLSRealTimeView.setVolume((float) mVoiceSeekBar.getProgress() / 10);
                }

                break;
            case "start":
                // Syncs the video view's fullscreen button state with the current mode.
                if (isFullScreen) {
                    mHLSRealTimeView.setBackBtnPressed(false);
                    mHLSRealTimeView.setFullScreenBtnPressed(true);
                } else {
                    mHLSRealTimeView.setBackBtnPressed(false);
                    mHLSRealTimeView.setFullScreenBtnPressed(false);
                }

                doIjkChange(TYPE_START);
                break;
            case "stop":
                // A stopped stream can no longer be revealed without rendering again.
                isPrePlaySuccess = false;
                doIjkChange(TYPE_STOP);
                break;

        }
    }

    /**
     * Shows the pause icon, hides the spinner and animation layer, schedules the bar hide, and
     * drops the cover 300 ms later so the first frame is already drawn.
     */
    private void doRenderingstartStats() {
        mControlImageButton.setImageResource(R.drawable.personcamera_controlpause);
        mAnimImageView.setVisibility(View.GONE);
        setControlState(TYPE_HIDE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCoverImageView.setVisibility(View.GONE);
            }
        },300);

        mAnimLayout.setVisibility(View.GONE);
        // On the first render of a non-pre-play, setting the flag after TYPE_HIDE scheduled the
        // hide makes the hide runnable skip, so the bar stays until tapped.
        if (isFirstControl && !isPrePlaySuccess) {
            isHideControlBar = true;
            isFirstControl = false;
        }
    }

    /**
     * Hook told of start, stop and first-frame events.
     */
    protected void doIjkChange(int statu){
    }

    /**********************************************************播控栏显示状态*******************************************************************************/

    private void setControlState(int TYPE) {
        // The toggle shows the bar and schedules its hide when the flag is true, and otherwise
        // hides the bar at once and cancels the pending hide.
        if (TYPE == TYPE_NULL) {
            if (isHideControlBar) {
                mControlImageButton.setClickable(true);
                mControlLayout.setVisibility(View.VISIBLE);
                isHideControlBar = false;
                ControlDisappearAnim(true);
            } else {
                mControlLayout.setVisibility(View.INVISIBLE);
                isHideControlBar = true;
                ControlDisappearAnim(false);
            }
        } else if (TYPE == TYPE_HIDE) {
            isHideControlBar = false;
            ControlDisappearAnim(true);
        } else if (TYPE == TYPE_SHOW) {
            mControlImageButton.setClickable(true);
            mControlLayout.setVisibility(View.VISIBLE);
            isHideControlBar = true;
            ControlDisappearAnim(false);
        } else if (TYPE == TYPE_DELAY) {
            mControlImageButton.setClickable(true);
            mControlLayout.setVisibility(View.VISIBLE);
            isHideControlBar = false;
            ControlDisappearAnim(true);
        } else if (TYPE == TYPE_NOANIMHIDE) {
            mControlLayout.setVisibility(View.INVISIBLE);
            isHideControlBar = true;
            ControlDisappearAnim(false);
        }
    }

    /**
     * Schedules or cancels the auto-hide. With the runnable's 300 ms delay and 300 ms slide, the
     * bar is gone 3300 ms after scheduling.
     */
    private void ControlDisappearAnim(boolean disappear) {
        if (disappear) {
            layoutanimhandler.postDelayed(layoutanimrunable, 2700);
        } else {
            if (layoutanimhandler != null) {
                layoutanimhandler.removeCallbacks(layoutanimrunable);
            }
        }
    }

    /**********************************************************横竖屏动画*******************************************************************************/


    protected void chageOrientation() {
        sm.unregisterListener(listener);
        if (!stretch_flag) {
            stretch_flag = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            stretch_flag = false;
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Rotates the screen from the accelerometer by sending angles to handler; registered in
     * onResume and after rotation, and unregistered by the manual toggles.
     */
    public class OrientationSensorListener implements
            SensorEventListener {

        public final static int ORIENTATION_UNKNOWN = -1;
        private final static int _DATA_X = 0;
        private final static int _DATA_Y = 1;
        private final static int _DATA_Z = 2;
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {


        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Acts only while the physical orientation seen by listener1 differs from the
            // requested one.
            if (sensor_flag == stretch_flag) {

            } else {
                float[] values = event.values;
                int orientation = ORIENTATION_UNKNOWN;

                float X = -values[_DATA_X];
                float Y = -values[_DATA_Y];
                float Z = -values[_DATA_Z];
                // Only a tilt whose in-plane gravity is at least half the Z component gives an
                // angle. Lying flat at (0, 0, 9.8) fails this test and sends -1, which handler
                // ignores.
                float magnitude = X * X + Y * Y;

                if (magnitude * 4 >= Z * Z) {
                    // Converts atan2 from radians to degrees, then takes 90 minus that, brought
                    // into 0..359. Values (9.8, 0, 0) give an angle of 180 and an orientation of
                    // 270.
                    float OneEightyOverPi = 57.29577957855f;
                    float angle =
                            (float) Math
                                    .atan2(-Y, X) * OneEightyOverPi;
                    orientation =
                            90 - (int) Math.round(angle);
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }
                if (rotateHandler != null) {
                    // Message 888 carries the angle in arg1.
                    rotateHandler.obtainMessage(888,
                            orientation,
                            0).sendToTarget();
                }
            }
        }
    }

    /**
     * Maps the angle to a requested orientation and sets both flags to match, so listener stays
     * quiet until listener1 sees a difference. The exact angles 0, 45, 135, 225 and 315, and -1,
     * match no range and change nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int a1 = msg.arg1;
                    if (a1 > 45 && a1 < 135) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        sensor_flag = false;
                        stretch_flag = false;

                    } else if (a1 > 135 && a1 < 225) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        sensor_flag = true;
                        stretch_flag = true;

                    } else if (a1 > 225 && a1 < 315) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        sensor_flag = false;
                        stretch_flag = false;

                    } else if ((a1 > 315 && a1 < 360) || (a1 > 0 && a1 < 45)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        sensor_flag = true;
                        stretch_flag = true;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Resizes the player for each orientation; a hidden bar stays gone after rotating.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isHideControlBar) {
            mControlLayout.setVisibility(View.GONE);
        }
        // Landscape fills the display in fullscreen with the loading view a third of the way down,
        // ends any refresh and turns refresh off.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams layout = mClickLayout.getLayoutParams();
            layout.height = dm.heightPixels;
            layout.width = dm.widthPixels;
            mClickLayout.setLayoutParams(layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLoadingView.getLayoutParams();
            lp.topMargin = (dm.heightPixels / 3);
            mLoadingView.setLayoutParams(lp);
            isFullScreen = true;
            setRefreshble(false);
            mScreenImageButton.setImageResource(R.drawable.personcamera_screen);
            mHLSRealTimeView.resetScale();
            mBGARefreshLayout.endRefreshing();
            doOrientationChange(TYPE_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Portrait clears fullscreen and restores the size saved in onWindowFocusChanged;
            // refresh is allowed only when nothing is playing.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ViewGroup.LayoutParams layout = mClickLayout.getLayoutParams();
            layout.height = (int) playerAreaheight;
            layout.width = (int) playeArearwidth;
            mClickLayout.setLayoutParams(layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLoadingView.getLayoutParams();
            lp.topMargin = ((int) playerAreaheight / 3);
            mLoadingView.setLayoutParams(lp);
            isFullScreen = false;
            if (mHLSRealTimeView.isPlaying()) {
                setRefreshble(false);
            } else {
                setRefreshble(true);
            }
            mScreenImageButton.setImageResource(R.drawable.personcamera_fullscreen);
            mHLSRealTimeView.resetScale();
            // A refresh animation may be wanted after rotating; isfailureRefresh makes the
            // delegate skip doRefresh for it.
            if (isOrientationRefresh) {
                isfailureRefresh = true;
                mBGARefreshLayout.beginRefreshing();
            }
            doOrientationChange(TYPE_PORTRAIT);
        }
    }

    /**
     * Hook told TYPE_LANDSCAPE or TYPE_PORTRAIT after the layout changes.
     */
    protected void doOrientationChange(int LandscapeOrPortrait) {

    }

    /**
     * isPrePlay marks a stream started automatically on Wi-Fi. isInBack means it stays muted
     * behind the cover until the user plays, isPrePlaySuccess that it has rendered, and
     * isPrePlayed keeps updateState from starting another.
     */
    protected boolean isPrePlay = false;
    protected  boolean isInBack = true, isPrePlaySuccess = false,isPrePlayed = false;
    /**
     * While true, onResume does not register the sensors; CameraSenersEvent clears it.
     */
    protected boolean isCoverView = false;
    /**
     * Set when startPlayer arms the watchdog and cleared when stopPlayRunable cancels it.
     */
    protected boolean isDoErrorHandle = false;
    /**
     * Tracks the physical orientation in sensor_flag on every event, using the same angle math as
     * OrientationSensorListener.
     */
    public class OrientationSensorListener2 implements
            SensorEventListener {

        public final static int ORIENTATION_UNKNOWN = -1;
        private final static int _DATA_X = 0;
        private final static int _DATA_Y = 1;
        private final static int _DATA_Z = 2;

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {


        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle =
                        (float) Math
                                .atan2(-Y, X) * OneEightyOverPi;
                orientation =
                        90 - (int) Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // 135-225 reads as portrait and 225-315 as landscape. 45-135 reads as landscape and
            // 315-45 as portrait, each inverted while isLandscape is set.
            if (orientation > 45 && orientation < 135) {
                if (isLandscape) {
                    sensor_flag = true;
                } else {
                    sensor_flag = false;
                }
            } else if (orientation > 135 && orientation < 225) {
                sensor_flag = true;

            } else if (orientation > 225 && orientation < 315) {
                sensor_flag = false;

            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                if (isLandscape) {
                    sensor_flag = false;
                } else {

                    sensor_flag = true;
                }
            }
            // When the physical and requested orientations agree, the rotating listener is
            // registered again.
            if (stretch_flag == sensor_flag) {
                sm.registerListener(listener, sensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * EventBus delivers events to these public onEvent methods by parameter type.
     */
    public void onEvent(DeviceDeletedEvent event) {
        mIsDeviceDeleted = true;
    }

    public void onEvent(PersonalCameraIgnoreStopActionEvent event) {
        mIsDeviceDeleted = true;
    }

    /**
     * A refresh requested by event runs doRefresh without the pull gesture.
     */
    public void onEvent(PersonalCameraRefreshEvent event) {
        if (event.getIsRefresh()) {
            doRefresh(false);
        }
    }

    /**
     * Re-enables rotation by registering both sensors 500 ms later.
     */
    public void onEvent(CameraSenersEvent event) {
        if(event.getIsAddSenersListener()) {
            isCoverView = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseCameraActivity.this.sm.registerListener(listener, sensor,
                            SensorManager.SENSOR_DELAY_UI);
                    sm1.registerListener(listener1,
                            sensor,
                            SensorManager.SENSOR_DELAY_UI);
                }
            }, 500);
        }else {
            isCoverView = false;
        }
    }


    /**
     * In fullscreen, back rotates to portrait and consumes the key; otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
               chageOrientation();
               flag = true;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        return flag;
        }


    /**
     * The toolbar back action resets any zoom on the video before closing.
     */
    @Override
    protected void onBackPressed(MenuItem item) {
        mHLSRealTimeView.resetScale();
        finish();
    }
}
