/*
 * Extends the shared camera screen with the private-camera requests, a toolbar menu,
 * camera-dismiss handling and push-to-talk. Each do* override runs its BaseCameraActivity version
 * and then sends the matching PrivateCamAction request. The play reply fills playUrl, hlsUrl and
 * the audio switch, and the refresh reply rewrites status, snapshot, name and the permission
 * fields shared with subclasses. mIsCameraStopped follows the player through stopPlayer and
 * doIjkChange and decides whether the talk button is enabled. A talk runs from down, through long
 * press, to release. onDown records into the cache dir and mutes the video, a 100 ms timer
 * enforces the 20 s limit, and finishTalk undoes both and then sends, cancels or rejects the clip.
 */
package com.netease.camera.cameraRelated.privateCamera.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.baseCamera.activity.BaseCameraActivity;
import com.netease.camera.cameraRelated.privateCamera.action.PrivateCamAction;
import com.netease.camera.cameraRelated.privateCamera.datainfo.CamHeartData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.GoData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.PersonCamData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.StopPersonCamData;
import com.netease.camera.cameraRelated.privateCamera.gesture.VoiceTouchGesture;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.CameraDismissManager;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.VoiceView;
import com.netease.camera.homePage.datainfo.CamRefreshData;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.privacyCamera.action.NOSVoiceAction;
import com.netease.media.AudioRecord;
import com.netease.media.OnInfoListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Live screen of a private camera: the base of the own-camera screen (PersonalCameraActivity) and
 * the shared-camera screen (ShareCameraActivity). It fills BaseCameraActivity's hooks with the
 * private-camera calls (video/go, private/play, private/heart, private/stop, device/refresh),
 * keeps the settings and flow-census menu and the push-to-talk voice button.
 *
 * Subclasses call setContentView after super.onCreate, bind the fields below (the voice views,
 * mRSVcontanierLayout, mBGARefreshLayout) and then call super.initView().
 */
public class PrivateCameraActivity extends BaseCameraActivity {

    /**
     * 摄像头参数
     */
    protected int mClouddays;
    /**
     * mIsOwner picks the 3001 message and the audio-switch dialog. doRefresh rewrites the other
     * three and posts a RefreshEvent when any of them changes.
     */
    protected boolean mIsOwner, mIsCanViewRecord, mIsCanSendVoice, mIsPrivateCamera;
    /**
     * Copied from the refresh reply in doRefresh; this class never reads them itself.
     */
    protected int deviceType, freeRecordUse;
    /**
     * true while no stream is rendering: the talk button is disabled then.
     */
    protected boolean mIsCameraStopped = true;
    /**
     * true once the cloud-record notice was acknowledged on this screen.
     */
    protected boolean isCloadClick = false;

    /**
     * 语音、分享、云录像区域
     */
    protected RelativeLayout mRSVcontanierLayout;
    protected ImageButton mNOSVoiceImageButton;
    protected TextView mNOSVoiceTipsTextView, mNOSVoiceTimeTextView, mNOSVoiceTitleTextView;
    protected VoiceView mNOSVoiceAnimationView;
    /**
     * Status-bar filler, only created on KitKat (API 19-20) where the status bar is translucent.
     */
    protected View mStatusBarView;

    /**
     * onDestroy cancels its pending requests; stopPlayer cancels only the play request.
     */
    protected PrivateCamAction mPrivateCamAction;

    /**
     * Read when the menu is built; setFlowCensusVisiable changes it and asks for a rebuild.
     */
    private boolean mFlowCensusVisiable = false;

    /**
     * 语音对讲
     */
    private static final int VOICE_MAX_SECONDS = 20;
    /**
     * Non-null only while recording; stopVoiceRecord sets it back to null.
     */
    private AudioRecord mAudioRecord;
    /**
     * The clip file cacheDir/deviceId; each new recording deletes the previous one first.
     */
    private File mVoiceFile;
    /**
     * Cancelled and dropped in onDestroy.
     */
    private NOSVoiceAction mNOSVoiceAction = new NOSVoiceAction();
    /**
     * Set from the play reply. While false, onDown shows a dialog instead of recording. It starts
     * true, so a press before the first play reply records.
     */
    private boolean mAudioSwitchOn = true;
    /**
     * mIsTalking means a recording press is not yet released. mTalkValid means onLongPress arrived
     * for it. mTalkBlocked means the press hit the audio-switch dialog. mRecordStarted means
     * startVoiceRecord succeeded for the press.
     */
    private boolean mIsTalking = false, mTalkValid = false, mTalkBlocked = false, mRecordStarted = false;
    /**
     * Video volume before the talk: the seek bar progress divided by 10, so progress 7 gives 0.7.
     */
    private float mPreTalkVolume = 0;
    private long mTalkStartTime;
    /**
     * Runs the countdown; cleared in finishTalk and onDestroy.
     */
    private Handler mVoiceTimerHandler = new Handler();
    /**
     * Holds the delayed button restore; cleared when a new recording starts and in onDestroy.
     */
    private Handler mSendResultHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the subclass's initView/initLisitener and its first requests.
        mPrivateCamAction = new PrivateCamAction(this);
        // Paired with the unregister in onDestroy; while registered, the manager's dismiss dialogs
        // report to mDismissListener.
        CameraDismissManager.getInstance().registerDialogListener(mDismissListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-talk ends it as a release outside, so the clip is not sent.
        // mIsTalking is cleared first because the delayed restore only acts when no talk runs.
        if (mIsTalking) {
            mIsTalking = false;
            finishTalk(false);
        }
    }

    @Override
    protected void onDestroy() {
        // BaseCameraActivity.onDestroy sends the stop request first (doStopCam).
        super.onDestroy();
        CameraDismissManager.getInstance().unRegisterDialogLister(mDismissListener);
        // Ends any recording left and drops the pending countdown and restore callbacks, so none
        // of them touches the views after destroy.
        stopVoiceRecord();
        mVoiceTimerHandler.removeCallbacksAndMessages(null);
        mSendResultHandler.removeCallbacksAndMessages(null);
        if (mNOSVoiceAction != null) {
            mNOSVoiceAction.cancelAll();
            mNOSVoiceAction = null;
        }
        if (mPrivateCamAction != null) {
            mPrivateCamAction.cancelRequest();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        enablePerToolbar();
        setBaseCameraTitle();
        initStatusBarView();
        // The talk button starts disabled until doIjkChange reports the first rendered frame.
        mIsCameraStopped = true;
        updateVoiceRecordShareView();
    }

    @Override
    protected void initLisitener() {
        super.initLisitener();
        initVoiceTouch();
    }

    /**
     * On KitKat the status bar is made translucent and a view of its height, in the toolbar colour,
     * is put above the content.
     */
    private void initStatusBarView() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19; API 21 and above are left untouched here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            // fitsSystemWindows on the root keeps the content below the now-transparent status
            // bar, and the coloured view added to the decor view fills that gap.
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
            mStatusBarView = new View(this);
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.colorOliveGreen));
            ((ViewGroup) getWindow().getDecorView()).addView(mStatusBarView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        }
    }

    /**
     * The voice/share/record area fills the space under the player.
     */
    @Override
    protected void doReLayout() {
        super.doReLayout();
        // The area gets the refresh layout height minus the player height, for example 1600 - 600
        // = 1000 px. A zero or negative result, or layout params of another type, leave it
        // unchanged.
        int height = mBGARefreshLayout.getHeight() - (int) playerAreaheight;
        if (height > 0 && mRSVcontanierLayout != null && mRSVcontanierLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRSVcontanierLayout.getLayoutParams();
            params.height = height;
            mRSVcontanierLayout.setLayoutParams(params);
        }
    }

    /**
     * Runs once the window has its first focus. The status came with the launch, so a camera
     * launched as offline (1), which BaseCameraActivity skips, shows its state here too.
     */
    @Override
    protected void doStartCam() {
        super.doStartCam();
        if (this.mStatus == 1) {
            updateState();
        }
        // Neither outcome of this request changes anything on the screen.
        mPrivateCamAction.getGo(mDeviceId, new CommonResponseListener<GoData>() {
            @Override
            public void onSuccessListener(GoData response) {
            }

            @Override
            public void onFailedListener(VolleyError error) {
            }
        });
    }

    /**
     * Asks private/play for the stream addresses and starts the player with the RTMP address (or
     * HLS when isHlsUrl was chosen for mobile data).
     */
    @Override
    protected void doPersonCam() {
        super.doPersonCam();
        mPrivateCamAction.getPersonCam(mDeviceId, new CommonResponseListener<PersonCamData>() {
            @Override
            public void onSuccessListener(PersonCamData response) {
                // Only code 200 starts the player; any other code shows the control layout again.
                if (response.getCode() == 200) {
                    // Missing addresses become empty strings, so the fields set here are never
                    // null.
                    playUrl = response.getRtmpUrl() == null ? "" : response.getRtmpUrl();
                    hlsUrl = response.getHlsUrl() == null ? "" : response.getHlsUrl();
                    // An audio switch of 1 enables talking; any other value makes the next press
                    // show the switch dialog.
                    mAudioSwitchOn = (response.getAudioSwitch() == 1);
                    startPlayer();
                } else {
                    mControlLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // A failed muted pre-play stays silent; the user can still press play.
                if (isPrePlay && isInBack) {
                    isPrePlay = false;
                    return;
                }
                // Stays -1 for errors that are not HttpDataError, so the 3001 check below cannot
                // match them.
                int errorCode = -1;
                if (error instanceof HttpDataError) {
                    errorCode = ((HttpDataError) error).getErrorCode();
                    if (errorCode == 3000) {
                        // 设备离线
                        mStatus = -1;
                        stopPlayer();
                        updateState();
                        updateVoiceRecordShareView();
                        mAnimLayout.setVisibility(View.GONE);
                    } else {
                        stopPlayer();
                    }
                    isPlay = false;
                } else if (!(error instanceof NoConnectionError)) {
                    stopPlayer();
                    isPlay = false;
                }
                String showMsg = ErrorProcessor.getErrorMsg(error);
                // For a guest, 3001 is shown as sharing turned off instead of the server's text.
                if (errorCode == 3001 && !mIsOwner) {
                    showMsg = getString(R.string.personal_camera_shared_turn_off);
                }
                if (!(error instanceof NoConnectionError)) {
                    ToastUtil.showToast(PrivateCameraActivity.this, showMsg);
                }
            }
        });
    }

    /**
     * Stopping also drops a play request still under way and disables talking.
     */
    @Override
    protected void stopPlayer() {
        super.stopPlayer();
        if (mPrivateCamAction != null) {
            mPrivateCamAction.cancelPlayRequest();
        }
        mIsCameraStopped = true;
        // While talking, the button keeps its recording state; finishTalk's delayed restore
        // applies mIsCameraStopped later.
        if (!mIsTalking) {
            updateVoiceButton();
        }
    }

    @Override
    protected void doHeart() {
        super.doHeart();
        // Heartbeat replies are ignored either way.
        mPrivateCamAction.heartPersonCam(mDeviceId, new CommonResponseListener<CamHeartData>() {
            @Override
            public void onSuccessListener(CamHeartData response) {
            }

            @Override
            public void onFailedListener(VolleyError error) {
            }
        });
    }

    @Override
    protected void doStopCam() {
        super.doStopCam();
        // The stop request is sent without waiting for or reacting to its reply.
        mPrivateCamAction.stopPersonCam(mDeviceId, new CommonResponseListener<StopPersonCamData>() {
            @Override
            public void onSuccessListener(StopPersonCamData response) {
            }

            @Override
            public void onFailedListener(VolleyError error) {
            }
        });
    }

    /**
     * Talking is possible only while frames are rendering.
     */
    @Override
    protected void doIjkChange(int statu) {
        super.doIjkChange(statu);
        // Other player states leave mIsCameraStopped as it was.
        if (statu == TYPE_RENDERINGSTART) {
            mIsCameraStopped = false;
            if (!mIsTalking) {
                updateVoiceButton();
            }
        } else if (statu == TYPE_STOP) {
            mIsCameraStopped = true;
            if (!mIsTalking) {
                updateVoiceButton();
            }
        }
    }

    /**
     * Reloads the camera from device/refresh (forced on pull-to-refresh): state, cover, name, cloud
     * days and permissions. A change of permissions or privacy makes the home list reload.
     */
    @Override
    protected void doRefresh(boolean isBgaRefresh) {
        super.doRefresh(isBgaRefresh);
        if (!isBgaRefresh) {
            // Pull-to-refresh has its own indicator, so the loading dialog appears only for other
            // refreshes.
            showLoadingDialog();
        }
        mPrivateCamAction.refreshPersonCam(mDeviceId, isBgaRefresh, new CommonResponseListener<CamRefreshData>() {
            @Override
            public void onSuccessListener(CamRefreshData response) {
                dismissLoadingDialog();
                // Both reply paths dismiss the dialog, re-enable the control button and end the
                // pull animation, whichever way the refresh started.
                mControlImageButton.setClickable(true);
                mBGARefreshLayout.endRefreshing();
                CamRefreshData.ResultEntity result = response.getResult();
                // A reply without a result keeps every field as it was.
                if (result == null) {
                    return;
                }
                // A change of status or picture leads to updateState below; a new name alone only
                // retitles.
                boolean stateChanged = result.getStatus() != mStatus;
                // A null snapshot in the reply keeps the old one.
                if (result.getSnapshot() != null && isSnapshotChanged(mSnapshot, result.getSnapshot())) {
                    mSnapshot = result.getSnapshot();
                    stateChanged = true;
                }
                mStatus = result.getStatus();
                if (result.getName() != null) {
                    mCamName = result.getName();
                    setBaseCameraTitle();
                }
                mClouddays = result.getRecordPkgDays();
                deviceType = result.getDeviceType();
                freeRecordUse = result.getFreeRecordUse();

                boolean newViewPermission = result.isCanViewRecord();
                boolean newVoicePermission = result.isCanSendVoice();
                // A publicFlag of -1 counts as private, and any other value as not private.
                boolean newIsPrivate = result.getPublicFlag() == -1;
                // Compared before the fields are overwritten, so the event fires only on an actual
                // change, for example voice rights being revoked.
                if (mIsCanViewRecord != newViewPermission || mIsCanSendVoice != newVoicePermission || mIsPrivateCamera != newIsPrivate) {
                    EventBus.getDefault().post(new RefreshEvent(true));
                }
                mIsCanViewRecord = newViewPermission;
                mIsCanSendVoice = newVoicePermission;
                mIsPrivateCamera = newIsPrivate;

                // While playing, only a camera that went offline changes the player state.
                if (stateChanged && (!isPlay || mStatus != 0)) {
                    updateState();
                }
                updateVoiceRecordShareView();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                mControlImageButton.setClickable(true);
                mBGARefreshLayout.endRefreshing();
                // Same guest-only 3001 message as in doPersonCam.
                boolean sharingOff = error instanceof HttpDataError && ((HttpDataError) error).getErrorCode() == 3001 && !mIsOwner;
                ToastUtil.showToast(PrivateCameraActivity.this, sharingOff ? getString(R.string.personal_camera_shared_turn_off) : ErrorProcessor.getErrorMsg(error));
            }
        });
    }

    /**
     * Snapshot URLs differ in their signature part after "NOSAccessKeyId" on every refresh; only
     * the part before it names the picture.
     */
    private boolean isSnapshotChanged(String oldSnapshot, String newSnapshot) {
        // No earlier picture counts as changed. newSnapshot is non-null here, since the only
        // caller checks it first.
        if (oldSnapshot == null) {
            return true;
        }
        // split returns the whole string as element 0 when the marker is absent, so such URLs are
        // compared whole. For example, a/x.jpg?NOSAccessKeyId=A and a/x.jpg?NOSAccessKeyId=B
        // match.
        return !oldSnapshot.split("NOSAccessKeyId")[0].equals(newSnapshot.split("NOSAccessKeyId")[0]);
    }

    /**
     * Subclasses set their panels first and then call this: it brings the talk button in line with
     * the stream state.
     */
    protected void updateVoiceRecordShareView() {
        // Skipped while talking, so the button keeps its recording state, and skipped when the
        // button is hidden or not bound.
        if (mNOSVoiceImageButton != null && mNOSVoiceImageButton.getVisibility() == View.VISIBLE && !mIsTalking) {
            updateVoiceButton();
        }
    }

    /************************************************** 菜单 ****************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_percam_set, menu);
        MenuItem flowCensusMenuItem = menu.findItem(R.id.action_flow_census);
        // The flow-census entry stays hidden and disabled until setFlowCensusVisiable(true) is
        // called.
        flowCensusMenuItem.setVisible(mFlowCensusVisiable);
        flowCensusMenuItem.setEnabled(mFlowCensusVisiable);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows or hides the flow-census entry of the toolbar menu.
     */
    public void setFlowCensusVisiable(boolean isVisiable) {
        mFlowCensusVisiable = isVisiable;
        // Makes onCreateOptionsMenu run again with the new flag.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            doSettingClick();
            return true;
        } else if (id == R.id.action_flow_census) {
            doFlowCensusClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses open their settings screen after this; playback resumes when the user comes back.
     */
    protected void doSettingClick() {
        Map<String, String> map = new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("clickSetting", "setting", map);
        mIsOnResumePlay = isPlay;
    }

    /**
     * Same tracking and resume flag as doSettingClick, with the census event names.
     */
    protected void doFlowCensusClick() {
        Map<String, String> map = new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("QCountClick", "count", map);
        mIsOnResumePlay = isPlay;
    }

    /************************************************** 事件 ****************************************************/

    public void onEvent(DeviceNameChangedEvent event) {
        // An event without a device id applies to any camera screen; one with an id applies only
        // to this camera.
        if (event != null && event.getDeviceName() != null
                && (event.getDeviceId() == null || event.getDeviceId().equals(mDeviceId))) {
            mCamName = event.getDeviceName();
            setBaseCameraTitle();
        }
    }

    /**
     * The server found the camera gone or no longer shared: 403 refreshes, anything else returns
     * to the home screen (405 and 1220028 mean the camera is gone, so no stop request is sent).
     */
    private CameraDismissManager.DialogConfirmListener mDismissListener = new CameraDismissManager.DialogConfirmListener() {
        @Override
        public void confirmButtonPressed(int status) {
            if (status == 403) {
                stopPlayer();
                // isPlay is cleared, so a later doRefresh reply may update the state even for an
                // online camera.
                isPlay = false;
                mBGARefreshLayout.beginRefreshing();
            } else {
                stopPlayer();
                isPlay = false;
                if (status == 405 || status == 1220028) {
                    mIsDeviceDeleted = true;
                }
                // Closes every screen above the home tab and makes the home list reload.
                ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                EventBus.getDefault().post(new RefreshEvent(true));
            }
        }
    };

    /************************************************** 语音对讲 ****************************************************/

    private void initVoiceTouch() {
        if (mNOSVoiceImageButton == null) {
            return;
        }
        // The cache dir is read once, when the listener is set.
        final String cacheDir = getCacheDir().getAbsolutePath();
        mNOSVoiceImageButton.setOnTouchListener(new VoiceTouchGesture(new VoiceTouchGesture.GestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // With the audio switch off, the owner gets a dialog that can turn it on, and a
                // guest gets only a notice. mTalkBlocked makes the rest of this gesture do
                // nothing.
                if (!mAudioSwitchOn) {
                    if (mIsOwner) {
                        showSwitchOnDialog(getString(R.string.personal_camera_voice_switchNotOn));
                    } else {
                        showSwitchDialog(getString(R.string.personal_camera_voice_guest_switchNotOn));
                    }
                    mTalkBlocked = true;
                    return false;
                }
                mIsTalking = true;
                mTalkValid = false;
                mTalkBlocked = false;
                // mRecordStarted gates the later callbacks, so a failed start, already toasted,
                // leaves the gesture with no effect.
                mRecordStarted = startVoiceRecord(cacheDir, mDeviceId);
                if (mRecordStarted) {
                    // The video is muted while recording and gets its level back on release.
                    mPreTalkVolume = mVoiceSeekBar.getProgress() / 10.0f;
                    mHLSRealTimeView.setVolume(0.0F);
                    mNOSVoiceAnimationView.setVisibility(View.VISIBLE);
                    mNOSVoiceAnimationView.startAnimation();
                    mTalkStartTime = System.currentTimeMillis();
                    Map<String, String> map = new HashMap<>();
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("clickTalk", "talk", map);
                } else {
                    // After a failed start, no talk is running and the button is left as it was.
                    mIsTalking = false;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                // A long press marks the talk as long enough to send; a release before it arrives
                // counts as too short.
                if (mTalkBlocked || !mRecordStarted) {
                    return;
                }
                if (mIsTalking) {
                    mTalkValid = true;
                }
            }

            @Override
            public boolean onMoveInSide(MotionEvent event) {
                if (mTalkBlocked || !mRecordStarted || !mIsTalking) {
                    return false;
                }
                // Back inside: the send hint and the green bar return.
                mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_pressedInsideTips);
                setTitleBarNormalStyle();
                return false;
            }

            @Override
            public boolean onMoveOutSide(MotionEvent event) {
                if (mTalkBlocked || !mRecordStarted || !mIsTalking) {
                    return false;
                }
                // Red bar and hint warn that releasing here cancels the clip.
                mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_pressedOutsideTips);
                setTitleBarRedStyle();
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e, boolean isInSide) {
                if (mTalkBlocked || !mRecordStarted) {
                    return false;
                }
                // mIsTalking is cleared before finishTalk, so its delayed restore may update the
                // button.
                if (mIsTalking) {
                    mIsTalking = false;
                    finishTalk(isInSide);
                }
                return false;
            }
        }));
    }

    private void updateVoiceButton() {
        if (mNOSVoiceImageButton == null) {
            return;
        }
        // A stopped stream disables the button with the disabled hint; otherwise the button is
        // enabled with both texts hidden.
        if (mIsCameraStopped) {
            mNOSVoiceImageButton.setEnabled(false);
            mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_disabledTips);
            mNOSVoiceTipsTextView.setVisibility(View.VISIBLE);
            mNOSVoiceTimeTextView.setVisibility(View.INVISIBLE);
        } else {
            mNOSVoiceImageButton.setEnabled(true);
            mNOSVoiceTipsTextView.setVisibility(View.INVISIBLE);
            mNOSVoiceTimeTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void setTitleBarNormalStyle() {
        if (mPerToolbar != null) {
            mPerToolbar.setBackgroundColor(getResources().getColor(R.color.colorOliveGreen));
            mPerToolbar.setTitleTextColor(Color.WHITE);
        }
    }

    private void setTitleBarRedStyle() {
        if (mPerToolbar != null) {
            mPerToolbar.setBackgroundColor(getResources().getColor(R.color.color_eb595c));
            mPerToolbar.setTitleTextColor(Color.WHITE);
        }
    }

    /**
     * @return whether recording started; the clip goes to cacheDir/accId
     */
    private boolean startVoiceRecord(String cacheDir, String accId) {
        // Drops a restore still pending from the previous talk.
        mSendResultHandler.removeCallbacksAndMessages(null);
        try {
            String path = cacheDir + "/" + accId;
            mVoiceFile = new File(path);
            // A clip left from an earlier talk is removed, so the recorder starts a new file.
            if (mVoiceFile.exists()) {
                mVoiceFile.delete();
            }
            mAudioRecord = new AudioRecord(path);
            mAudioRecord.setAudioCodec(1);
            mAudioRecord.setOnInfoListener(new OnInfoListener() {
                @Override
                public void onInfo(int type, int val, int position) {
                }
            });
            mAudioRecord.startRecording();
        } catch (Exception e) {
            stopVoiceRecord();
            ToastUtil.showToast(this, getString(R.string.personal_camera_voice_record_failed_tips));
            return false;
        }
        mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_pressedInsideTips);
        mNOSVoiceTipsTextView.setVisibility(View.VISIBLE);
        mNOSVoiceTimeTextView.setVisibility(View.VISIBLE);
        // Shows the full limit, 00:20, before the first tick.
        mNOSVoiceTimeTextView.setText("00:" + VOICE_MAX_SECONDS);
        // The first tick runs at once on the main thread, then every 100 ms.
        mVoiceTimerHandler.post(mVoiceTimerRunnable);
        return true;
    }

    private void stopVoiceRecord() {
        try {
            if (mAudioRecord != null) {
                mAudioRecord.stopRecording();
            }
        } catch (IllegalStateException e) {
            // The exception is logged and the recorder reference is dropped anyway.
            e.printStackTrace();
        }
        mAudioRecord = null;
    }

    /**
     * Counts down from 20 s; at 0 the recording stops and the release sends what was recorded.
     */
    private Runnable mVoiceTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAudioRecord != null) {
                // Remaining whole seconds, with duration() read as ms. For example, 12400 ms
                // recorded gives 20 - 12 = 8, shown as 00:08.
                int second = (int) (VOICE_MAX_SECONDS - mAudioRecord.duration() / 1000);
                // Under 1 s left, recording stops and the timer is not posted again. mIsTalking
                // stays true until release, when finishTalk handles the clip recorded so far.
                if (second < 1) {
                    stopVoiceRecord();
                    mNOSVoiceTimeTextView.setText("00:00");
                    return;
                }
                mNOSVoiceTimeTextView.setText("00:" + (second < 10 ? "0" + second : "" + second));
            }
            // With no recorder the loop keeps posting without updating; finishTalk or onDestroy
            // removes it.
            mVoiceTimerHandler.postDelayed(this, 100);
        }
    };

    /**
     * Release of the talk button: a long press released inside sends the clip, released outside
     * cancels it, a short tap only says it was too short.
     */
    private void finishTalk(boolean inside) {
        // Countdown, red bar, recording, animation and mute are all undone before the outcome is
        // chosen.
        mVoiceTimerHandler.removeCallbacksAndMessages(null);
        setTitleBarNormalStyle();
        stopVoiceRecord();
        mNOSVoiceAnimationView.stopAnimation();
        mNOSVoiceAnimationView.setVisibility(View.GONE);
        // Restores the volume saved in onDown; only presses whose recording started reach here.
        mHLSRealTimeView.setVolume(mPreTalkVolume);
        mNOSVoiceTimeTextView.setVisibility(View.INVISIBLE);

        if (inside && mTalkValid) {
            // A missing or empty file after a valid press is reported as a failed recording, and
            // the button is restored at once.
            if (mVoiceFile == null || !mVoiceFile.exists() || mVoiceFile.length() <= 0) {
                ToastUtil.showToast(this, getString(R.string.personal_camera_voice_record_failed_tips));
                updateVoiceButton();
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("duration", TrackInfo.getDuration(mTalkStartTime, System.currentTimeMillis()));
            map.put("ifWIFI", TrackInfo.getIfWifi());
            trackEventWithOpenIDAndTime("talkduration", "talk", map);

            mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_sendingTips);
            // Disabled while the upload runs. The reply text shows for 1.5 s before
            // restoreVoiceButtonLater re-evaluates the button.
            mNOSVoiceImageButton.setEnabled(false);
            // The clip is passed as directory and file name, with the device id as target.
            mNOSVoiceAction.sendVoiceProcess(mVoiceFile.getParent(), mVoiceFile.getName(), mDeviceId, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object response) {
                    mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_sendSuccessTips);
                    restoreVoiceButtonLater();
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    mNOSVoiceTipsTextView.setText(ErrorProcessor.getErrorMsg(error));
                    restoreVoiceButtonLater();
                }
            });
        } else if (!inside && mTalkValid) {
            Map<String, String> map = new HashMap<>();
            map.put("ifOwner", TrackInfo.getIfOwner());
            trackEventWithOpenIDAndTime("cancelTalk", "talk", map);
            mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_sendCancelTips);
            restoreVoiceButtonLater();
        } else {
            mNOSVoiceTipsTextView.setText(R.string.personal_camera_voice_timeShortTips);
            restoreVoiceButtonLater();
        }
    }

    private void restoreVoiceButtonLater() {
        // 1500 ms later the button follows the stream state again, unless a new talk started
        // meanwhile.
        mSendResultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsTalking) {
                    updateVoiceButton();
                }
            }
        }, 1500);
    }

    private void showSwitchDialog(String message) {
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", message, getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                dialog.dismiss();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "cameraAudioSwitchDialog");
        // commitAllowingStateLoss lets the notice be added even after state was saved, at the cost
        // of losing it if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Lets the owner turn the camera's audio switch on.
     */
    private void showSwitchOnDialog(String text) {
        NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setCancelId(R.string.cancel);
        dialog.setConfirmId(R.string.dialog_ok);
        dialog.setNormalSelectDialog(null, text, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                // The flag turns on at confirm, without waiting for the switch request, which is
                // sent with no listener.
                mAudioSwitchOn = true;
                mNOSVoiceAction.openCameraAudioSwitch(mDeviceId, null);
            }

            @Override
            public void OnNormalSelectCancel() {
            }
        });
        dialog.show(PrivateCameraActivity.this, "cameraAudioSwitchDialog");
    }
}
