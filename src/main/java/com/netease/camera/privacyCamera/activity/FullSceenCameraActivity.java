/*
 * Plays a camera's live stream full screen by borrowing the application's shared player view and
 * placing it, with a back button, in a new FrameLayout. On resume it fetches a fresh stream
 * address. Playback starts over Wi‑Fi, or on another network once the user accepts the mobile data
 * prompt. When the player reports that rendering has started, a heartbeat runs every 30 s and a
 * stall check every 5 s. Leaving hands the player back to the application and sets the activity
 * result from resultState. onDestroy nulls the three handlers, so every later use of them checks
 * for null.
 */
package com.netease.camera.privacyCamera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.LoadingFDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.receiver.NetBroadcastReceiver;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.privacyCamera.action.PersonCamAction;
import com.netease.camera.privacyCamera.constant.CamConstant;
import com.netease.camera.privacyCamera.datainfo.CamHeartData;
import com.netease.camera.privacyCamera.datainfo.PersonCamData;

public class FullSceenCameraActivity extends BaseActivity implements NetBroadcastReceiver.NetEventHandler,
        HLSRealTimeView.OnRealTimeVideoChangeListener {
    private PersonCamAction personCamAction;
    /**
     * The view is owned by the application, which returns it through getmHLSRealTimeView;
     * exitFullScreen stores it back there.
     */
    public HLSRealTimeView playerView;
    private CamApplication app;

    private ImageButton backButton;

    private String deviceId;
    /**
     * Starts as the intent's "url" extra, is replaced by the RTMP address from each successful
     * code-200 response, and is cleared after the third consecutive stall.
     */
    private String streamUrl = "";
    /**
     * The intent's "voice" extra divided by 10, so 5 becomes 0.5; it is applied when the player
     * reports "prepare".
     */
    private float volume;

    /**
     * -1 means no position has been sampled yet; networkCheckRunnable then takes a first sample
     * instead of comparing.
     */
    private int lastPlayPosition = -1;
    /**
     * Starts at -1 so the first onNetChange always counts as a change, whatever state is reported.
     */
    private int lastNetState = -1;

    /**
     * Set by exitFullScreen so that onPause leaves the shared player session running while the
     * player is handed back.
     */
    private boolean backPressed = false;
    /**
     * Set on every pause so the next onResume requests a fresh stream address.
     */
    private boolean needReload = false;
    private boolean mobileDataConfirmed = false;

    /**
     * exitFullScreen switches on the literals 0, 1 and 2, so these values must stay equal to those
     * cases.
     */
    private int resultOk = 0, resultFailed = 1, resultNetworkError = 2;
    private int resultState = resultOk;

    Handler heartbeatHandler = new Handler();
    Handler networkHandler = new Handler();
    Handler playTimeoutHandler = new Handler();

    /**
     * Posted 20 s after startSession. If nothing is playing by then, playback is stopped and an
     * error toast is shown; if it is playing, every pending message on this handler is cleared.
     */
    Runnable playTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (playerView.isPlaying()) {
                if (playTimeoutHandler != null) {
                    playTimeoutHandler.removeCallbacksAndMessages(null);
                }
            } else {
                stopPlayback();
                ToastUtil.showToast(FullSceenCameraActivity.this, R.string.personal_cameraneterror);
            }
        }
    };

    /**
     * Sends one heartbeat and reposts itself every 30 s. A failed heartbeat calls stopPlayback,
     * which removes the pending repost and ends the loop.
     */
    Runnable heartbeatRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                personCamAction.heartPersonCam(deviceId, new CommonResponseListener() {

                    public void handleHeartData(CamHeartData data) {

                    }

                    @Override
                    public void onSuccessListener(Object response) {
                        handleHeartData((CamHeartData) response);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        stopPlayback();
                        if (error instanceof HttpDataError) {
                            handleHttpError((HttpDataError) error);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            heartbeatHandler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * Counts consecutive stalls. Each "renderingstart" resets it, so the exit on the third stall
     * only happens if rendering never restarts in between.
     */
    private int stallCount = 0;

    /**
     * Samples the player position every 5 s and treats progress under 1000 as a stall. For
     * example, stall one stops, re-requests the stream, checks again in 20 s and sets stallCount
     * to 1. A second stall rechecks in 10 s and sets it to 2. A third stall shows a toast and
     * leaves. The repost comes after stopPlayback, so cancelScheduledTasks does not remove it.
     */
    Runnable networkCheckRunnable = new Runnable() {

        @Override
        public void run() {
            System.out.println("---->personalnetworkerror" + playerView.getCurrentPosition());
            // 开始播放，取第一个缓存进度，第二个运行时才进行对比
            if (lastPlayPosition == -1) {
                lastPlayPosition = playerView.getCurrentPosition();
                networkHandler.postDelayed(this, 5 * 1000);
            } else if ((playerView.getCurrentPosition() - lastPlayPosition) < 1000) {
                // 卡，播放内容没有进展了
                // 重新请求视频服务地址
                if (stallCount == 2) {
                    ToastUtil.showToast(FullSceenCameraActivity.this, R.string.record_network_error);
                    streamUrl = "";
                    stopPlayback();
                    exitFullScreen();
                } else {
                    // Reset to 0, not -1, so the next run compares against the restarted stream's
                    // position instead of taking a fresh first sample.
                    lastPlayPosition = 0;
                    stopPlayback();
                    requestPersonCam();
                    if (stallCount == 0) {
                        networkHandler.postDelayed(this, 20 * 1000);
                    } else if (stallCount == 1) {
                        networkHandler.postDelayed(this, 10 * 1000);
                    }
                    stallCount++;
                }
            } else {
                lastPlayPosition = playerView.getCurrentPosition();
                stallCount = 0;
                networkHandler.postDelayed(this, 5 * 1000);
            }
        }
    };

    /**
     * Builds the layout in code rather than from a resource: the player fills the frame and the
     * back button sits at its default top-left gravity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CamApplication) getApplication();

        playerView = app.getmHLSRealTimeView();
        playerView.setOnRealTimeVideoChangeListner(this);

        streamUrl = this.getIntent().getStringExtra("url");
        deviceId = this.getIntent().getStringExtra("deviceId");
        volume = this.getIntent().getFloatExtra("voice", 0) / 10;
        System.out.println("voice------------>" + volume);

        personCamAction = new PersonCamAction(this);

        FrameLayout view = new FrameLayout(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.icon_back_white);
        backButton.setBackgroundResource(R.drawable.selector_capture_btn);

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        backButton.setPadding(DeviceUtil.dip2px(12F), DeviceUtil.dip2px(12F), DeviceUtil.dip2px(12F),
                DeviceUtil.dip2px(12F));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitFullScreen();
            }
        });

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        // The player was detached from its previous parent just above, because Android refuses to
        // add a view that already has a parent.
        view.addView(playerView, p1);
        view.addView(backButton, p2);

        // When the loading dialog reports completion, full screen is left.
        mLoadingFDialog.setmOnLoadingListener(new LoadingFDialog.OnLoadingListener() {

            @Override
            public void onLoadingComplete() {
                exitFullScreen();

            }
        });
        setContentView(view);
        // The stall check starts 5 s after creation, even before any stream has been requested.
        scheduleNetworkCheck();
    }

    /**
     * Stores the current screen size in shared static fields. A stream is requested when
     * FullScreenType is non-zero or after a pause; onDestroy sets FullScreenType to 1, so later
     * instances request on their first resume.
     */
    @Override
    protected void onResume() {
        Log.d("zr", "full onResume");
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CamConstant.ScreenWidth = dm.widthPixels;
        CamConstant.ScreenHeight = dm.heightPixels;
        if (CamConstant.FullScreenType != 0 || needReload) {
            requestPersonCam();
            needReload = false;
        }
        // Registers for network changes; onPause removes the registration, so callbacks arrive
        // only while this activity is resumed.
        NetBroadcastReceiver.mListeners.add(this);
    }

    @Override
    protected void onStart() {
        Log.d("zr", "full onStart");
        super.onStart();

    }

    /**
     * Unless the user is leaving through exitFullScreen, the session and all timers stop here and
     * are rebuilt by the request on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        needReload = true;
        if (!backPressed) {
            stopPlayback();
            cancelScheduledTasks();
        }
        NetBroadcastReceiver.mListeners.remove(this);
    }

    /**
     * Back goes through exitFullScreen so the player is handed back and a result is set before
     * finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandlE = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                exitFullScreen();
                isHandlE = true;
                break;
            }
            default:
                isHandlE = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandlE;
    }

    /**
     * Restores the shared player to a non-full-screen state and detaches the listener so the
     * finishing activity gets no more player events. The result is -1 when
     * CamConstant.PersonCamDestory is set, otherwise the code that matches resultState.
     */
    private void exitFullScreen() {
        backPressed = true;
        playerView.setBackBtnPressed(true);
        playerView.setFullScreenBtnPressed(false);
        playerView.resetScale();
        app.setmHLSRealTimeView(playerView);
        cancelScheduledTasks();
        playerView.setOnRealTimeVideoChangeListner(null);
        System.out.println("=---------> " + CamConstant.PersonCamDestory);
        if (CamConstant.PersonCamDestory) {
            setResult(-1);
        } else {
            switch (resultState) {
                case 0:
                    setResult(resultOk);
                    break;
                case 1:
                    setResult(resultFailed);
                    break;
                case 2:
                    setResult(resultNetworkError);
                    break;
            }
        }
        finish();
    }

    /**
     * Sets FullScreenType to 1 and cancels outstanding requests. It then clears and nulls all
     * three handlers, so runnables or callbacks arriving later find them null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("--------> onDestroy");
        CamConstant.FullScreenType = 1;
        personCamAction.cancelRequest();
        personCamAction = null;
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
            heartbeatHandler = null;
        }
        if (networkHandler != null) {
            networkHandler.removeCallbacksAndMessages(null);
            networkHandler = null;
        }
        if (playTimeoutHandler != null) {
            playTimeoutHandler.removeCallbacksAndMessages(null);
            playTimeoutHandler = null;
        }
    }

    /**
     * Shows the loading dialog, which "renderingstart" or a failure dismisses. A code-200 response
     * replaces streamUrl and moves on to the network check; other codes change nothing. A failure
     * marks the result as failed, handles the error, shows its message and leaves full screen.
     */
    private void requestPersonCam() {
        showLoadingDialog();
        personCamAction.getPersonCam(deviceId, new CommonResponseListener() {

            public void handlePersonCamData(PersonCamData data) {
                if (data.getCode() == 200) {
                    streamUrl = data.getRtmpUrl();
                    checkNetworkAndPlay();
                }
            }

            @Override
            public void onSuccessListener(Object response) {
                handlePersonCamData((PersonCamData) response);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                resultState = resultFailed;
                if (error instanceof HttpDataError) {
                    handleHttpError((HttpDataError) error);
                } else
                    stopPlayback();
                String message = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(FullSceenCameraActivity.this, message);
                exitFullScreen();
            }
        });
    }

    /**
     * Plays at once on Wi‑Fi or after an earlier mobile data confirmation; otherwise it asks
     * first.
     */
    private void checkNetworkAndPlay() {
        if (NetUtil.isWifiConnect(getBaseContext()) || mobileDataConfirmed) {
            startPlayback();
        } else {
            showMobileDataDialog();
        }
    }

    /**
     * Clears both button flags before starting the session, then arms the 20 s play timeout.
     */
    private void startPlayback() {
        playerView.setBackBtnPressed(false);
        playerView.setFullScreenBtnPressed(false);
        playerView.startSession(streamUrl);
        if (playTimeoutHandler != null) {
            playTimeoutHandler.postDelayed(playTimeoutRunnable, 20 * 1000);
        }
    }

    /**
     * Every stop marks the result as failed; only a later "renderingstart" sets it back to OK.
     */
    private void stopPlayback() {
        resultState = resultFailed;
        playerView.stopSession();
        cancelScheduledTasks();
    }

    private void scheduleNetworkCheck() {
        networkHandler.postDelayed(networkCheckRunnable, 5 * 1000);
    }

    /**
     * Removes only this activity's three runnables, and checks for null because onDestroy nulls
     * the handlers.
     */
    private void cancelScheduledTasks() {
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
        if (networkHandler != null) {
            networkHandler.removeCallbacks(networkCheckRunnable);
        }
        if (playTimeoutHandler != null) {
            playTimeoutHandler.removeCallbacks(playTimeoutRunnable);
        }
    }

    /**
     * Code 3000 records a network error result and stops the timers without ending the session;
     * 3001 only stops the timers; any other code stops playback entirely.
     */
    private void handleHttpError(HttpDataError error) {
        if (error instanceof HttpDataError) {
            if (error.getErrorCode() == 3000) {
                resultState = resultNetworkError;
                cancelScheduledTasks();
            } else if (error.getErrorCode() == 3001) {
                cancelScheduledTasks();
            } else
                stopPlayback();
        }

    }

    /**
     * Comparing against lastNetState means each state is acted on once per transition. State 0
     * stops playback with a toast, state 2 stops an active stream and asks about mobile data, and
     * state 1 is only recorded.
     */
    @Override
    public void onNetChange() {
        if (NetUtil.getNetworkState(getBaseContext()) == 0 && lastNetState != 0) {
            lastNetState = 0;
            stopPlayback();
            Toast.makeText(getBaseContext(), getString(R.string.personal_cameraneterror), Toast.LENGTH_SHORT).show();
        } else if (NetUtil.getNetworkState(getBaseContext()) == 2 && lastNetState != 2) {
            lastNetState = 2;
            if (playerView.isPlaying()) {
                stopPlayback();
                showMobileDataDialog();
            }
        } else if (NetUtil.getNetworkState(getBaseContext()) == 1 && lastNetState != 1) {
            lastNetState = 1;
        }
    }

    /**
     * Confirming sets mobileDataConfirmed and requests the stream again, so the next
     * checkNetworkAndPlay starts playback without asking. commitAllowingStateLoss lets the dialog
     * be added even after the activity state has been saved.
     */
    private void showMobileDataDialog() {
        final NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setNormalSelectDialog(R.string.personal_camera3gtitle, R.string.personal_camera3gdetail,
                R.string.personal_camera3gyes, R.string.personal_camera3gno,
                new NormalSelectDialog.OnNormalSelectListener() {

                    @Override
                    public void OnNormalSelectConfirm() {
                        dialog.dismiss();
                        mobileDataConfirmed = true;
                        requestPersonCam();
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        stopPlayback();

                    }
                });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "mNormalSelectDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * "renderingstart" marks success and resets the stall count. It then restarts the stall check
     * at 5 s and sends a heartbeat at once, which begins its 30 s loop.
     */
    @Override
    public void onChange(String type) {
        switch (type) {
            case "renderingstart":
                resultState = resultOk;
                dismissLoadingDialog();
                stallCount = 0;
                playTimeoutHandler.removeCallbacks(playTimeoutRunnable);
                cancelScheduledTasks();
                scheduleNetworkCheck();
                if (heartbeatHandler != null) {
                    heartbeatHandler.post(heartbeatRunnable);
                }
                break;
            // With no break, "prepare" applies the volume and then falls through to the "start"
            // button flags.
            case "prepare":
                playerView.setVolume(volume);
            case "start":
                playerView.setBackBtnPressed(false);
                playerView.setFullScreenBtnPressed(true);
                break;
        }

    }

}
