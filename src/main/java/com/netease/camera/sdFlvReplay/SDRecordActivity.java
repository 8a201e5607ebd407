/*
 * Plays back recordings stored on a camera's memory card. It uses a websocket communicator to
 * fetch file lists and stream addresses, and a streaming view to play them, with a draggable time
 * bar for choosing the moment to watch. onCreate builds the communicator, onRestart rebuilds and
 * reconnects it, and onPause and onDestroy close it. Its listener callbacks report session
 * success, connection and business errors, and responses. On session success the code either
 * requests the file list for the visible time bar range or resumes a file and offset saved in
 * mPendingTaskWhenWsSessionReady. The file-list response fills the bar and picks a file by
 * timestamp. The file-data response supplies the address the view plays. A 100 ms timer then
 * drives RecordHandler to move the cursor with playback, and a finished file chains to the next
 * one.
 */
package com.netease.camera.sdFlvReplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.addDevice.view.RoundCornerProgressBar;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.CameraDismissManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.CamPrefeHelper;
import com.netease.camera.global.receiver.NetBroadcastReceiver;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.LoadingView;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.homePage.activity.HomeActivity;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.homePage.receiver.HomeListener;
import com.netease.camera.privacyCamera.constant.CamConstant;
import com.netease.camera.privacyCamera.event.PersonalCameraIgnoreStopActionEvent;
import com.netease.camera.privacyCamera.event.PersonalCameraRefreshEvent;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.recordCamera.view.RecordTimebarView;
import com.netease.camera.sdFlvReplay.dialog.WsMultiSelectionCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;
import com.netease.camera.sdFlvReplay.interfaces.IRetriveDataByWebSocket;
import com.netease.camera.sdFlvReplay.interfaces.WebsocketErrorListener;
import com.netease.camera.sdFlvReplay.interfaces.WebsocketResponseListener;
import com.netease.camera.sdFlvReplay.interfaces.WebsocketTimeoutRetryLimitListener;
import com.netease.camera.sdFlvReplay.model.PendingTaskWhenWsSessionReady;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.sdFlvReplay.model.WS_7002_model;
import com.netease.camera.sdFlvReplay.model.WS_7003_model;
import com.netease.camera.sdFlvReplay.model.WS_7005_model;
import com.netease.camera.sdFlvReplay.model.WS_7006_model;
import com.netease.camera.sdFlvReplay.utils.RetriveCameraFlvDataUtils;
import com.netease.camera.sdFlvReplay.websocketAction.CameraSdWebsocketCommunicator;
import com.netease.neliveplayer.NEMediaPlayer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class SDRecordActivity extends BaseActivity implements View.OnClickListener, NetBroadcastReceiver.NetEventHandler {

    /**
     * Intent extra keys that onCreate reads back. startRecordActivity writes these keys, plus the
     * literal "isOwner" and "freeRecordUse" keys.
     */
    private static final String KEY_FOR_RECORDDAYS = "key_recordDays";
    private static final String KEY_FOR_DEVICEID = "key_deviceId";
    public static final String KEY_FOR_DEVICENAME = "key_deviceName";
    public static final String KEY_FOR_DEVICE_SNAPSHOT = "key_deviceShapshot";
    /**
     * Static span of history for the time bar, in days. initView moves the bar start this many
     * days back from now, and the range calendar dialog receives the same value. The record-days
     * intent extra does not assign it.
     */
    public static int tfRecordDays = 1;
    /**
     * Days of history handed to RecordActivity.start when the user switches to the cloud replay
     * screen.
     */
    public static int cloudRecordDays = 7;
    /**
     * Static counter shared by every DownloadRunnable. Each run raises it by one and stops at
     * DOWNLOAD_WAITING_MAX_SECONDS. The same number is shown as the progress percentage.
     */
    static int dowanloadProcess = 0;
    /**
     * RecordHandler message codes. Code 1 sets the time text from a "time" long in the message
     * bundle. Code 2 recomputes the cursor from the current file and the player position.
     */
    private static final int HANDLER_REFRESH_CURRENT_TIME = 1;
    private static final int HANDLER_REFRESH_CURRENT_PROGRESS = 2;
    private static final int HANDLER_WS_RECONNECT = 513;
    /**
     * Request code matched in onRequestPermissionsResult for the external storage permission
     * result.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    /**
     * Cap on DownloadRunnable ticks. At one tick per second the counter, and so the displayed
     * percentage, stops at 50.
     */
    private static final int DOWNLOAD_WAITING_MAX_SECONDS = 50;
    private static final String mTestUrl = "http://v.cctv.com/flash/mp4video28/TMS/2013/05/06/265114d5f2e641278098503f1676d017_h264418000nero_aac32-1.mp4";
    private static final String DOWNLOAD_FOLDER = "Olivecam";
    /**
     * Delay in milliseconds before a posted ShowBarRunnable hides the toolbar and time bar.
     */
    private static int BAR_SHOW_TIME = 5000;
    /**
     * Static flag for whether the toolbars are visible. showToolBar, hideToolBar, showToolbars and
     * ShowBarRunnable write it. Tap and click handlers read it to toggle. Being static lets the
     * static ShowBarRunnable class clear it.
     */
    private static boolean isToolBarShowing = true;
    /**
     * Last known cursor time in milliseconds. It is written by RecordHandler while dragging or
     * playing, by the bar-stop listener and by the reconnect path. showNetAlertDialog replays from
     * it.
     */
    private static long currentTimebarCursorTime;

    private String deviceId;
    private String deviceName = "";
    private String deviceSnapShot = "";
    public int currentTimelinePosition = 0;
    private boolean isShowHelpGuide = false;
    private String mRecordDownloadUrl = null;

    private HLSRealTimeView mSdFlvReplayView;
    private ImageButton mBackImageButton;
    private TextView mFileName;

    private TextView mSwitchToTfRecordTextView;
    private TextView mSwitchToCloudRecordTextView;

    private ImageButton mPlayBack;
    private RelativeLayout mPlayToolbar;
    private String mTitle;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Button mPauseWriteTempFileBtn;

    private ImageView mHelpGuideImageView;


    private LinearLayout mRecordNoVideoLayout;
    private LinearLayout mWsFailInitLayout;
    private LinearLayout mDateLayout, mDeleteLayout;
    private ImageView mMontageImageView, mDeleteImageView, mDateImageView;
    private TextView mMontageTextView, mDateTextView, mDeleteTextView;
    private LoadingView mRecordLoadingView;
    private LinearLayout mRecordTimeBarLayout;
    private TextView mRecordDownloadProcessTextView, mTipTextView;
    private RelativeLayout mRecordToolbarLayout, mDownloadVideoLayout, mDownloadVideoToolbarLayout, mRecordTimeBarControlLayout;
    private LinearLayout mCancelDownloadLayout;
    private RelativeLayout mRecordMontageToolbarLayout;
    private LinearLayout mCancelMontageLayout, mSaveMontageLayout;
    private TextView mMontageDateRangeTextView;
    private RecordTimebarView mRecordTimebarView;
    private TextView mRecordCurrentTimeTextView;
    private ImageButton mRecordPlayPauseImageButton;
    ImageButton mReplaySpeedImageButton;
    EditText mFastForwardSpeedEditText;
    private ImageView mTimeBarZoomOutButton, mTimeBarZoomInButton;
    private RoundCornerProgressBar mRoundCornerProgressBar;
    private RelativeLayout mRecordNotWifiTipLayout;
    private ImageView mRightMenuOpenCloseImageView;
    private ViewGroup mRightMenuViewGroup;
    /**
     * Date-only formatter chosen by initTimeFormat. Every update of the current-time text goes
     * through it, so the label shows the day but not the time of day.
     */
    private SimpleDateFormat zeroTimeFormat;
    private WsRangeCalendarDialog mWsRangeCalendarDialog;
    private HomeListener mHomeListener;
    private boolean isLTEAlertDialogShowed = false;
    private int currentGuideIndex = 0;
    /**
     * Set true once a date range is picked. From then on doOn7001 opens at the first recording and
     * the bar's left edge instead of the latest recording and the cursor.
     */
    private boolean isSelectCalendar = false;
    /**
     * True while a date or delete calendar dialog is open. doOn7006 skips starting the stream
     * while it is set, so a file-data reply that arrives mid-dialog does not start playback.
     */
    private boolean isCalendarChoosed = false;
    private long OPEN_CLOSE_RIGHT_MENU_ANIM_DURATION = 500;
    /**
     * Current replay speed. switchReplaySpeed cycles it through the three constants below. The
     * speed button is hidden in initView.
     */
    float mCurrentReplaySpeed = 1f;
    final float REPLAY_SPEED_1X = 1f;
    final float REPLAY_SPEED_2X = 1.5f;
    final float REPLAY_SPEED_4X = 1.99999f;

    /**
     * Last network state acted on by onNetChange. That method reacts only when the new state from
     * NetUtil.getNetworkState differs from this value. State 2 is the one that brings up the
     * not-wifi tip or the free-data dialog.
     */
    private int netType = 1;
    /**
     * When false, initView hides the delete entry and shrinks the right menu to two items.
     */
    private boolean mIsOwner = true;
    /**
     * One-shot flag for the not-wifi tip. startSession shows the tip once and clears the flag.
     * onNetChange re-arms it when the network changes to state 2 while nothing is playing, and the
     * free-data dialog's cancel re-arms it too.
     */
    private boolean mShouldShowNotWifiTipWhenPlay = true;
    /**
     * Set when the user confirms a free-data dialog. Later changes to state 2 during playback then
     * show only the tip, without pausing again.
     */
    private boolean mIsPlayRecordFreeDialogShowed = false;
    private boolean mIsDownloadRecordFreeDialogShowed = false;

    Bitmap mFirstBitmap;
    Bitmap mSecondBitmap;

    CameraSdWebsocketCommunicator mRetriveDataByWebSocket;
    private String mVideoPath;
    private Uri mUri;
    private String mMediaType = "livestream";//直播还是点播
    private String mDecodeType = "software";//硬件解码还是软件解码
    private boolean mHardware = false;

    NEMediaPlayer mMediaPlayer = new NEMediaPlayer();
    /**
     * Flipped to true the first time a file-list response matches deviceId. It is never reset back
     * to false.
     */
    private Boolean cameraSdFlvFileListInited = false;
    /**
     * A fresh latch is created for each file-list response in doOn7001.
     */
    private CountDownLatch cursorTimeInitCDL;
    /**
     * Time of the most recent file-list or file-data request, stamped just before each one is
     * sent.
     */
    private long lastRequestTime;
    private long retriveDataTimeout = 5000;
    private long checkRequestTimeoutThreadInterval = 100;
    /**
     * Range of the last file-list request, in milliseconds. Retries in doOn7001 and the reload
     * after a delete reuse it, so they ask for the same span again.
     */
    long requestFileListStartTime;
    long requestFileListEndTime;

    Handler mRecordHandler;
    Handler mToolBarHandler;
    Handler mStopPlayHandler;
    /**
     * Plain Handler created in onCreate on the main thread. It runs the 500 ms delayed close in
     * onPause and the delayed reconnect after a lost connection.
     */
    Handler mWsReconnectHandler;
    Handler mDownloadHandler;

    /**
     * Written only by startRequest7002Data and stopRequest7002Data. It is set when a file is
     * chosen for playback and cleared by every request, stop or error path.
     */
    private boolean isRequesting7002Data;
    private boolean pauseInBackgroud = false;
    File externalSD = Environment.getExternalStorageDirectory();
    /**
     * Time this screen was created, stamped in onCreate.
     */
    private long enterRecordTime;
    /**
     * Value from the intent extra. It is passed unchanged to RecordActivity.start when switching
     * to cloud replay.
     */
    private int freeRecordUse;

    public static void startRecordActivity(Context context) {

        Intent intent = new Intent(context, SDRecordActivity.class);
        context.startActivity(intent);

    }

    /**
     * Packs device details into the intent under the keys onCreate reads. The tfRecordDays
     * argument goes into the intent and does not change the static field of the same name.
     */
    public static void startRecordActivity(Context context, int tfRecordDays, String deviceId, String deviceName, String deviceSnapshot, boolean isOwner, int freeRecordUse) {

        Intent intent = new Intent(context, SDRecordActivity.class);
        intent.putExtra(KEY_FOR_RECORDDAYS, tfRecordDays);
        intent.putExtra(KEY_FOR_DEVICEID, deviceId);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra(KEY_FOR_DEVICENAME, deviceName);
        intent.putExtra(KEY_FOR_DEVICE_SNAPSHOT, deviceSnapshot);
        intent.putExtra("freeRecordUse", freeRecordUse);
        context.startActivity(intent);

    }

    /**
     * Holds work for when the websocket session comes up: a file and a play offset in seconds,
     * plus a file-list-ready flag that starts false. The session-ready callback, startSession and
     * on7001 lock on this object before touching it. An offset of -1 marks it as empty.
     */
    private PendingTaskWhenWsSessionReady mPendingTaskWhenWsSessionReady = new PendingTaskWhenWsSessionReady(false);

    /**
     * True after a session-OK callback or a file-list response. Every error path, the delayed
     * close in onPause and onDestroy clear it. While it is false, tapping the video or finishing a
     * drag on the bar starts a reconnect instead.
     */
    private boolean wsInitSuccess = false;
    //主动重连的已重试次数
    volatile Integer retryConnectCount = 0;

    /**
     * Result of the authority dialog. Code 403 stops playback, closes only this screen and posts a
     * refresh event for the personal camera. Any other code closes every activity above the home
     * activity and posts the home refresh and ignore-stop events.
     */
    private CameraDismissManager.DialogConfirmListener cloundAuthorityDialogListener = new CameraDismissManager.DialogConfirmListener() {
        @Override
        public void confirmButtonPressed(int code) {
            if (code == 403) {
                mSdFlvReplayView.stopSession();
                finish();
                EventBus.getDefault().post(new PersonalCameraRefreshEvent(true));
            } else {
                ActivityManager.getInstance().finishAboveActivity(HomeActivity.class.getSimpleName());
                //App首页刷新一次
                EventBus.getDefault().post(new RefreshEvent(true));
                EventBus.getDefault().post(new PersonalCameraIgnoreStopActionEvent());
            }
        }
    };

    /**
     * Handles the file-list response. It checks the device id, converts the shared cache entry for
     * deviceId into time clips on the bar, moves the cursor and requests the file under it. A
     * device mismatch re-requests the same range. So does a NullPointerException anywhere in the
     * block, such as from a missing cache entry or a null field.
     */
    public void doOn7001(WS_7001_model retriveCameraSdFlvFilesInfoList7001Response) {


        Log.d("ljfsdtest", "in doOn7001()");
        /*停止周期发送7002请求数据的功能*/
        stopRequest7002Data();

        // Stamps the request time before the response is processed.
        lastRequestTime = System.currentTimeMillis();

        try {
            // A null deviceId makes this throw. The catch below then turns that into another list
            // request.
            if (deviceId.equals(retriveCameraSdFlvFilesInfoList7001Response.getDeviceId())) {

                Log.d("ljfsdtest", "onEvent CameraFileListRetrivedEvent success");

                synchronized (cameraSdFlvFileListInited) {
                    if (cameraSdFlvFileListInited != true) {
                        cameraSdFlvFileListInited = true;
                    }
                }

                cursorTimeInitCDL = new CountDownLatch(1);

                long from = System.currentTimeMillis();
                // The clips come from the static cache keyed by deviceId, not from the response
                // object itself, so the cache must already hold this device's list.
                List<RecordTimebarView.CloudRecordExistTimeClips> timeClips = RetriveCameraFlvDataUtils.convertCameraSdFileListToCloudRecordTimeClips
                        (
                                IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId)
                        );
                mRecordTimebarView.setCloudRecordExistTimeClipsList(timeClips);
                long to = System.currentTimeMillis();
                Log.e("ljfsdtest", "it takes " + (to - from) + "ms to handle 7001 list.");

                // With a picked calendar range the cursor goes to the first recording. Otherwise
                // it goes to the latest recording, so a plain open starts at the newest footage. A
                // result of 0 means no recording was found and shows the empty page.
                long latestTimestamp;
                if (isSelectCalendar) {
                    latestTimestamp = RetriveCameraFlvDataUtils.getFirstRecordTime(deviceId);
                } else {
                    latestTimestamp = RetriveCameraFlvDataUtils.getLatestRecordTime(deviceId);
                }
                if (latestTimestamp != 0) {
                    mRecordTimebarView.setCurrentTimeInMillisecond(latestTimestamp);
                    mRecordCurrentTimeTextView.setText(zeroTimeFormat.format(latestTimestamp));
                    setNoVideoLayoutVisibie(false);
                } else {
                    setNoVideoLayoutVisibie(true);
                }

                // The latch is counted down before await, so await returns at once. The interrupt
                // branch only re-requests the list.
                cursorTimeInitCDL.countDown();
                dismissLoadingDialog();
                try {
                    cursorTimeInitCDL.await();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    Log.d("ljfsdtest", "doOn7001 failed. \n Because of cursorTimeInitCDL.await() exception.\t\t Retry...");
                    requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
                }

                Log.d("ljfsdtest", "in doOn7001().  Will call getCameraFileInfoByTimestamp()");

                WS_7001_model.DaysRecordListEntity.FileInfoEntiry sdFileInfo;
                if (isSelectCalendar) {
                    // The lookup uses the same time that placed the cursor above: the left edge
                    // for a calendar range, the cursor otherwise.
                    sdFileInfo = RetriveCameraFlvDataUtils.getCameraFileInfoByTimestamp(deviceId, mRecordTimebarView.getMostLeftTimeInMillisecond());
                } else {
                    sdFileInfo = RetriveCameraFlvDataUtils.getCameraFileInfoByTimestamp(deviceId, mRecordTimebarView.getCurrentTimeInMillisecond());
                }

                Log.d("ljfsdtest", "in doOn7001().  sdFileInfo == " + sdFileInfo);

                if (sdFileInfo != null) {
                    long playOffset;
                    if (isSelectCalendar) {
                        // Offset in seconds into the file. It is bar milliseconds divided by 1000
                        // minus the file start in seconds. Example: a left edge at
                        // 1,700,000,100,000 ms and a file starting at 1,700,000,000 s give 100 s.
                        playOffset = mRecordTimebarView.getMostLeftTimeInMillisecond() / 1000 - sdFileInfo.getStartTime();
                    } else {
                        playOffset = mRecordTimebarView.getCurrentTimeInMillisecond() / 1000 - sdFileInfo.getStartTime();
                    }
                    // A time before the file start gives a negative offset, which is clamped to 0
                    // so playback begins at the start of the file.
                    setCurrentCameraSdFileInfo(sdFileInfo, playOffset < 0 ? 0 : playOffset);
                    Log.d("ljfsdtest", "setCurrentCameraSdFileInfo() called. Now to call startSession()");
                }

            } else {
                Log.d("ljfsdtest", "onEvent CameraFileListRetrivedEvent failed. Retry...");
                requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            Log.d("ljfsdtest", "onEvent CameraFileListRetrivedEvent failed. Retry...");
            requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
        }
    }

    /**
     * Handles the file-data response. The real start time it reports is stored on the current
     * file, where RecordHandler uses it to place the cursor and onPause uses it to save the
     * position. currentCameraSdFileInfo must already be set, as setCurrentCameraSdFileInfo does
     * before it sends the request.
     */
    public void doOn7006(WS_7006_model cameraFileDataByCameraSdFileName7006Response) {

        currentCameraSdFileInfo.setCurrentPlayRealStartTime(cameraFileDataByCameraSdFileName7006Response.getContent().getRealStartTime());


        String rtmp = cameraFileDataByCameraSdFileName7006Response.getRtmp();
        Log.w("CamSdWsCommuTag", "in doOn7006() : url = " + rtmp);


        // Playback starts only while no calendar dialog is open.
        if (!isCalendarChoosed) {
            mSdFlvReplayView.startSession(rtmp);
        }

    }

    /**
     * Handles the delete result. Only an error field equal to "200" counts as success. A null
     * response or any other value shows the failure toast.
     */
    public void doOn7005(WS_7005_model deleteRecordFileByDateList7005) {
        dismissLoadingDialog();
        if (deleteRecordFileByDateList7005 != null) {
            if ("200".equals(deleteRecordFileByDateList7005.getContent().getError())) {
                ToastUtil.showShortToast(SDRecordActivity.this, R.string.sdrecord_success_delete_record_by_datelist);
            } else {
                ToastUtil.showShortToast(SDRecordActivity.this, R.string.sdrecord_error_delete_record_by_datelist);
            }
        } else {
            ToastUtil.showShortToast(SDRecordActivity.this, R.string.sdrecord_error_delete_record_by_datelist);
        }

        /**
         * 重新拉取录像文件列表
         */
        requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
    }

    /**
     * Sends the file-data request with an offset in seconds. The reply comes back through on7006
     * to doOn7006.
     */
    private void requestFileDataByCameraSdFileName(String deviceId, String filePath, long playOffset) {
        lastRequestTime = System.currentTimeMillis();
        mRetriveDataByWebSocket.requestFileDataByCameraSdFileName(deviceId, filePath, playOffset);
    }

    /**
     * Shows a loading message on the UI thread, then sends the list request from the calling
     * thread. The message gives the month and day of each end and a day count. Example: a span
     * from 3 Jan 15:00 to 5 Jan 10:00 widens to 3 Jan 00:00 through 6 Jan 00:00, because hour 24
     * rolls into the next day, which gives 3 days.
     */
    private void requestFileList(String deviceId, long from, long to) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

                String fromStr = format.format(new Date(from));
                String toStr = format.format(new Date(to));

                Calendar startTime = Calendar.getInstance();
                startTime.setTimeInMillis(from);
                startTime.set(Calendar.HOUR_OF_DAY, 0);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 0);
                startTime.set(Calendar.MILLISECOND, 0);

                Calendar endTime = Calendar.getInstance();
                endTime.setTimeInMillis(to);
                endTime.set(Calendar.HOUR_OF_DAY, 24);
                endTime.set(Calendar.MINUTE, 0);
                endTime.set(Calendar.SECOND, 0);
                endTime.set(Calendar.MILLISECOND, 0);
                // Milliseconds are divided down to whole days. Integer division drops any
                // remainder.
                int retriveDays = (int) ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000 / 60 / 60 / 24);
                String responseString = SDRecordActivity.this.getResources().getString(R.string.sdrecord_loading_msg_requesting_filelist);
                String loadingMsg = String.format(responseString, fromStr, toStr, retriveDays);
                showLoadingDialog(loadingMsg);
            }
        });
        lastRequestTime = System.currentTimeMillis();
        stopRequest7002Data();

        // The reply arrives through on7001, or through an error or timeout callback.
        mRetriveDataByWebSocket.requestFileListByDeviceId(deviceId, from, to);
    }

    /**
     * Shows a blocking loading message and sends the delete request for the chosen dates. doOn7005
     * handles the reply and reloads the list.
     */
    private void requestDeleteFileByDateList(String deviceId, List<Long> timesList) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog("正在删除录像，请稍候...");
            }
        });
        stopRequest7002Data();
        mRetriveDataByWebSocket.requestDeleteFileByDateList(deviceId, timesList);

    }


    /**
     * The file currently playing or being requested. RecordHandler, onPause, the complete handler
     * and doOn7006 all read it. It stays null until a file is first chosen.
     */
    WS_7001_model.DaysRecordListEntity.FileInfoEntiry currentCameraSdFileInfo;

    /**
     * Makes the given file current and requests its stream from playOffset seconds. All playback
     * starts, such as from the list, the cursor, the next-file chain or a resume, pass through
     * here.
     */
    private void setCurrentCameraSdFileInfo(WS_7001_model.DaysRecordListEntity.FileInfoEntiry fileInfo, long playOffset) {

        startRequest7002Data();
        currentCameraSdFileInfo = fileInfo;

        /* offset 单位为秒 */
        requestFileDataByCameraSdFileName(deviceId, currentCameraSdFileInfo.getFilePath(), playOffset);
    }

    /**
     * Setup order matters. Listeners are registered first, then handlers and the intent extras,
     * then views. setListener needs the views, and the formatter must exist before any callback
     * formats a time. The communicator is built last because its callbacks touch all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ljfsdtest", "enter onCreate()\t this:" + this.toString());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_camera_sd_replay);
        registerHomeListener();
        NetBroadcastReceiver.mListeners.add(this);
        CameraDismissManager.getInstance().registerDialogListener(cloundAuthorityDialogListener);
        getScreenWidthAndHeight();
        initHandlers();
        // getExtras() is read directly, so the screen expects to be started with extras. The
        // device id defaults to null.
        deviceId = getIntent().getExtras().getString(KEY_FOR_DEVICEID, null);
        mIsOwner = getIntent().getExtras().getBoolean("isOwner");
        deviceName = getIntent().getExtras().getString(KEY_FOR_DEVICENAME, "");
        deviceSnapShot = getIntent().getExtras().getString(KEY_FOR_DEVICE_SNAPSHOT, "");
        enterRecordTime = System.currentTimeMillis();
        freeRecordUse = getIntent().getIntExtra("freeRecordUse", 0);
        /**
         * 初始化组件
         */
        initView();
        /**
         * 设置组件点击事件监听
         */
        setListener();
        /**
         * 根据语言选择，设置时间格式
         */
        initTimeFormat();
        /**
         * 用于判断第一次使用录像模块
         */
        checkFirstUse();
        /**
         * 初始化一个新的CameraSdWebsocketCommunicator实例
         */
        initWsCommunicator();
    }

    /**
     * Closes the socket and stops the session before the view reference is nulled. The reconnect
     * runnable and the error paths check that reference for null. Each handler is emptied and
     * nulled so that timer ticks and listeners that test for null do nothing.
     */
    @Override
    protected void onDestroy() {
        Log.d("ljfsdtest", "enter onDestroy()\t this:" + this.toString());

        super.onDestroy();

        //关闭socket连接
        if (mRetriveDataByWebSocket != null) {
            // Cleared before closing, so code that runs afterwards sees the session as not ready.
            wsInitSuccess = false;
            mRetriveDataByWebSocket.closeConnection();
        }
        //停止7002请求
        stopRequest7002Data();
        NetBroadcastReceiver.mListeners.remove(this);
        CameraDismissManager.getInstance().unRegisterDialogLister(cloundAuthorityDialogListener);
        mSdFlvReplayView.stopSession();
        mSdFlvReplayView = null;
        if (mFirstBitmap != null && !mFirstBitmap.isRecycled()) {
            mFirstBitmap.recycle();
            mFirstBitmap = null;
        }
        if (mSecondBitmap != null && !mSecondBitmap.isRecycled()) {
            mSecondBitmap.recycle();
            mSecondBitmap = null;
        }
        if (mToolBarHandler != null) {
            mToolBarHandler.removeCallbacksAndMessages(null);
            mToolBarHandler = null;
        }
        if (mDownloadHandler != null) {
            mDownloadHandler.removeCallbacksAndMessages(null);
            mDownloadHandler = null;
        }
        if (mRecordHandler != null) {
            mRecordHandler.removeCallbacksAndMessages(null);
            mRecordHandler = null;
        }
        if (mStopPlayHandler != null) {
            mStopPlayHandler.removeCallbacksAndMessages(null);
            mStopPlayHandler = null;
        }
    }

    /**
     * Resumes watching for the home key. showToolBar schedules an auto-hide only if video is
     * already playing.
     */
    @Override
    public void onResume() {
        Log.d("ljfsdtest", "enter onResume()\t this:" + this.toString());
        super.onResume();
        mHomeListener.startWatch();
        showToolBar();
    }

    /**
     * Leaving the screen stops the flag, saves the current file and position, stops decoding and
     * the session, and asks the camera to stop pushing if the socket is ready. The socket itself
     * is closed 500 ms later.
     */
    @Override
    protected void onPause() {
        Log.d("ljfsdtest", "enter onPause()\t this:" + this.toString());
        super.onPause();
        /*取消桌面监听*/
        mHomeListener.stopWatch();

        /*暂停请求7002数据*/
        stopRequest7002Data();

        /*保存当前播放信息*/
        if (currentCameraSdFileInfo != null) {
            // The position is stored in seconds from the file start (real start plus player
            // milliseconds / 1000), matching the offset unit of the file-data request. The
            // session-ready callback uses it to resume the same file.
            mPendingTaskWhenWsSessionReady.setFlvFileInfo(currentCameraSdFileInfo);
            mPendingTaskWhenWsSessionReady.setOffset(currentCameraSdFileInfo.getCurrentPlayRealStartTime()
                    + mSdFlvReplayView.getCurrentPosition() / 1000);
        }

        /*停止解码*/
        stopPlay();
        // stopPlay only schedules a stop 500 ms ahead, so the session is also stopped here right
        // away.
        mSdFlvReplayView.stopSession();

        /*通知服务器停止推流*/
        if (mRetriveDataByWebSocket != null && mRetriveDataByWebSocket.isConnectionReady()) {
            mRetriveDataByWebSocket.requestStopPushToCDN(deviceId);
        }

        // The paused communicator is captured because onRestart may replace the field within the
        // 500 ms delay. The old instance is always closed, but wsInitSuccess is cleared only if
        // the field still refers to it, so a newer session's flag is left alone.
        final CameraSdWebsocketCommunicator pausedCommunicator = mRetriveDataByWebSocket;
        mWsReconnectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRetriveDataByWebSocket == pausedCommunicator) {
                    wsInitSuccess = false;
                }
                pausedCommunicator.closeConnection();
                // After closing, clearActivity is called on the paused instance as well.
                pausedCommunicator.clearActivity();
            }
        }, 500);
    }

    /**
     * Clears the Glide image manager when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        Log.d("ljfsdtest", "enter onStop()\t this:" + this.toString());
        super.onStop();
        GlideManager.getInstance(this).clearGlide();
    }

    /**
     * Builds a new communicator, connects it and resets the retry count. Once a file list has been
     * received, the file-list-ready flag stays set. Session success then replays the file and
     * offset saved in onPause instead of reloading the list.
     */
    @Override
    protected void onRestart() {
        Log.d("ljfsdtest", "enter onRestart()\t this:" + this.toString());
        super.onRestart();
        /**
         *  重新恢复连接
         */
        initWsCommunicator();
        mRetriveDataByWebSocket.connectToServerStep1();
        retryConnectCount = 0;
    }

    @Override
    protected void onStart() {
        Log.d("ljfsdtest", "enter onStart()\t this:" + this.toString());
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Any configuration change stops playback through the delayed stopPlay path.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        stopPlay();
    }

    /**
     * Back is swallowed while the help guide is marked as shown. Otherwise it stops the session
     * and closes the screen itself rather than passing the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowHelpGuide) {
                return true;
            } else {
                mSdFlvReplayView.stopSession();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates a new communicator with three listeners: session and business errors, responses, and
     * a timeout retry limit. It replaces the field without closing the previous instance. The tap
     * and NEED_INIT paths close the old one first, and onPause closes its own captured instance.
     */
    private void initWsCommunicator() {

        mRetriveDataByWebSocket = new CameraSdWebsocketCommunicator(deviceId, this, new WebsocketErrorListener() {

            @Override
            public void onConnectionSessionError(ConnectionSessionErrorCode e) {
                switch (e) {

                    // The communicator asked to be rebuilt. It is closed, replaced and reconnected
                    // at once, and retryConnectCount is not raised.
                    case NEED_INIT_COMMUNICATOR_WITH_ACTIVITY: {
                        wsInitSuccess = false;
                        Log.e("CamSdWsCommuTag", "get errmsg : NEED_INIT_COMMUNICATOR_WITH_ACTIVITY, 正在尝试重连");
                        ToastUtil.showShortToast(SDRecordActivity.this, "与服务器失去连接，正在尝试重连...");
                        dismissLoadingDialog();
                        showToolbars();
                        if (mRetriveDataByWebSocket != null) {
                            mRetriveDataByWebSocket.closeConnection();
                        }
                        initWsCommunicator();
                        mRetriveDataByWebSocket.connectToServerStep1();
                        break;
                    }

                    // The target refused the session. The code only shows the toolbars and does
                    // not retry.
                    case ERR_403: {
                        wsInitSuccess = false;
                        Log.e("CamSdWsCommuTag", "403,目标客户端拒绝会话");
                        ToastUtil.showShortToast(SDRecordActivity.this, "目标客户端拒绝会话");
                        dismissLoadingDialog();
                        showToolbars();
                        break;
                    }

                    // The target was not found. The handshake-failure page is shown instead of the
                    // no-video page.
                    case ERR_404: {
                        wsInitSuccess = false;
                        Log.e("CamSdWsCommuTag", "404,找不到该目标客户端");
                        ToastUtil.showShortToast(SDRecordActivity.this, "找不到该目标客户端");
                        Log.d("CamSdWsCommuTag","in SDRecordActivity ERR_404, now call dismissLoadingDialog()");
                        dismissLoadingDialog();
                        setNoVideoLayoutVisibie(true, true);
                        showToolbars();
                        break;
                    }

                    case ERR_UNKNOWN: {
                        wsInitSuccess = false;
                        Log.e("CamSdWsCommuTag", "ERR_UNKNOWN");
                        ToastUtil.showShortToast(SDRecordActivity.this, "找不到该目标客户端");
                        Log.d("CamSdWsCommuTag", "in SDRecordActivity unknown error, now call dismissLoadingDialog()");
                        dismissLoadingDialog();
                        setNoVideoLayoutVisibie(true, true);
                        showToolbars();
                        break;
                    }
                    // Full teardown. It stops the stream and the flag, closes the socket and shows
                    // the handshake-failure page. A tap on the video later starts a new
                    // connection.
                    case ERR_FAIL_CONNECT_TO_SERVER: {
                        wsInitSuccess = false;
                        Log.e("CamSdWsCommuTag", "[ERR_FAIL_CONNECT_TO_SERVER]无法与服务器建立连接");
                        ToastUtil.showShortToast(SDRecordActivity.this, "无法与服务器建立连接");
                        if (mSdFlvReplayView != null) {
                            mSdFlvReplayView.stopSession();
                        }
                        stopRequest7002Data();
                        //关闭socket连接
                        if (mRetriveDataByWebSocket != null) {
                            mRetriveDataByWebSocket.closeConnection();
                        }
                        dismissLoadingDialog();
                        setNoVideoLayoutVisibie(true, true);
                        showToolbars();
                        break;
                    }
                    // Connection lost. With retryConnectCount at 0 or 1 it reconnects after 500 ms
                    // and raises the count. At 2 it tears down and shows the error page. Example:
                    // three losses in a row give reconnect, reconnect, then the error page, unless
                    // a session success resets the count in between.
                    case ERR_CONNECTION_LOST: {
                        wsInitSuccess = false;
                        if (retryConnectCount >= 2) {
                            Log.e("CamSdWsCommuTag", "【ERR_CONNECTION_LOST】，尝试重连超过3次仍然失败，不再继续尝试，显示错误空态页");
                            ToastUtil.showShortToast(SDRecordActivity.this, "无法与服务器建立连接");
                            if (mSdFlvReplayView != null) {
                                mSdFlvReplayView.stopSession();
                            }
                            stopRequest7002Data();
                            //关闭socket连接
                            if (mRetriveDataByWebSocket != null) {
                                mRetriveDataByWebSocket.closeConnection();
                            }
                            dismissLoadingDialog();
                            setNoVideoLayoutVisibie(true, true);
                            showToolbars();
                            Log.e("CamSdWsCommuTag", "retryConnectCount = 0 called, because retryConnectCount >= 2");
                        } else {
                            Log.e("CamSdWsCommuTag", "[ERR_CONNECTION_LOST]与服务器失去连接，正在尝试重连...\tretryConnectCount = " + retryConnectCount);
                            ToastUtil.showShortToast(SDRecordActivity.this, "与服务器失去连接，正在尝试重连...");
                            dismissLoadingDialog();
                            showToolbars();
                            if (mRetriveDataByWebSocket != null) {
                                mRetriveDataByWebSocket.closeConnection();
                            }
                            // The reconnect is delayed 500 ms on the main thread after the old
                            // socket is closed.
                            mWsReconnectHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because this runs 500 ms later: the count
                                    // may have changed, and the view is gone after destroy.
                                    if (retryConnectCount < 2 && mSdFlvReplayView != null) {
                                        initWsCommunicator();
                                        mRetriveDataByWebSocket.connectToServerStep1();
                                        retryConnectCount++;
                                        Log.e("CamSdWsCommuTag", "++retryConnectCount called, now retryConnectCount = "+retryConnectCount);
                                        //中断恢复播放
                                        currentTimebarCursorTime = mRecordTimebarView.getCurrentTimeInMillisecond();
                                        mRecordCurrentTimeTextView.setText(zeroTimeFormat.format(currentTimebarCursorTime));
                                        mRetriveDataByWebSocket.cancelAllRequests(null);
                                        mSdFlvReplayView.stopSession();
                                        toggleNoVideoLayoutVisibility(currentTimebarCursorTime);
                                    }
                                }
                            }, 500);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

            @Override
            public void onConnectionSessionSuccess(SuccState s) {
                switch (s) {
                    case STATE_SESSION_OK: {
                        wsInitSuccess = true;
                        retryConnectCount = 0;
                        Log.e("CamSdWsCommuTag", "retryConnectCount = 0 called, because onConnectionSessionSuccess");
                        dismissLoadingDialog();

                        if (!mPendingTaskWhenWsSessionReady.isFileListReady()) {
                            GregorianCalendar calendar = new GregorianCalendar();

                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            //可见的左右边位置
                            requestFileListStartTime = mRecordTimebarView.getMostLeftTimeInMillisecond();
                            requestFileListEndTime = mRecordTimebarView.getMostRightTimeInMillisecond();
                            requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
                        } else {
                            synchronized (mPendingTaskWhenWsSessionReady) {
                                WS_7001_model.DaysRecordListEntity.FileInfoEntiry fileInfo = mPendingTaskWhenWsSessionReady.getFlvFileInfo();
                                long playOffset = mPendingTaskWhenWsSessionReady.getOffset();
                                // A null file or a negative offset means nothing was saved, so no
                                // request is made.
                                if (fileInfo != null && playOffset >= 0) {
                                    setCurrentCameraSdFileInfo(fileInfo, playOffset);
                                }
                                mPendingTaskWhenWsSessionReady.setFlvFileInfo(null);
                                mPendingTaskWhenWsSessionReady.setOffset(-1);
                            }
                        }
                        break;
                    }

                }
            }

            @Override
            public void onBuisnessError(BuisnessErrorCode buisnessErrorCode) {
                switch (buisnessErrorCode) {
                    case ERR_404: {
                        ToastUtil.showToast(SDRecordActivity.this, "您的摄像机还没有存储卡\n" +
                                "1. 插入TF（MicroSD）卡后就可以自动录像了\n" +
                                "2. 支持最大64G存储卡\n" +
                                "3. 存储卡无可用存储空间时，会自动将最前面的录像删除，进行循环录制。");
                        dismissLoadingDialog();
                        showToolbars();
                        break;
                    }
                    // The requested recording is missing. Playback, the timer and all pending
                    // requests are stopped, and the user is asked to move the bar.
                    case ERR_406: {
                        ToastUtil.showShortToast(SDRecordActivity.this, "请求的录像不存在，请移动时间轴选择其他时间的录像观看");
                        Log.e("ljftest","get onBuisnessError.ERR_406, 请求的录像不存在，请移动时间轴选择其他时间的录像观看");
                        dismissLoadingDialog();
                        //不让其自动播下一个
                        if (mSdFlvReplayView != null) {
                            mSdFlvReplayView.stopSession();
                        }
                        stopTimer();
                        seButtontPlayState();
                        hideVideoLoading();
                        mRetriveDataByWebSocket.cancelAllRequests(null);
                        break;
                    }
                    // The list could not be read from the card. The socket is closed and the
                    // handshake-failure page is shown, so a tap reconnects.
                    case ERR_400: {
                        ToastUtil.showToast(SDRecordActivity.this, "TF卡文件损坏，无法获取录像列表");
                        dismissLoadingDialog();
                        wsInitSuccess = false;
                        mRetriveDataByWebSocket.closeConnection();
                        setNoVideoLayoutVisibie(true, true);
                        showToolbars();
                        break;
                    }
                    case ERR_UNKNOWN_RESPONSE: {
                        ToastUtil.showShortToast(SDRecordActivity.this, "发生错误");
                        dismissLoadingDialog();
                        wsInitSuccess = false;
                        mRetriveDataByWebSocket.closeConnection();
                        setNoVideoLayoutVisibie(true, true);
                        showToolbars();
                        break;
                    }
                    default:
                    break;
                }
            }


        }, new WebsocketResponseListener() {
            // A file list counts as proof the session works. It also marks the list as loaded, so
            // later session-OK callbacks resume the pending file instead of requesting the list
            // again.
            @Override
            public void on7001(WS_7001_model responseObj) {

                wsInitSuccess = true;
                synchronized (mPendingTaskWhenWsSessionReady) {
                    mPendingTaskWhenWsSessionReady.setFileListReady(true);
                }
                dismissLoadingDialog();
                doOn7001(responseObj);
            }

            @Override
            public void on7002(WS_7002_model responseObj) {
            }

            @Override
            public void on7005(WS_7005_model responseObj) {
                doOn7005(responseObj);
            }

            @Override
            public void on7006(WS_7006_model responseObj) {
                doOn7006(responseObj);
            }

            @Override
            public void on7003(WS_7003_model responseObj) {
            }

            // Generic response error. It only shows a toast and changes no state.
            @Override
            public void onError(WebsocketErrorListener.BuisnessErrorCode buisnessErrorCode) {
                ToastUtil.showShortToast(SDRecordActivity.this, R.string.sdrecord_unkonwn_error_occur);

            }


        }, new WebsocketTimeoutRetryLimitListener() {
            // Called after repeated request timeouts. It runs on the UI thread and shows the
            // handshake-failure page only if the session never came up. Otherwise the current view
            // stays while the stream and socket are stopped.
            @Override
            public void onTimeoutRetryLimit() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (!wsInitSuccess) {
                            setNoVideoLayoutVisibie(true, true);
                        }
                        mSdFlvReplayView.stopSession();
                        stopRequest7002Data();
                        wsInitSuccess = false;
                        mRetriveDataByWebSocket.closeConnection();
                        Log.e("CamSdWsCommuTag", "网络错误：请求多次超时");
                        ToastUtil.showShortToast(SDRecordActivity.this, "网络错误：请求多次超时");
                        dismissLoadingDialog();
                    }
                });
            }
        });

    }
    /*       *************** 初始化相关 *************** */

    /**
     * 初始化handler
     */
    private void initHandlers() {
        // All handlers are created on the main thread in onCreate, so their messages and posted
        // runnables run on the main thread.
        mDownloadHandler = new DownloadHandler(this);
        mToolBarHandler = new ToolBarHandler(this);
        mStopPlayHandler = new StopPlayHandler(this);
        mRecordHandler = new RecordHandler(this);
        mWsReconnectHandler = new Handler();
    }

    /**
     * 根据语言选择，设置时间格式
     */
    private void initTimeFormat() {
        // Chinese gets a year-month-day format with Chinese unit characters. Every other language
        // gets MM/dd/yyyy. Neither shows the time of day.
        if (LanguageUtil.getLanguage().equals("zh")) {
            zeroTimeFormat = new SimpleDateFormat("yyyy年MM月dd日");
        } else {
            zeroTimeFormat = new SimpleDateFormat("MM/dd/yyyy");
        }
    }

    /**
     * 根据语言选择，设置时间格式
     */
    private SimpleDateFormat getDateFormate() {
        // Returns a new date-only formatter on each call: year-month-day with dashes for Chinese,
        // MM/dd/yyyy otherwise.
        if (LanguageUtil.getLanguage().equals("zh")) {
            return new SimpleDateFormat("yyyy-MM-dd");
        } else {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mSdFlvReplayView = (HLSRealTimeView) findViewById(R.id.record_view);
        mRecordLoadingView = (LoadingView) findViewById(R.id.record_loading_view);

        mSwitchToCloudRecordTextView = (TextView) findViewById(R.id.switch_to_cloudreplay_tv);
        mSwitchToTfRecordTextView = (TextView) findViewById(R.id.switch_to_tfreplay_tv);

        mHelpGuideImageView = (ImageView) findViewById(R.id.record_help_guide_img);
        mRecordNoVideoLayout = (LinearLayout) findViewById(R.id.record_no_video_layout);
        mWsFailInitLayout = (LinearLayout) findViewById(R.id.record_fail_init_layout);
        mRecordToolbarLayout = (RelativeLayout) findViewById(R.id.record_toolbar);
        mDeleteLayout = (LinearLayout) findViewById(R.id.record_delete_layout);
        mDateLayout = (LinearLayout) findViewById(R.id.record_date_layout);

        mMontageImageView = (ImageView) findViewById(R.id.record_montage_img);
        mDeleteImageView = (ImageView) findViewById(R.id.record_delete_img);
        mDateImageView = (ImageView) findViewById(R.id.record_date_img);
        mMontageTextView = (TextView) findViewById(R.id.record_montage_tv);
        mDeleteTextView = (TextView) findViewById(R.id.record_delete_tv);
        mDateTextView = (TextView) findViewById(R.id.record_date_tv);


        mBackImageButton = (ImageButton) findViewById(R.id.record_back_btn);

        mRightMenuOpenCloseImageView = (ImageView) findViewById(R.id.record_screen_right_open_close_iv);
        mRightMenuViewGroup = (ViewGroup) findViewById(R.id.record_screen_right_menu_ll);

        // The menu is resized inside post() so its layout params exist. Two items of 37 dp give a
        // height of 74 dp, centred in the parent.
        if (!mIsOwner) {
            mRightMenuViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    mDeleteLayout.setVisibility(View.GONE); //隐藏删除按钮
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRightMenuViewGroup.getLayoutParams();
                    params.height = DeviceUtil.dip2px(2 * 37);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mRightMenuViewGroup.setLayoutParams(params);
                }
            });
        }

        mDownloadVideoLayout = (RelativeLayout) findViewById(R.id.record_video_download_layout);
        mDownloadVideoToolbarLayout = (RelativeLayout) findViewById(R.id.record_video_download_toolbar_layout);
        mRoundCornerProgressBar = (RoundCornerProgressBar) findViewById(R.id.record_download_progressbar);
        mRecordDownloadProcessTextView = (TextView) findViewById(R.id.record_download_process_tv);
        mCancelDownloadLayout = (LinearLayout) findViewById(R.id.record_download_cancel_layout);

        mRecordMontageToolbarLayout = (RelativeLayout) findViewById(R.id.record_montage_toolbar_layout);
        mCancelMontageLayout = (LinearLayout) findViewById(R.id.record_montage_cancel_layout);
        mSaveMontageLayout = (LinearLayout) findViewById(R.id.record_montage_save_layout);
        mMontageDateRangeTextView = (TextView) findViewById(R.id.record_montage_date_range_tv);


        mRecordTimebarView = (RecordTimebarView) findViewById(R.id.record_timebar);
        mRecordTimebarView.setMiddleCursorVisible(false);

        mRecordTimeBarLayout = (LinearLayout) findViewById(R.id.record_timebar_layout);
        mRecordCurrentTimeTextView = (TextView) findViewById(R.id.record_time);
        mTimeBarZoomOutButton = (ImageView) findViewById(R.id.record_zoom_out_btn);
        mTimeBarZoomInButton = (ImageView) findViewById(R.id.record_zoom_in_btn);
        mRecordPlayPauseImageButton = (ImageButton) findViewById(R.id.record_play_stop_btn);
        mReplaySpeedImageButton = (ImageButton) findViewById(R.id.record_play_accelerate_btn);
        mReplaySpeedImageButton.setVisibility(View.GONE);
        mFastForwardSpeedEditText = (EditText) findViewById(R.id.record_play_accelerate_et);
        mRecordTimeBarControlLayout = (RelativeLayout) findViewById(R.id.record_timebar_control_layout);

        mRecordNotWifiTipLayout = (RelativeLayout) findViewById(R.id.record_netchange_topTips_layout);
        mTipTextView = (TextView) findViewById(R.id.record_netchange_tips_tv);

        long currentTimestamp = System.currentTimeMillis();
        // Example of the bar setup with tfRecordDays at 1 and now at 5 Jan 14:30. The bar starts
        // at 4 Jan 00:00, ends at 5 Jan 14:30 and places the cursor at 5 Jan 11:30, three hours
        // before now.
        long timebarStartTimestamp = currentTimestamp - tfRecordDays * 24L * 3600L * 1000L;

        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(timebarStartTimestamp);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND, 0);
        long mCustomTotalDays = temp.getTimeInMillis();

            mRecordTimebarView.setTimebarLengthAndPosition(mCustomTotalDays, currentTimestamp, currentTimestamp - 60 * 60 * 1000 * 3);

        if (mMediaType.equals("livestream")) {
            mSdFlvReplayView.setBufferStrategy(0);
        } else {
            mSdFlvReplayView.setBufferStrategy(1);
        }
        // This last call sets buffer strategy 1 whatever mMediaType holds.
        mSdFlvReplayView.setBufferStrategy(1);
        mSdFlvReplayView.setCanScale(true);
        // The loading view doubles as the player's buffering indicator.
        mSdFlvReplayView.setMediaBufferingIndicator(mRecordLoadingView);


        mWsRangeCalendarDialog = new WsRangeCalendarDialog();
        mWsRangeCalendarDialog.setDateSelectedListener(new WsRangeCalendarDialog.RangeDateSelectedListener() {
            // A range was picked. The date button becomes clickable again, playback stops, and the
            // bar spans from the first date to midnight after the last date, with the cursor at
            // the start. The list request sends the last date itself, and requestFileList widens
            // it to the end of that day.
            @Override
            public void onRangeDateSelected(List<Long> dateInMillisecondsList) {

                mDateLayout.setSelected(false);
                mDateLayout.setOnClickListener(SDRecordActivity.this);

                stopPlay();

                // The dialog is closed, so doOn7006 may start playback again. The range mode makes
                // doOn7001 open at the first recording.
                isCalendarChoosed = false;
                isSelectCalendar = true;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                long startTimestamp = dateInMillisecondsList.get(0);
                long endTimestamp = dateInMillisecondsList.get(dateInMillisecondsList.size() - 1);

                Calendar temp = Calendar.getInstance();
                temp.setTimeInMillis(endTimestamp);
                temp.set(Calendar.HOUR_OF_DAY, 24);
                temp.set(Calendar.MINUTE, 0);
                temp.set(Calendar.SECOND, 0);
                temp.set(Calendar.MILLISECOND, 0);
                long endTime = temp.getTimeInMillis();

                mRecordTimebarView.setTimebarLengthAndPosition(startTimestamp, endTime, startTimestamp);

                requestFileListStartTime = startTimestamp;
                requestFileListEndTime = endTimestamp;

                requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);

            }

            @Override
            public void onCancel() {
                isCalendarChoosed = false;
                mDateLayout.setSelected(false);
                mDateLayout.setOnClickListener(SDRecordActivity.this);
            }
        }, tfRecordDays);

    }

    /**
     * 获取设备屏幕宽高
     */
    private void getScreenWidthAndHeight() {
        // Stores the screen size in the static CamConstant fields for other code to read.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        CamConstant.ScreenWidth = metrics.widthPixels;
        CamConstant.ScreenHeight = metrics.heightPixels;
    }

    /**
     * Sets the flag only. setCurrentCameraSdFileInfo calls this before each file request.
     */
    private void startRequest7002Data() {
        isRequesting7002Data = true;
        Log.d("ljfsdtest", "in startRequest7002Data()");
    }

    /**
     * Clears the flag only. It is called before every list and delete request, on pause, on stop
     * and failure, and on destroy.
     */
    private void stopRequest7002Data() {
        isRequesting7002Data = false;
        Log.d("ljfsdtest", "in stopRequest7002Data()");
    }

    /**
     * *************** 检查引导初始化 ***************
     */

    /**
     * 用于判断第一次使用录像模块
     */
    private void checkFirstUse() {
        // Clears the first-use preference once the record screen has been opened.
        if (CamPrefeHelper.getFirstUseRecord(CamApplication.Instance().getApplicationContext())) {
            CamPrefeHelper.putFirstUseRecord(CamApplication.Instance().getApplicationContext(), false);
        }
    }

    /**
     * Moves the bar cursor and updates the date label together.
     */
    public void moveTimebarCursor(long currentTimestamp) {
        mRecordTimebarView.setCurrentTimeInMillisecond(currentTimestamp);
        mRecordCurrentTimeTextView.setText(zeroTimeFormat.format(currentTimestamp));
    }

    /**
     * *************** 设置组件点击事件监听 ***************
     */
    private void setListener() {

        // Player state changes drive the UI. "start" and "prepare" show the pause icon, and
        // "prepare" starts the progress timer. "stop", "failed" and "complete" stop the timer and
        // show the play icon. "complete" also chains to the next file.
        mSdFlvReplayView.setOnRealTimeVideoChangeListner(new HLSRealTimeView.OnRealTimeVideoChangeListener() {
            @Override
            public void onChange(String type) {
                switch (type) {
                    case "bufferstart":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [bufferstart]");
                        break;
                    case "bufferend":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [bufferend]");
                        break;
                    case "renderingstart":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [renderingstart]");
                        hideVideoLoading();
                        if (mToolBarHandler != null) {
                            // Once frames render, the toolbars are scheduled to hide after
                            // BAR_SHOW_TIME.
                            mToolBarHandler.postDelayed(new ShowBarRunnable(mRecordToolbarLayout, mRecordTimeBarLayout, isToolBarShowing), BAR_SHOW_TIME);
                        }
                        break;
                    case "start":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [start]");
                        setNoVideoLayoutVisibie(false);
                        seButtontPauseState();
                        showVideoLoading();
                        break;

                    case "pause":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [pause]");
                        hideVideoLoading();
                        seButtontPlayState();
                        break;

                    case "stop":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [stop]");
                        stopRequest7002Data();
                        // Only requests tagged "TAG_6002" are cancelled here. Other pending
                        // requests stay.
                        mRetriveDataByWebSocket.cancelAllRequests("TAG_6002");
                        stopTimer();
                        seButtontPlayState();
                        hideVideoLoading();
                        break;
                    case "failed":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [failed]");
                        stopRequest7002Data();
                        mRetriveDataByWebSocket.cancelAllRequests("TAG_6002");
                        stopTimer();
                        seButtontPlayState();
                        hideVideoLoading();
                        ToastUtil.showShortToast(SDRecordActivity.this,R.string.sdreplay_failed);
                        break;
                    case "complete":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [complete]");

                        stopTimer();
                        seButtontPlayState();
                        hideVideoLoading();
                        // Asks for the file after the finished one and plays it from offset 0.
                        // When there is none, playback stays stopped.
                        if (currentCameraSdFileInfo != null) {
                            WS_7001_model.DaysRecordListEntity.FileInfoEntiry nextRecord = RetriveCameraFlvDataUtils.getNextFileToPlay(deviceId, currentCameraSdFileInfo);
                            if (nextRecord != null) {
                                setCurrentCameraSdFileInfo(nextRecord, 0);
                            }
                        }
                        break;
                    case "prepare":
                        Log.w("CamSdWsCommuTag","OnRealTimeVideoChangeListener state -- [prepare]");
                        seButtontPauseState();
                        // startTimer cancels any earlier timer first, so each prepare leaves one
                        // 100 ms progress ticker running.
                        startTimer();
                        break;

                }
            }
        });
        mSdFlvReplayView.setOnSingleTapListener(new HLSRealTimeView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                // While connected a tap toggles the toolbars. Otherwise it closes the old socket,
                // builds a new communicator, connects and resets retryConnectCount, making a tap
                // the manual retry.
                if (wsInitSuccess) {
                    if (isToolBarShowing) {
                        hideToolBar();
                    } else {
                        showToolBar();
                    }
                } else {
                    if (mRetriveDataByWebSocket != null) {
                        mRetriveDataByWebSocket.closeConnection();
                    }
                    initWsCommunicator();
                    mRetriveDataByWebSocket.connectToServerStep1();
                    retryConnectCount = 0;
                }
            }
        });

        mSdFlvReplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isToolBarShowing) {
                    hideToolBar();
                } else {
                    showToolBar();
                }
            }
        });

        mRecordTimebarView.setOnBarMoveListener(new RecordTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(long startTime, long endTime, long currentTime) {
                // Dragging stops the progress timer so playback does not pull the cursor back. It
                // also cancels the pending auto-hide and updates the label through RecordHandler.
                stopTimer();
                mToolBarHandler.removeCallbacksAndMessages(null);
                if (mRecordHandler != null) {
                    Message msg = mRecordHandler.obtainMessage(HANDLER_REFRESH_CURRENT_TIME);
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", currentTime);
                    msg.setData(bundle);
                    mRecordHandler.sendMessage(msg);
                }
            }
        });

        mRecordTimebarView.setOnBarMoveStopListener(new RecordTimebarView.OnBarMoveStopListener() {
            @Override
            public void OnBarMoveStop(long startTime, long endTime, long currentTime) {
                // Without a session, releasing the bar only starts a new connection. It does not
                // close the old socket or reset retryConnectCount, and no file is requested.
                if (!wsInitSuccess) {
                    initWsCommunicator();
                    mRetriveDataByWebSocket.connectToServerStep1();
                    return;
                }
                currentTimebarCursorTime = currentTime;
                mRecordCurrentTimeTextView.setText(zeroTimeFormat.format(currentTime));

                // Cancels all pending requests and stops the stream before requesting the file at
                // the new cursor time, so an older reply does not start the previous position.
                mRetriveDataByWebSocket.cancelAllRequests(null);
                mSdFlvReplayView.stopSession();

                showVideoLoading();
                toggleNoVideoLayoutVisibility(currentTime);
            }
        });

        mRecordTimebarView.setOnBarScaledListener(new RecordTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long startTime, long endTime, long currentTime) {
                // Zooming updates the time label, like dragging, but leaves the progress timer
                // running.
                mToolBarHandler.removeCallbacksAndMessages(null);
                if (mRecordHandler != null) {
                    Message msg = mRecordHandler.obtainMessage(HANDLER_REFRESH_CURRENT_TIME);
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", currentTime);
                    msg.setData(bundle);
                    mRecordHandler.sendMessage(msg);
                }
            }
        });

        mRecordTimebarView.setOnBarScaleFinishListener(new RecordTimebarView.OnBarScaleFinishListener() {
            @Override
            public void onBarScaleFinish(long startTime, long endTime, long currentTime) {
                if (mRecordHandler != null) {
                    Message msg = mRecordHandler.obtainMessage(HANDLER_REFRESH_CURRENT_TIME);
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", currentTime);
                    msg.setData(bundle);
                    mRecordHandler.sendMessage(msg);
                }
            }
        });

        mBackImageButton.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mCancelDownloadLayout.setOnClickListener(this);
        mCancelMontageLayout.setOnClickListener(this);
        mSaveMontageLayout.setOnClickListener(this);
        mTimeBarZoomOutButton.setOnClickListener(this);
        mTimeBarZoomInButton.setOnClickListener(this);
        mRecordPlayPauseImageButton.setOnClickListener(this);
        mReplaySpeedImageButton.setOnClickListener(this);
        mHelpGuideImageView.setOnClickListener(this);

        mRightMenuOpenCloseImageView.setOnClickListener(this);
        mSwitchToCloudRecordTextView.setOnClickListener(this);
        mSwitchToTfRecordTextView.setOnClickListener(this);
    }

    /**
     * *************** 录像回放/停止回放 ***************
     */

    private void stopPlay() {
        //关闭定时器
        stopTimer();
        // The cast relies on initHandlers having created mToolBarHandler as a ToolBarHandler.
        mStopPlayHandler.postDelayed(new StopPlayRunnable(mSdFlvReplayView, (ToolBarHandler) mToolBarHandler), 500);
    }

    private void showVideoLoading() {
        mRecordLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideVideoLoading() {
        mRecordLoadingView.setVisibility(View.GONE);
    }

    private void doWhenNoTimelineData() {
        mDeleteLayout.setEnabled(false);
        mDateLayout.setEnabled(false);
        mMontageImageView.setEnabled(false);
        mDeleteImageView.setEnabled(false);
        mDateImageView.setEnabled(false);
        mMontageTextView.setEnabled(false);
        mDeleteTextView.setEnabled(false);
        mDateTextView.setEnabled(false);
        setNoVideoLayoutVisibie(true, true);
    }

    /**
     * 播放指定timebar录像时间段的录像文件
     *
     * @return 是否找到该时间的录像文件
     */
    public boolean playRecords(long currentMillisecond) {

        boolean findRecordSuccess = false;

        WS_7001_model.DaysRecordListEntity.FileInfoEntiry sdFileInfo = RetriveCameraFlvDataUtils.getCameraFileInfoByTimestamp(deviceId, currentMillisecond);
        if (sdFileInfo != null) {

            findRecordSuccess = true;

            long offset = (currentMillisecond / 1000 - sdFileInfo.getStartTime());
            setCurrentCameraSdFileInfo(sdFileInfo, offset);

        }
        return findRecordSuccess;

    }


    /**
     * @param setVisibilityVisible 是否显示该空态页
     * @param wsFailsTohandshake   是否是和服务器握手失败
     */
    private void setNoVideoLayoutVisibie(boolean setVisibilityVisible, boolean wsFailsTohandshake) {
        if (setVisibilityVisible) {
            if (wsFailsTohandshake) {
                mWsFailInitLayout.setVisibility(View.VISIBLE);
                mRecordNoVideoLayout.setVisibility(View.GONE);
                mRecordLoadingView.setVisibility(View.GONE);
            } else {
                mWsFailInitLayout.setVisibility(View.GONE);
                mRecordNoVideoLayout.setVisibility(View.VISIBLE);
                mRecordLoadingView.setVisibility(View.GONE);
            }
        } else {
            mWsFailInitLayout.setVisibility(View.GONE);
            mRecordNoVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 提供重载函数，默认不是握手失败
     *
     * @param setVisibilityVisible 是否显示该空态页
     */
    private void setNoVideoLayoutVisibie(boolean setVisibilityVisible) {
        setNoVideoLayoutVisibie(setVisibilityVisible, false);
    }

    /**
     * @param currentMillisecond 时间轴当前位置
     */
    public void toggleNoVideoLayoutVisibility(long currentMillisecond) {
        if (!playRecords(mRecordTimebarView.getCurrentTimeInMillisecond())) {
            setNoVideoLayoutVisibie(true);
        } else {
            setNoVideoLayoutVisibie(false);
        }
    }

    public void setDownloadProcess(int process) {
        mRoundCornerProgressBar.setProgress(process);
        // The value is shown directly as a percentage. Example: 37 sets the bar to 37 and the text
        // to "37%".
        mRecordDownloadProcessTextView.setText(String.format("%s", process + "%"));
    }

    private void resetDownloadProcess(int process) {
        mRoundCornerProgressBar.setProgress(process);
        mRecordDownloadProcessTextView.setText(String.format("%s", process + "%"));
        // Also drops any queued DownloadRunnable, ending the once-per-second tick chain.
        mDownloadHandler.removeCallbacksAndMessages(null);
    }

    private void seButtontPlayState() {
        mRecordPlayPauseImageButton.setImageResource(R.drawable.record_video_play);
    }

    private void seButtontPauseState() {
        mRecordPlayPauseImageButton.setImageResource(R.drawable.record_video_pause);
    }

    /**
     * When the socket is not ready, the file and offset are saved as pending and a connection
     * starts. Session success then plays them if a file list has already been loaded. When the
     * socket is ready, the network is checked on the UI thread: with no network only a toast
     * appears. The first play off wifi shows the tip without the loading spinner, and other cases
     * show the spinner before requesting the file.
     */
    private void startSession(final WS_7001_model.DaysRecordListEntity.FileInfoEntiry fileInfo, final long offset) {

        if (!mRetriveDataByWebSocket.isConnectionReady()) {
            synchronized (mPendingTaskWhenWsSessionReady) {
                mPendingTaskWhenWsSessionReady.setFlvFileInfo(fileInfo);
                mPendingTaskWhenWsSessionReady.setOffset(offset);
            }
            mRetriveDataByWebSocket.connectToServerStep1();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!NetUtil.isNetConntect(getBaseContext())) {
                        ToastUtil.showToast(SDRecordActivity.this, R.string.record_network_error);
                    } else {
                        if (!NetUtil.isWifiConnect(getBaseContext())) {
                            if (mShouldShowNotWifiTipWhenPlay) {
                                showNotWifiTip(getResources().getString(R.string.netchange_2_4g_tips));
                                mShouldShowNotWifiTipWhenPlay = false;
                                setCurrentCameraSdFileInfo(fileInfo, offset);
                            } else {
                                showVideoLoading();
                                setCurrentCameraSdFileInfo(fileInfo, offset);
                            }
                        } else {
                            showVideoLoading();
                            setCurrentCameraSdFileInfo(fileInfo, offset);
                        }
                    }
                }
            });
        }
    }

    private boolean isPlaying() {
        if (mSdFlvReplayView.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows both bars. An auto-hide is scheduled after BAR_SHOW_TIME only while video is playing,
     * so paused video keeps its controls.
     */
    private void showToolBar() {
        isToolBarShowing = true;
        mRecordToolbarLayout.setVisibility(View.VISIBLE);
        mRecordTimeBarLayout.setVisibility(View.VISIBLE);
        if (isPlaying()) {
            mToolBarHandler.postDelayed(new ShowBarRunnable(mRecordToolbarLayout, mRecordTimeBarLayout, isToolBarShowing), BAR_SHOW_TIME);
        }
    }

    private void hideToolBar() {
        mRecordToolbarLayout.setVisibility(View.GONE);
        mRecordTimeBarLayout.setVisibility(View.GONE);
        // Cancels any pending auto-hide, so a ShowBarRunnable cannot act on bars that are already
        // hidden.
        mToolBarHandler.removeCallbacksAndMessages(null);
        isToolBarShowing = false;
    }


    /**
     * 网络切换Alert弹窗，继续观看
     */
    private void showNetAlertDialog() {

        NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.record_not_wifi_prompt,
                R.string.record_not_wifi_content, R.string.record_continue_play, R.string.record_cancel_play,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        toggleNoVideoLayoutVisibility(currentTimebarCursorTime);
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        mNormalSelectDialog.dismiss();
                    }
                });
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(mNormalSelectDialog, "mNormalSelectDialog");
        fm.commitAllowingStateLoss();

    }

    /**
     * 非wifi网络下提示用户是否继续播放
     *
     * @param nelivePlayUrl 播放地址
     */
    private void showNetAlertDialog(final String nelivePlayUrl) {

        NormalSelectDialog mNormalSelectDialog;
        mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.record_not_wifi_prompt,
                R.string.record_not_wifi_content, R.string.record_continue_play, R.string.record_cancel_play,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        isLTEAlertDialogShowed = true;
                        mSdFlvReplayView.startSession(nelivePlayUrl);
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        mSdFlvReplayView.stopSession();
                    }
                });

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(mNormalSelectDialog, "mNormalSelectDialog");
        fm.commitAllowingStateLoss();

    }

    /**
     * Same as the address-only version, but after starting it seeks to the given offset.
     */
    private void showNetAlertDialog(final String playUrl, final long offset) {

        NormalSelectDialog mNormalSelectDialog;
        mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.record_not_wifi_prompt,
                R.string.record_not_wifi_content, R.string.record_continue_play, R.string.record_cancel_play,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        isLTEAlertDialogShowed = true;
                        mSdFlvReplayView.startSession(playUrl);
                        mSdFlvReplayView.seekTo(offset);
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        mSdFlvReplayView.stopSession();
                    }
                });

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(mNormalSelectDialog, "mNormalSelectDialog");
        fm.commitAllowingStateLoss();

    }


    /**
     * One-button alert with an empty title, added with commitAllowingStateLoss so it can be shown
     * even after state has been saved.
     */
    private void showErrorDialog(String content) {
        final NormalAlertDialog toAlertDialog = new NormalAlertDialog();
        toAlertDialog.setNormalAlertDialog("", content
                , getString(R.string.record_i_know)
                , new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        toAlertDialog.dismiss();
                    }
                });

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(toAlertDialog, "mNormalAlertDialog");
        fm.commitAllowingStateLoss();
    }

    /**
     * Data errors from the HTTP layer get a dialog. Any other Volley error gets a toast with the
     * same message.
     */
    private void parseRequestError(VolleyError error) {
        String errorMsg = ErrorProcessor.getErrorMsg(error);
        if (error instanceof HttpDataError) {
            showErrorDialog(errorMsg);
        } else {
            ToastUtil.showToast(SDRecordActivity.this, errorMsg);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_back_btn: {

                mSdFlvReplayView.stopSession();
                finish();
                break;
            }
            case R.id.switch_to_cloudreplay_tv: {
                // Falls back to this activity when there is no parent. The cloud screen is started
                // from there, and this one closes after the slide-in animation is set.
                Activity activity = this.getParent();
                if (activity == null) activity = this;

                Map<String, String> map = new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("QCheckRecord", "QCRCloudVideoClick", map);

                //跳转到云板录像
                RecordActivity.start(activity, cloudRecordDays, deviceId, deviceName, deviceSnapShot, mIsOwner, freeRecordUse);
                overridePendingTransition(R.anim.slide_left_in, -1);
                finish();
                break;
            }
            case R.id.record_date_layout: {
                // The button is marked selected and its click listener removed, so a second tap
                // cannot open another dialog. The dialog's select and cancel callbacks put both
                // back.
                mDateLayout.setSelected(true);
                mDateLayout.setOnClickListener(null);

                // The calendar opens at midnight of the day shown at the bar's left edge. The
                // video is paused while the dialog is up.
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(mRecordTimebarView.getMostLeftTimeInMillisecond());
                currentDate.set(Calendar.HOUR_OF_DAY, 0);
                currentDate.set(Calendar.MINUTE, 0);
                currentDate.set(Calendar.SECOND, 0);
                currentDate.set(Calendar.MILLISECOND, 0);

                isCalendarChoosed = true;

                mWsRangeCalendarDialog.show(currentDate, this, "WsMaterialCalendarDialog");
                mSdFlvReplayView.pause();

                break;
            }
            case R.id.record_delete_layout: {
                mDeleteLayout.setSelected(true);
                mDeleteLayout.setOnClickListener(null);
                Map<String, String> deleteClickMap = new HashMap<>();
                deleteClickMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("QCheckRecord", "QCRDeleteVideoClick", deleteClickMap);

                final WsMultiSelectionCalendarDialog mWsMultiSelectionCalendarDialog = new WsMultiSelectionCalendarDialog();

                Bundle bundle = new Bundle();
                // At most 7 dates can be chosen for deletion in one request.
                bundle.putInt("PARAM_MAX_SELECTION_COUNT", 7);
                mWsMultiSelectionCalendarDialog.setArguments(bundle);
                mWsMultiSelectionCalendarDialog.setDateSelectedListener(new WsMultiSelectionCalendarDialog.DatesSelectedListener() {
                    @Override
                    public void onDatesSelected(final List<Long> dateInMillisecondsList) {

                        mDeleteLayout.setSelected(false);
                        mDeleteLayout.setOnClickListener(SDRecordActivity.this);
                        isCalendarChoosed = false;

                        // An empty or null selection only shows a toast. Otherwise a confirmation
                        // dialog must be accepted before the delete request is sent.
                        if (dateInMillisecondsList == null || dateInMillisecondsList.size() == 0) {
                            ToastUtil.showShortToast(SDRecordActivity.this, R.string.sdrecord_error_delete_no_date_selected);
                        } else {

                            final NormalSelectDialog delDialog = new NormalSelectDialog();

                            delDialog.setNormalSelectDialog(NormalSelectDialog.ID_NONE, R.string.sdrecord_delete_record_confirm_info,
                                    R.string.sdrecord_delete_record_yes_btn,
                                    R.string.sdrecord_delete_record_cancel_btn,
                                    new NormalSelectDialog.OnNormalSelectListener() {

                                        @Override
                                        public void OnNormalSelectConfirm() {
                                            requestDeleteFileByDateList(deviceId, dateInMillisecondsList);
                                            delDialog.dismiss();
                                        }

                                        @Override
                                        public void OnNormalSelectCancel() {
                                            delDialog.dismiss();
                                        }
                                    });

                            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                            mFragmentTransaction.add(delDialog, "delTfRecord");
                            mFragmentTransaction.commitAllowingStateLoss();

                        }
                    }

                    @Override
                    public void onCancel() {
                        isCalendarChoosed = false;
                        mDeleteLayout.setSelected(false);
                        mDeleteLayout.setOnClickListener(SDRecordActivity.this);
                    }
                });
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(mRecordTimebarView.getMostLeftTimeInMillisecond());
                currentDate.set(Calendar.HOUR_OF_DAY, 0);
                currentDate.set(Calendar.MINUTE, 0);
                currentDate.set(Calendar.SECOND, 0);
                currentDate.set(Calendar.MILLISECOND, 0);

                isCalendarChoosed = true;

                mWsMultiSelectionCalendarDialog.show(currentDate, this, "mWsMultiSelectionCalendarDialog");
                mSdFlvReplayView.pause();

                break;
            }

            case R.id.record_screen_right_open_close_iv: {
                // A positive translation means the menu is slid off to the right, so the handle
                // opens it. At 0 the handle closes it.
                if (mRightMenuViewGroup.getTranslationX() > 0) {
                    openRightMenu();
                } else {
                    closeRightMenu();
                }
                break;
            }

            case R.id.record_play_stop_btn: {
                // While playing, the button stops playback through the delayed stopPlay path.
                // Otherwise it requests the file at the cursor time.
                if (isPlaying()) {
                    stopPlay();
                } else {
                    toggleNoVideoLayoutVisibility(mRecordTimebarView.getCurrentTimeInMillisecond());
                }
                break;
            }
            // The zoom-in button passes false and the zoom-out button passes true to the bar's
            // scale method.
            case R.id.record_zoom_in_btn:
                mRecordTimebarView.scaleByPressingButton(false);
                break;
            case R.id.record_zoom_out_btn:
                mRecordTimebarView.scaleByPressingButton(true);
                break;

            case R.id.record_play_accelerate_btn:
                switchReplaySpeed();
                break;

            default:
                break;
        }
    }

    /**
     * Slides the menu and its handle right by the menu width over 500 ms. Clicks are disabled
     * during the move, the handle icon switches to "expand" at the end, and layout is requested on
     * every frame.
     */
    private void closeRightMenu() {

        ObjectAnimator moveRightMenuAnim = ObjectAnimator.ofFloat(mRightMenuViewGroup, "translationX", 0, mRightMenuViewGroup.getWidth());
        ObjectAnimator moveCloseImageView = ObjectAnimator.ofFloat(mRightMenuOpenCloseImageView, "translationX", 0, mRightMenuViewGroup.getWidth());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveRightMenuAnim, moveCloseImageView);
        animatorSet.setDuration(OPEN_CLOSE_RIGHT_MENU_ANIM_DURATION);

        moveRightMenuAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRightMenuViewGroup.setClickable(false);
                mRightMenuOpenCloseImageView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRightMenuViewGroup.setClickable(true);
                mRightMenuOpenCloseImageView.setClickable(true);

                mRightMenuOpenCloseImageView.setImageResource(R.drawable.bg_cloud_video_menu_right_expand);
                mRightMenuViewGroup.requestLayout();
                mRightMenuOpenCloseImageView.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveRightMenuAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRightMenuViewGroup.requestLayout();
                mRightMenuOpenCloseImageView.requestLayout();
            }
        });
        animatorSet.start();
    }

    /**
     * Reverse of closeRightMenu. It slides both views from the menu width back to 0 and switches
     * the handle icon to "fold" at the end.
     */
    private void openRightMenu() {

        ObjectAnimator moveRightMenuAnim = ObjectAnimator.ofFloat(mRightMenuViewGroup, "translationX", mRightMenuViewGroup.getWidth(), 0);
        ObjectAnimator moveCloseImageView = ObjectAnimator.ofFloat(mRightMenuOpenCloseImageView, "translationX", mRightMenuViewGroup.getWidth(), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveRightMenuAnim, moveCloseImageView);
        animatorSet.setDuration(OPEN_CLOSE_RIGHT_MENU_ANIM_DURATION);

        moveRightMenuAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRightMenuViewGroup.setClickable(false);
                mRightMenuOpenCloseImageView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRightMenuViewGroup.setClickable(true);
                mRightMenuOpenCloseImageView.setClickable(true);

                mRightMenuOpenCloseImageView.setImageResource(R.drawable.bg_cloud_video_menu_right_fold);
                mRightMenuViewGroup.requestLayout();
                mRightMenuOpenCloseImageView.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveRightMenuAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRightMenuViewGroup.requestLayout();
                mRightMenuOpenCloseImageView.requestLayout();
            }
        });

        animatorSet.start();

    }

    /**
     * 切换倍速播放
     */
    private void switchReplaySpeed() {
        if (Math.abs(mCurrentReplaySpeed - (REPLAY_SPEED_1X)) <= 0.00001f) {
            mCurrentReplaySpeed = REPLAY_SPEED_2X;
            mReplaySpeedImageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_cloud_video_speed2));
        } else if (Math.abs(mCurrentReplaySpeed - (REPLAY_SPEED_2X)) <= 0.00001f) {
            mCurrentReplaySpeed = REPLAY_SPEED_4X;
            mReplaySpeedImageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_cloud_video_speed4));
        } else {
            mCurrentReplaySpeed = REPLAY_SPEED_1X;
            mReplaySpeedImageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_cloud_video_speed));
        }
    }

    /**
     * 开启定时器，更新播放进度
     */
    public void startTimer() {
        // stopTimer runs first, so a new Timer and TimerTask are always built. A cancelled Timer
        // or TimerTask cannot be scheduled again.
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mRecordHandler != null) {
                        Message msg = mRecordHandler.obtainMessage(HANDLER_REFRESH_CURRENT_PROGRESS);
                        mRecordHandler.sendMessage(msg);
                    }
                }
            };
        }

        // Ticks start after 100 ms and repeat every 100 ms on the Timer thread. Each tick only
        // posts a message, so the UI work happens in RecordHandler on the main thread.
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 100, 100);
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        // Cancels and nulls both the Timer and its task, so startTimer builds new ones. Calling it
        // with no timer running does nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Shows both bars without scheduling an auto-hide. Error paths use it so controls stay on
     * screen.
     */
    private void showToolbars() {
        mRecordToolbarLayout.setVisibility(View.VISIBLE);
        mRecordTimeBarLayout.setVisibility(View.VISIBLE);
        isToolBarShowing = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {
                // A granted result is accepted, but no action follows either way.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
        }
    }

    @Override
    public void onNetChange() {
        // Acts only when the state actually changes. A change to state 2 during playback pauses
        // and asks about free data when the free switch is 1 and that dialog has not been accepted
        // yet, and otherwise shows the tip. The same change while idle re-arms the tip for the
        // next play.
        int netState = NetUtil.getNetworkState(getBaseContext());
        if (netState == 0 && netType != 0) {
            netType = 0;

        } else if (netState == 2 && netType != 2) {
            netType = 2;
            if (isPlaying()) {
                mShouldShowNotWifiTipWhenPlay = false;
                if (GlobalSessionManager.getInstance().getFreeSwitch() == 1) {
                    if (!mIsPlayRecordFreeDialogShowed) {
                        mSdFlvReplayView.pause();
                        showFreeDialogWhenPlaying();
                    } else {
                        showNotWifiTip(getResources().getString(R.string.netchange_2_4g_tips));
                    }
                } else {
                    showNotWifiTip(getResources().getString(R.string.netchange_2_4g_tips));
                }
            } else {
                mShouldShowNotWifiTipWhenPlay = true;
            }
        } else if (netState == 1 && netType != 1) {
            netType = 1;
        }
    }

    /**
     * Pressing home stops playback through stopPlay. A long press does nothing.
     */
    private void registerHomeListener() {
        mHomeListener = new HomeListener(this);
        mHomeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                stopPlay();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
    }

    /**
     * 当播放中网络切换到2、3、4G时提示免费提示
     */
    private void showFreeDialogWhenPlaying() {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail, R.string.personal_camera3gyes,
                R.string.personal_camera3gno, new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        mIsPlayRecordFreeDialogShowed = true;
                        mShouldShowNotWifiTipWhenPlay = false;
                        mSdFlvReplayView.start();
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        mShouldShowNotWifiTipWhenPlay = true;
                        mIsPlayRecordFreeDialogShowed = false;
                    }
                });
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(mNormalSelectDialog, "mNormalSelectDialog");
        fm.commitAllowingStateLoss();
    }

    /**
     * 当播放中网络切换到2、3、4G时提示免费提示
     */
    private void showFreeDialog(final String playUrl) {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail, R.string.personal_camera3gyes,
                R.string.personal_camera3gno, new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        mIsPlayRecordFreeDialogShowed = true;
                        mShouldShowNotWifiTipWhenPlay = false;
                        mSdFlvReplayView.startSession(playUrl);
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        mShouldShowNotWifiTipWhenPlay = true;
                        mIsPlayRecordFreeDialogShowed = false;
                    }
                });
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(mNormalSelectDialog, "mNormalSelectDialog");
        fm.commitAllowingStateLoss();
    }

    /**
     * 当播放中网络切换到2、3、4G时提示免费提示
     */
    private void showFreeDialog(final String playUrl, final long offset) {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail, R.string.personal_camera3gyes,
                R.string.personal_camera3gno, new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        mIsPlayRecordFreeDialogShowed = true;
                        mShouldShowNotWifiTipWhenPlay = false;
                        mSdFlvReplayView.startSession(playUrl);
                        mSdFlvReplayView.seekTo(offset);
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        mShouldShowNotWifiTipWhenPlay = true;
                        mIsPlayRecordFreeDialogShowed = false;
                    }
                });
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(mNormalSelectDialog, "mNormalSelectDialog");
        fm.commitAllowingStateLoss();
    }

    private void showNotWifiTip(String tip) {
        mTipTextView.setText(tip);
        mRecordNotWifiTipLayout.setVisibility(View.VISIBLE);
        // The Handler is built on the calling thread's looper. Called from the main thread, the
        // tip hides after 3 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordNotWifiTipLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Delayed stop that holds the view and toolbar handler only weakly, so a pending stop does not
     * keep them alive. If the view is already gone, it does nothing.
     */
    private static final class StopPlayRunnable implements Runnable {
        private final WeakReference<HLSRealTimeView> mNEVideoViewRef;
        private final WeakReference<ToolBarHandler> mToolBarHandlerRef;

        protected StopPlayRunnable(HLSRealTimeView sdRealTimeVideoView, ToolBarHandler toolBarHandler) {
            mNEVideoViewRef = new WeakReference<>(sdRealTimeVideoView);
            mToolBarHandlerRef = new WeakReference<>(toolBarHandler);
        }

        @Override
        public void run() {
            HLSRealTimeView mSdFlvReplayView = mNEVideoViewRef.get();
            ToolBarHandler mToolBarHandler = mToolBarHandlerRef.get();

            if (mSdFlvReplayView != null) {
                mSdFlvReplayView.stopSession();
                if (mToolBarHandler != null) {
                    mToolBarHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Fake download progress. Each run raises the shared counter, reposts itself one second later
     * and shows the counter as a percentage until the cap. A cleared weak reference raises a
     * NullPointerException, which is caught and ends the chain.
     */
    private static final class DownloadRunnable implements Runnable {

        private final WeakReference<DownloadHandler> mDownloadHandlerRef;
        private final WeakReference<RoundCornerProgressBar> mRoundCornerProgressBarRef;
        private final WeakReference<TextView> mRecordDownloadProcessTextViewRef;

        protected DownloadRunnable(DownloadHandler downloadHandler,
                                   RoundCornerProgressBar roundCornerProgressBar,
                                   TextView recordDownloadProcessTextView) {
            mDownloadHandlerRef = new WeakReference<DownloadHandler>(downloadHandler);
            mRoundCornerProgressBarRef = new WeakReference<RoundCornerProgressBar>(roundCornerProgressBar);
            mRecordDownloadProcessTextViewRef = new WeakReference<TextView>(recordDownloadProcessTextView);

        }

        @Override
        public void run() {
            DownloadHandler mDownloadHandler = mDownloadHandlerRef.get();
            RoundCornerProgressBar mRoundCornerProgressBar = mRoundCornerProgressBarRef.get();
            TextView mRecordDownloadProcessTextView = mRecordDownloadProcessTextViewRef.get();

            try {
                if (dowanloadProcess < DOWNLOAD_WAITING_MAX_SECONDS) {
                    ++dowanloadProcess;
                    mDownloadHandler.postDelayed(this, 1000);
                    mRoundCornerProgressBar.setProgress(dowanloadProcess);
                    mRecordDownloadProcessTextView.setText(String.format("%s", dowanloadProcess + "%"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Despite its name, this runnable hides the toolbar and time bar and clears the static showing
     * flag. The flag is first set from the value captured when the runnable was posted.
     */
    private static final class ShowBarRunnable implements Runnable {

        private final WeakReference<RelativeLayout> mRecordToolbarLayoutRef;
        private final WeakReference<LinearLayout> mRecordTimeBarLayoutRef;
        private final WeakReference<Boolean> isToolBarShowingRef;

        protected ShowBarRunnable(RelativeLayout toolbar, LinearLayout timeBar, boolean isToolBarShowing) {
            mRecordToolbarLayoutRef = new WeakReference<RelativeLayout>(toolbar);
            mRecordTimeBarLayoutRef = new WeakReference<LinearLayout>(timeBar);
            isToolBarShowingRef = new WeakReference<Boolean>(isToolBarShowing);

        }

        @Override
        public void run() {
            RelativeLayout toolbar = mRecordToolbarLayoutRef.get();
            LinearLayout timeBar = mRecordTimeBarLayoutRef.get();
            isToolBarShowing = isToolBarShowingRef.get().booleanValue();

            if (toolbar != null && timeBar != null) {
                toolbar.setVisibility(View.GONE);
                timeBar.setVisibility(View.GONE);
                isToolBarShowing = false;
            }
        }
    }

    /**
     * 处理时间轴滑块移动与播放进度刷新
     */
    private class RecordHandler extends Handler {

        private final WeakReference<SDRecordActivity> mActivity;

        public RecordHandler(SDRecordActivity activity) {
            mActivity = new WeakReference<SDRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SDRecordActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_REFRESH_CURRENT_TIME: {
                        currentTimebarCursorTime = msg.getData().getLong("time");
                        Date date = new Date(msg.getData().getLong("time"));
                        activity.mRecordCurrentTimeTextView.setText(activity.zeroTimeFormat.format(date));
                    }
                    break;
                    case HANDLER_REFRESH_CURRENT_PROGRESS: {
                        if (activity.currentCameraSdFileInfo != null) {

                            currentTimebarCursorTime =
                                    (activity.currentCameraSdFileInfo.getStartTime()
                                            + activity.currentCameraSdFileInfo.getCurrentPlayRealStartTime()) * 1000L
                                            + activity.mSdFlvReplayView.getCurrentPosition();

                            activity.mRecordCurrentTimeTextView.setText(activity.zeroTimeFormat.format(currentTimebarCursorTime));

                            // The label always updates, but the cursor moves only while the
                            // computed time is within the bar's right edge.
                            if (currentTimebarCursorTime <= activity.mRecordTimebarView.getMostRightTimeInMillisecond()) {
                                activity.mRecordTimebarView.setCurrentTimeInMillisecond(currentTimebarCursorTime);
                            }

                            // A stale loading dialog is dismissed once progress ticks arrive while
                            // the player is playing.
                            if (activity.mSdFlvReplayView.isPlaying()) {
                                SDRecordActivity.this.dismissLoadingDialog();
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Its handleMessage does nothing. The handler is used only to post StopPlayRunnable with a
     * delay and to be emptied in onDestroy.
     */
    private static class StopPlayHandler extends Handler {
        private final WeakReference<SDRecordActivity> mActivity;

        public StopPlayHandler(SDRecordActivity activity) {
            mActivity = new WeakReference<SDRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SDRecordActivity activity = mActivity.get();
            if (activity != null) {

            }
        }
    }

    /**
     * Its handleMessage does nothing. The handler carries only the delayed ShowBarRunnable posts,
     * which its removeCallbacksAndMessages calls cancel.
     */
    private static class ToolBarHandler extends Handler {
        private final WeakReference<SDRecordActivity> mActivity;

        public ToolBarHandler(SDRecordActivity activity) {
            mActivity = new WeakReference<SDRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SDRecordActivity activity = mActivity.get();
            if (activity != null) {

            }
        }
    }

    /**
     * Its handleMessage does nothing. The handler carries only DownloadRunnable reposts, which
     * resetDownloadProcess and onDestroy clear.
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<SDRecordActivity> mActivity;

        public DownloadHandler(SDRecordActivity activity) {
            mActivity = new WeakReference<SDRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SDRecordActivity activity = mActivity.get();
            if (activity != null) {

            }
        }
    }

}
