/*
 * Plays one camera's cloud recordings against a time bar, and lets the user pick a date range,
 * delete a day of recordings or download the clip under the cursor. A timeline request for the
 * bar's range returns entries that become shaded clips on RecordTimebarView. loadRecordsAt maps a
 * time to one of those entries, fetches that entry's clip list or reuses it from recordCache, and
 * playRecordAt starts HLSRealTimeView at the right clip and offset. During playback a 100 ms Timer
 * posts to TimeHandler, which moves the bar and time text, and each completed clip advances
 * currentClipIndex to the next. Downloads show simulated progress up to 50% and then map
 * DownloadVideo events onto the upper half, while mobile-network consent flags gate both playback
 * and downloads.
 */
package com.netease.camera.recordCamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.addDevice.view.RoundCornerProgressBar;
import com.netease.camera.buyRecord.actvity.BuyRecordActivty;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.download.DownloadVideo;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.CameraDismissManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.CamPrefeHelper;
import com.netease.camera.global.receiver.NetBroadcastReceiver;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.LoadingView;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.homePage.activity.HomeActivity;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.homePage.receiver.HomeListener;
import com.netease.camera.privacyCamera.constant.CamConstant;
import com.netease.camera.privacyCamera.event.PersonalCameraIgnoreStopActionEvent;
import com.netease.camera.privacyCamera.event.PersonalCameraRefreshEvent;
import com.netease.camera.recordCamera.action.RecordAction;
import com.netease.camera.recordCamera.datainfo.RecordDeleteInfo;
import com.netease.camera.recordCamera.datainfo.RecordListInfo;
import com.netease.camera.recordCamera.datainfo.RecordTimelineInfo;
import com.netease.camera.recordCamera.dialog.RecordDeleteSuccessDialog;
import com.netease.camera.recordCamera.dialog.RecordDownloadFailedDialog;
import com.netease.camera.recordCamera.timeline.RecordTimelineUtil;
import com.netease.camera.recordCamera.view.RangeSeekBar;
import com.netease.camera.recordCamera.view.RecordTimebarView;
import com.netease.camera.sdFlvReplay.SDRecordActivity;
import com.netease.camera.sdFlvReplay.calendarDecorator.DaysPostSelectionDecorator;
import com.netease.camera.sdFlvReplay.dialog.WsMultiSelectionCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements NetEventHandler so that it can add itself to NetBroadcastReceiver.mListeners in
 * onCreate and receive onNetChange calls; onDestroy removes it from that list again.
 */
public class RecordActivity extends BaseActivity implements
        View.OnClickListener, NetBroadcastReceiver.NetEventHandler {

    /**
     * Taken from RecordAction.getInstance in initViews. onDestroy cancels its requests and then
     * sets it to null, so any code that runs after onDestroy would find it null.
     */
    private RecordAction recordAction;

    private DownloadVideo downloadVideo;

    private HomeListener homeListener;

    private RelativeLayout toolbarLayout;
    private LinearLayout montageLayout;
    private LinearLayout deleteLayout;
    private LinearLayout dateLayout;
    private ImageView montageImage;
    private ImageView deleteImage;
    private ImageView dateImage;
    private LinearLayout buyCloudRecordLayout;
    private ImageView buyCloudRecordImage;

    private LinearLayout noVideoLayout;

    private ImageButton backButton;

    private ViewGroup rightMenuLayout;
    private ImageView rightMenuToggleImage;

    // download layout
    private RelativeLayout downloadLayout;
    private RelativeLayout downloadToolbarLayout;
    private LinearLayout downloadCancelLayout;

    private RoundCornerProgressBar downloadProgressBar;
    private TextView downloadProcessText;
    /**
     * Static, so it is shared by every instance and by the static ProgressTask. It counts the
     * simulated download phase from 0 up to 50, one step per second; startDownload resets it to 0.
     */
    static int downloadProgress = 0;

    private HLSRealTimeView playerView;
    private LoadingView loadingView;

    /**
     * The initial value is replaced in onCreate by SDRecordActivity.cloudRecordDays, and initViews
     * uses it to set how many days the time bar initially spans.
     */
    private int cloudRecordDays = 7;
    /**
     * Replaced in onCreate by the KEY_DEVICE_ID extra, which defaults to null when the extra is
     * absent.
     */
    private String deviceId = "163021505010622";
    private String deviceName = "";
    private String deviceSnapshot = "";

    private RecordTimebarView timebarView;
    private LinearLayout timebarLayout;
    private RangeSeekBar<Long> rangeSeekBar;
    private TextView timeText;
    /**
     * Captured once, when the activity object is created. initViews makes it the right edge of the
     * time bar, so that edge does not move while the screen stays open.
     */
    private long openTime = System.currentTimeMillis();

    /**
     * Recording spans returned by the timeline request for the current bar range. The order of
     * this list defines the indexes used by selectedDayIndex and by RecordTimelineUtil.
     */
    List<RecordTimelineInfo.TimelineEntity.ListEntity> timelineList;
    private TextView montageDateRangeText;
    /**
     * Holds clip lists keyed by RecordTimelineUtil.entryKey of a timeline entry, so that
     * revisiting an entry skips the record-list request. Callbacks test it for null because
     * onDestroy sets it to null.
     */
    Map<String, List<RecordListInfo.RecordsEntity>> recordCache = new ArrayMap<>();
    /**
     * The clip list of the timeline entry that is currently selected. currentClipIndex indexes
     * into it, and TimeHandler reads from it on every refresh tick.
     */
    List<RecordListInfo.RecordsEntity> recordList;

    // network state as reported by NetUtil: 0 none, 1 wifi, 2 mobile
    private int networkState = 1;
    /**
     * When true, the next playback start on a non-wifi network shows the mobile-data warning or
     * dialog first. It is cleared once the user has been warned.
     */
    private boolean needNetWarning = true;
    /**
     * Set when the user accepts playback over mobile data in one of the 4G dialogs. When the free
     * switch is 1, a true value stops those dialogs from being shown again.
     */
    private boolean user4gAccepted = false;
    /**
     * Set when the user accepts downloading over mobile data, which lets later downloads skip
     * show3gDownloadDialog.
     */
    private boolean user3gDownloadAccepted = false;
    private RelativeLayout netChangeTipsLayout;
    private TextView netChangeTipsText;

    private RelativeLayout montageToolbarLayout;
    private LinearLayout montageCancelLayout;
    private LinearLayout montageSaveLayout;

    private ImageView zoomOutButton;
    private ImageView zoomInButton;
    private ImageButton playStopButton;
    /**
     * Built in initTimeFormat and used for timeText. The date order follows the app language: year
     * first for "zh" and month first for every other language.
     */
    private SimpleDateFormat timeFormat;

    /**
     * All four handlers are created in initHandlers before any view listener is attached.
     * onDestroy clears and nulls them, and for that reason several callbacks check them for null
     * before use.
     */
    Handler progressHandler;
    Handler hideHandler;
    Handler stopHandler;
    Handler timeHandler;
    Bitmap previewBitmap;
    Bitmap coverBitmap;
    /**
     * Static. It holds the time the cursor or playback last reported: TimeHandler writes it on
     * messages 1 and 2, and OnBarMoveStop writes it as well.
     */
    private static long currentPlayTime;

    private ViewGroup switchReplayLayout;
    private TextView switchToCloudText;
    private TextView switchToTfText;

    private long activityStartTime;

    private boolean isOwner = true;

    private int freeRecordUse;

    /**
     * Static and public. It is the index into recordList of the clip that is playing. The
     * "complete" event advances it, playRecordAt sets it, and it selects the clip for TimeHandler
     * and startDownload.
     */
    public static int currentClipIndex = 0;
    /**
     * Index into timelineList of the entry that contains the time last passed to loadRecordsAt.
     */
    public int selectedDayIndex = 0;
    /**
     * True between startDownload and the end or cancel of a download. While it is true, the back
     * key, seeks from moving the bar and the play button are ignored, and getRangeDragResult
     * returns URLs.
     */
    private boolean downloading = false;
    /**
     * When true, handleTimelineResponse does not auto-load the newest recording, and the back key
     * is ignored.
     */
    private boolean skipAutoSeek = false;
    /**
     * The URL of the last download. startDownload keeps the old value when currentClipIndex is
     * outside recordList.
     */
    private String currentUrl = null;
    private boolean pendingSeek = false;

    private RelativeLayout timebarControlLayout;

    private WsRangeCalendarDialog rangeCalendarDialog;

    private int helpGuideCount = 0;

    /**
     * start() stores the day count under this key, but onCreate takes the count from
     * SDRecordActivity.cloudRecordDays.
     */
    private static final String KEY_RECORD_DAYS = "key_recordDays";
    private static final String KEY_DEVICE_ID = "key_deviceId";
    private static final String KEY_DEVICE_NAME = "key_deviceName";
    private static final String KEY_DEVICE_SHAPSHOT = "key_deviceShapshot";
    private static final String KEY_IS_OWNER = "isOwner";

    /**
     * Request code for the write-storage permission. onRequestPermissionsResult matches on it to
     * resume the download.
     */
    private static final int REQUEST_CODE_SAVE_FILES = 2;

    private static final int ANIMATION_DURATION = 500;

    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Milliseconds that toolbar and timebar stay visible during playback before HideControlsTask
     * hides them.
     */
    private static int hideDelay = 5000;
    /**
     * Static flag for whether the toolbar and timebar are showing. Taps on the player toggle it,
     * and HideControlsTask sets it to false when it hides them.
     */
    private static boolean controlsVisible = true;

    /**
     * One listener shared by the initial request and by calendar-driven timeline requests, so both
     * go through handleTimelineResponse.
     */
    private CommonResponseListener<RecordTimelineInfo> timelineListener;

    /**
     * Registered with CameraDismissManager in onCreate and removed in onDestroy. Code 403 stops
     * playback and closes only this screen; any other code closes every activity above
     * HomeActivity.
     */
    private CameraDismissManager.DialogConfirmListener dialogConfirmListener = new CameraDismissManager.DialogConfirmListener() {
        @Override
        public void confirmButtonPressed(int code) {
            if (code == 403) {
                playerView.stopSession();
                finish();
                EventBus.getDefault().post(new PersonalCameraRefreshEvent(true));
            } else {
                ActivityManager.getInstance().finishAboveActivity(HomeActivity.class.getSimpleName());
                EventBus.getDefault().post(new RefreshEvent(true));
                EventBus.getDefault().post(new PersonalCameraIgnoreStopActionEvent());
            }
        }
    };

    /**
     * Builds the launch Intent. freeRecordUse is stored under a literal key, and onCreate reads it
     * back with getIntExtra using the same key.
     */
    public static void start(Context context, int cloudRecordDays,
                             String deviceId, String deviceName, String deviceSnapshot, boolean isOwner, int freeRecordUse) {
        Intent starter = new Intent(context, RecordActivity.class);
        starter.putExtra(KEY_RECORD_DAYS, cloudRecordDays);
        starter.putExtra(KEY_DEVICE_ID, deviceId);
        starter.putExtra(KEY_DEVICE_NAME, deviceName);
        starter.putExtra(KEY_DEVICE_SHAPSHOT, deviceSnapshot);
        starter.putExtra(KEY_IS_OWNER, isOwner);
        starter.putExtra("freeRecordUse", freeRecordUse);
        context.startActivity(starter);
    }

    /**
     * The order matters. Handlers must exist before setListeners attaches callbacks that post to
     * them, and the extras must be read before initViews, which hides views based on freeRecordUse
     * and isOwner. The first timeline request needs the timebar range that initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("record", "onCreate");
        setContentView(R.layout.activity_record);
        EventBus.getDefault().register(this);

        downloadVideo = DownloadVideo.getInstance(this);

        initHomeListener();

        NetBroadcastReceiver.mListeners.add(this);

        CameraDismissManager.getInstance().registerDialogListener(
                dialogConfirmListener);

        initScreenMetrics();

        initHandlers();

        // The day count comes from the static field of SDRecordActivity, not from the
        // KEY_RECORD_DAYS extra.
        cloudRecordDays = SDRecordActivity.cloudRecordDays;
        deviceId = getIntent().getExtras().getString(KEY_DEVICE_ID, null);
        isOwner = getIntent().getExtras().getBoolean(KEY_IS_OWNER);
        deviceName = getIntent().getExtras().getString(KEY_DEVICE_NAME, "");
        deviceSnapshot = getIntent().getExtras()
                .getString(KEY_DEVICE_SHAPSHOT, "");
        activityStartTime = System.currentTimeMillis();
        // Read before initViews, because a nonzero value hides the buy-cloud-record entry there.
        freeRecordUse = getIntent().getIntExtra("freeRecordUse", 0);

        initViews();

        setListeners();

        initTimeFormat();

        checkFirstUse();

        // On failure the loading dialog is dismissed, the error is shown as a dialog or a toast,
        // and the no-video layout is displayed.
        timelineListener = new CommonResponseListener<RecordTimelineInfo>() {
            @Override
            public void onSuccessListener(RecordTimelineInfo response) {
                handleTimelineResponse(response);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                showError(error);
                showNoVideo();
            }
        };

        // The first request covers the whole initial bar, which spans cloudRecordDays days ending
        // at openTime.
        requestTimeline(deviceId, timebarView.getMostLeftTimeInMillisecond(),
                timebarView.getMostRightTimeInMillisecond(), timelineListener);

    }

    /**
     * Turns a timeline response into bar clips and then either starts playback at the newest span
     * or, when the response is empty, shows the no-video state with a bar range taken from the
     * calendar selection or today.
     */
    private void handleTimelineResponse(RecordTimelineInfo response) {
        dismissLoadingDialog();
        timelineList = response.getTimeline().getList();

        // A non-empty list enables the montage (download) button and maps each entry's from and to
        // values to a CloudRecordExistTimeClips.
        if (null != timelineList && 0 != timelineList.size()) {
            enableMontage();

            List<RecordTimebarView.CloudRecordExistTimeClips> clipList = new ArrayList<>();
            for (RecordTimelineInfo.TimelineEntity.ListEntity entity : timelineList) {
                clipList.add(new RecordTimebarView.CloudRecordExistTimeClips(entity.getFrom(), entity
                        .getTo()));
            }

            // 设置日历弹窗 重新显示日历timeline结束时候的那天
            CalendarDay selectedDay;
            List<CalendarDay> postDays;
            // When the range calendar already holds a selection, the bar is repositioned from it;
            // otherwise the bar keeps its current range.
            if (rangeCalendarDialog != null
                    && rangeCalendarDialog.getmDaySelectionDecorator() != null) {
                selectedDay = rangeCalendarDialog.getmDaySelectionDecorator()
                        .getSelectedDate();
                postDays = rangeCalendarDialog.getmDaysPostSelectionDecorator()
                        .getPostDays();
                // One day (86,400,000 ms) is added to the last post-selection day. The selected
                // day is shifted by one day in the same way, and currentTime is the right value
                // plus nine hours (32,400,000 ms). The three values go to
                // setTimebarLengthAndPosition in that order.
                long rightTimeForBar = postDays.get(postDays.size() - 1).getCalendar()
                        .getTimeInMillis()
                        + 86400000L;
                long leftTime = selectedDay.getCalendar().getTimeInMillis() + 86400000L;
                long currentTime = rightTimeForBar + 32400000L;
                timebarView.setTimebarLengthAndPosition(rightTimeForBar,
                        leftTime, currentTime);
            }

            timebarView.setCloudRecordExistTimeClipsList(clipList);
            // The cursor is placed on the start of the newest timeline span, and the same time is
            // then used to load and play records.
            timebarView.setCurrentTimeInMillisecond(RecordTimelineUtil
                    .getLastFrom(timelineList));
            if (!skipAutoSeek) {
                loadRecordsAt(RecordTimelineUtil.getLastFrom(timelineList));
            }
        } else {
            // Empty or null timeline: the clips are cleared and the bar range comes from the
            // calendar selection, falling back to the day of the bar's right edge.
            showNoVideo();
            List<RecordTimebarView.CloudRecordExistTimeClips> emptyList = new ArrayList<>();
            timebarView.setCloudRecordExistTimeClipsList(emptyList);
            long currentTime, leftTime, rightTimeForBar;

            CalendarDay initCalendarDay;
            List<CalendarDay> initPostDaysList;

            // Without both decorators, the day of the bar's right edge is truncated to midnight
            // and the default post-selection days for it are used.
            if (rangeCalendarDialog.getmDaySelectionDecorator() == null
                    || rangeCalendarDialog.getmDaysPostSelectionDecorator() == null) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timebarView
                        .getMostRightTimeInMillisecond());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                initCalendarDay = CalendarDay.from(calendar);
                initPostDaysList = DaysPostSelectionDecorator
                        .getDefaultSelectedPostDays(initCalendarDay);
            } else {
                initCalendarDay = rangeCalendarDialog
                        .getmDaySelectionDecorator().getSelectedDate();
                initPostDaysList = rangeCalendarDialog
                        .getmDaysPostSelectionDecorator().getPostDays();
            }

            // With no post days, both the right edge and the current time are now. Otherwise the
            // right edge is the last post day and the current time is the selected day.
            leftTime = initCalendarDay.getCalendar().getTimeInMillis();
            if (initPostDaysList.size() == 0) {
                currentTime = Calendar.getInstance().getTimeInMillis();
                rightTimeForBar = currentTime;
            } else {
                rightTimeForBar = initPostDaysList.get(
                        initPostDaysList.size() - 1).getCalendar().getTimeInMillis();
                currentTime = leftTime;
            }
            timebarView.setTimebarLengthAndPosition(rightTimeForBar, leftTime,
                    currentTime);
        }
    }

    /**
     * Shows a loading message with the start and end dates and the number of whole days, then
     * starts the asynchronous timeline request. The message is dismissed in handleTimelineResponse
     * or in the listener's failure path.
     */
    private void requestTimeline(String deviceId, long startTime, long endTime,
                                 CommonResponseListener<RecordTimelineInfo> listener) {

        // The pattern is fixed and does not depend on the app language; it only formats the two
        // dates shown in the loading message.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        String leftTimeFormatString = format.format(new Date(startTime));
        String rightTimeFormatString = format.format(new Date(endTime));

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime);
        // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to midnight at the start of
        // the next day, so the count includes the end day.
        endCal.set(Calendar.HOUR_OF_DAY, 24);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        // Example: a start on day D at 14:00 and an end on day D+6 at 10:00 become D 00:00 and D+7
        // 00:00, giving 7 days. Integer division discards any partial-day remainder.
        int dayCount = (int)((endCal.getTimeInMillis() - startCal.getTimeInMillis())/1000/60/60/24);
        showLoadingDialog(String.format(this.getResources().getString(R.string.sdrecord_loading_msg_requesting_filelist),
                        leftTimeFormatString, rightTimeFormatString, dayCount));

        recordAction.requestTimelineList(deviceId, startTime, endTime, listener);
    }

    /**
     * Reports the time spent on this screen to tracking, then cancels requests and downloads,
     * clears the handler queues and drops cached lists and bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NetBroadcastReceiver.mListeners.remove(this);
        CameraDismissManager.getInstance().unRegisterDialogLister(
                dialogConfirmListener);
        Log.d("record", "onDestroy");

        Map<String, String> params = new HashMap<>();
        params.put("ifOwner", TrackInfo.getIfOwner());
        params.put("duration",
                TrackInfo.getDuration(activityStartTime, System.currentTimeMillis()));
        trackEventWithOpenIDAndTime("exitPlayRecord",
                "record", params);

        // Cancelled before recordAction is set to null so that no pending response arrives for a
        // request made by this screen.
        recordAction.cancelAllRequest();
        recordAction = null;

        playerView = null;

        if (null != previewBitmap && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (null != coverBitmap && !coverBitmap.isRecycled()) {
            coverBitmap.isRecycled();
            coverBitmap = null;
        }
        // Removing all callbacks and messages stops pending StopSessionTask, HideControlsTask,
        // ProgressTask and timer-posted messages from running after the activity is gone.
        if (null != hideHandler) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
        if (null != progressHandler) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (null != timeHandler) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        if (null != stopHandler) {
            stopHandler.removeCallbacksAndMessages(null);
            stopHandler = null;
        }

        // The lists are cleared only when they are non-empty; an empty list stays referenced.
        if (null != timelineList && timelineList.size() > 0) {
            timelineList.clear();
            timelineList = null;
        }

        if (null != recordCache && recordCache.size() > 0) {
            recordCache.clear();
            recordCache = null;
        }

        if (null != recordList && recordList.size() > 0) {
            recordList.clear();
            recordList = null;
        }

        // Cancels any running download so that it does not keep posting DownloadEvents to this
        // unregistered activity.
        if (null != downloadVideo) {
            downloadVideo.cancel();
            downloadVideo = null;
        }

    }

    /**
     * Starts watching for the Home key again and shows the controls. showControls schedules an
     * auto-hide only if playback is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("record", "onResume");
        homeListener.startWatch();
        showControls();
    }

    /**
     * Pausing the Home watcher here matches the startWatch in onResume. pausePlayback stops the
     * session about 500 ms later through stopHandler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        homeListener.stopWatch();
        pausePlayback();
    }

    /**
     * Stops the refresh timer so no 100 ms ticks run while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GlideManager.getInstance(this).clearGlide();
        stopRefreshTimer();
        Log.d("record", "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("record", "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("record", "onStart");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("record", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("record", "onRestoreInstanceState");
    }

    /**
     * Playback is stopped on every configuration change handled here, and the user has to start it
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("record", "onConfigurationChanged");
        pausePlayback();
    }


    /**
     * The back key is consumed in every case. It only stops the session and closes the screen when
     * no download is running and skipAutoSeek is false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!downloading && !skipAutoSeek) {
                    Log.d("record", "KEYCODE_BACK");
                    playerView.stopSession();
                    finish();
                }// else ：downloading时候，贴图中禁掉返回键
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Called by EventBus for DownloadVideo.DownloadEvent because of the method name and the
     * registration in onCreate. SUCCESS restores the normal toolbar and timebar, DOWNLOADING
     * updates the bar, and any other type opens the failure dialog.
     */
    public void onEvent(DownloadVideo.DownloadEvent event) {
        if (event.getType() == DownloadVideo.DownloadEvent.DownloadType.SUCCESS) {
            String downloadPath = String.format(
                    getResources().getString(R.string.record_save_path),
                    "Olivecam");
            ToastUtil.showToast(this, downloadPath);
            downloadToolbarLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            rangeSeekBar.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
            playerView.setClickable(true);
            downloading = false;
            resetDownloadProgress(0);
            timebarControlLayout.setVisibility(View.VISIBLE);
            timebarView.setMiddleCursorVisible(true);
        } else if (event.getType() == DownloadVideo.DownloadEvent.DownloadType.DOWNLOADING) {
            // Maps download progress onto the upper half of the bar. For example, a progress of 41
            // gives 50 + 41/2 = 50 + 20 = 70%, and 100 gives 100%.
            setDownloadProgress(50 + (event.getProgress() / 2));
        } else {
            showDownloadFailedDialog();
        }
    }

    /**
     * Reacts only to changes of state, compared with networkState. Switching to mobile data while
     * playing either pauses and asks for consent, when the free switch is 1 and consent is
     * missing, or shows a tip. When nothing is playing, it re-arms the warning for the next start.
     */
    @Override
    public void onNetChange() {
        if (NetUtil.getNetworkState(getBaseContext()) == 0
                && networkState != 0) {
            networkState = 0;
        } else if ((NetUtil.getNetworkState(getBaseContext()) == 2)
                && networkState != 2) {
            networkState = 2;
            // When playing, the warning is treated as delivered here, so startPlayback does not
            // warn again.
            if (isPlaying()) {
                needNetWarning = false;
                if (GlobalSessionManager.getInstance().getFreeSwitch() == 1
                        && (!user4gAccepted)) {
                    playerView.pause();
                    show4gDialog();
                } else {
                    showNetTip(getResources().getString(R.string.netchange_2_4g_tips));
                }
            } else {
                needNetWarning = true;
            }

        } else if (NetUtil.getNetworkState(getBaseContext()) == 1
                && networkState != 1) {
            networkState = 1;
        }
    }

    /**
     * Pressing Home stops playback through pausePlayback; a long press does nothing.
     */
    private void initHomeListener() {
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                pausePlayback();
            }

            @Override
            public void onHomeLongPressed() {
            }

        });
    }

    /**
     * Each handler holds only a weak reference to this activity, so messages still queued do not
     * keep a finished activity reachable.
     */
    private void initHandlers() {
        progressHandler = new ProgressHandler(this);
        hideHandler = new HideHandler(this);
        stopHandler = new StopHandler(this);
        timeHandler = new TimeHandler(this);
    }

    /**
     * Chooses the date order of timeText by the app language: "zh" gets year-first, any other
     * language gets month-first.
     */
    private void initTimeFormat() {
        if (LanguageUtil.getLanguage().equals("zh")) {
            timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        }
    }

    /**
     * Date-only version of the same language rule. A new formatter is built on each call and used
     * for range labels and delete messages.
     */
    private SimpleDateFormat getDateFormat() {
        SimpleDateFormat dateFormat;
        if (LanguageUtil.getLanguage().equals("zh")) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        }
        return dateFormat;
    }

    /**
     * Binds views, hides owner-only and purchase entries, sets the initial bar range and
     * configures the player and the range calendar.
     */
    private void initViews() {
        recordAction = RecordAction.getInstance(AppContextUtil
                .getContext());

        playerView = (HLSRealTimeView) findViewById(R.id.record_view);
        loadingView = (LoadingView) findViewById(R.id.record_loading_view);

        switchReplayLayout = (ViewGroup) findViewById(R.id.switch_replay_layout);
        switchToCloudText = (TextView) findViewById(R.id.switch_to_cloudreplay_tv);
        switchToTfText = (TextView) findViewById(R.id.switch_to_tfreplay_tv);
        buyCloudRecordLayout = (LinearLayout) findViewById(R.id.record_buy_cloudrecord_layout);
        buyCloudRecordImage = (ImageView) findViewById(R.id.record_buy_cloudrecord_img);
        // Any nonzero freeRecordUse hides the buy entry; a non-owner also loses the replay switch
        // and the buy entry below.
        if (freeRecordUse != 0) {
            buyCloudRecordLayout.setVisibility(View.GONE);
        }
        if (!isOwner) {
            switchReplayLayout.setVisibility(View.GONE);
            buyCloudRecordLayout.setVisibility(View.GONE);
        }

        noVideoLayout = (LinearLayout) findViewById(R.id.record_no_video_layout);

        toolbarLayout = (RelativeLayout) findViewById(R.id.record_toolbar);
        montageLayout = (LinearLayout) findViewById(R.id.record_montage_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.record_delete_layout);
        dateLayout = (LinearLayout) findViewById(R.id.record_date_layout);


        montageImage = (ImageView) findViewById(R.id.record_montage_img);
        deleteImage = (ImageView) findViewById(R.id.record_delete_img);
        dateImage = (ImageView) findViewById(R.id.record_date_img);

        backButton = (ImageButton) findViewById(R.id.record_back_btn);

        rightMenuToggleImage = (ImageView) findViewById(R.id.record_screen_right_open_close_iv);
        rightMenuLayout = (ViewGroup) findViewById(R.id.record_screen_right_menu_ll);
        // Posted so that it runs after layout, when the layout params exist. The menu shrinks to
        // 127 dp and is centred because the delete entry is hidden.
        if (!isOwner) {
            rightMenuLayout.post(new Runnable() {

                @Override
                public void run() {
                    deleteLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rightMenuLayout.getLayoutParams();
                    layoutParams.height = DeviceUtil.dip2px(127.0F);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rightMenuLayout.setLayoutParams(layoutParams);

                }
            });
        }

        // download layout
        downloadLayout = (RelativeLayout) findViewById(R.id.record_video_download_layout);
        downloadToolbarLayout = (RelativeLayout) findViewById(R.id.record_video_download_toolbar_layout);

        downloadProgressBar = (RoundCornerProgressBar) findViewById(R.id.record_download_progressbar);
        downloadProcessText = (TextView) findViewById(R.id.record_download_process_tv);
        downloadCancelLayout = (LinearLayout) findViewById(R.id.record_download_cancel_layout);

        montageToolbarLayout = (RelativeLayout) findViewById(R.id.record_montage_toolbar_layout);

        montageCancelLayout = (LinearLayout) findViewById(R.id.record_montage_cancel_layout);
        montageSaveLayout = (LinearLayout) findViewById(R.id.record_montage_save_layout);
        montageDateRangeText = (TextView) findViewById(R.id.record_montage_date_range_tv);

        timebarView = (RecordTimebarView) findViewById(R.id.record_timebar);
        timebarLayout = (LinearLayout) findViewById(R.id.record_timebar_layout);
        rangeSeekBar = (RangeSeekBar<Long>) findViewById(R.id.record_montage_range_seekbar);

        timeText = (TextView) findViewById(R.id.record_time);

        zoomOutButton = (ImageView) findViewById(R.id.record_zoom_out_btn);
        zoomInButton = (ImageView) findViewById(R.id.record_zoom_in_btn);
        playStopButton = (ImageButton) findViewById(R.id.record_play_stop_btn);

        timebarControlLayout = (RelativeLayout) findViewById(R.id.record_timebar_control_layout);

        netChangeTipsLayout = (RelativeLayout) findViewById(R.id.record_netchange_topTips_layout);
        netChangeTipsText = (TextView) findViewById(R.id.record_netchange_tips_tv);

        timebarView.setShowCurrent(true);
        long currentTime = openTime;
        // The long literals keep the product in long arithmetic. For example, 30 days × 86,400,000
        // ms is 2,592,000,000 ms, which exceeds the int range. With 7 days the left edge is
        // 604,800,000 ms before openTime.
        long leftTime = currentTime
                - cloudRecordDays * 24L * 3600L * 1000L;
        // The middle value is three hours (10,800,000 ms) before the bar's right edge.
        long middleTime = currentTime - 10800000L;
        timebarView.setTimebarLengthAndPosition(leftTime, currentTime,
                middleTime);

        // Configures the player for recorded clips with scaling enabled, and lets it control
        // loadingView as its buffering indicator.
        playerView.setBufferStrategy(1);
        playerView.setPlayRecord(true);
        playerView.setCanScale(true);
        playerView.setMediaBufferingIndicator(loadingView);

        rangeCalendarDialog = new WsRangeCalendarDialog();

        rangeCalendarDialog.setDateSelectedListener(
                new WsRangeCalendarDialog.RangeDateSelectedListener() {

                    @Override
                    public void onRangeDateSelected(final List<Long> selectedDates) {

                        // The date entry's listener was removed when it was tapped in onClick, so
                        // both outcomes of the dialog re-attach it.
                        dateLayout.setSelected(false);
                        dateLayout.setOnClickListener(RecordActivity.this);
                        stopRefreshTimer();

                        // Each selected date is shifted by one day (86,400,000 ms) before
                        // requesting. The first and last entries of the list set the range, and
                        // the result goes through timelineListener.
                        requestTimeline(deviceId, selectedDates.get(0) + 86400000L,
                                selectedDates.get(selectedDates.size() - 1) + 86400000L,
                                timelineListener);

                        Map<String, String> params = new HashMap<>();
                        params.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("confirmPickTime",
                                "record", params);
                    }

                    @Override
                    public void onCancel() {
                        dateLayout.setSelected(false);
                        dateLayout.setOnClickListener(RecordActivity.this);

                        Map<String, String> params = new HashMap<>();
                        params.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("cancelPickTime",
                                "record", params);
                    }
                }, SDRecordActivity.cloudRecordDays);

    }

    /**
     * Stores the display's pixel size in the static CamConstant fields for other code to read.
     */
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        CamConstant.ScreenWidth = dm.widthPixels;
        CamConstant.ScreenHeight = dm.heightPixels;
    }

    private void showFirstUseGuide() {
    }

    /**
     * The preference is set to false right after the first check, so the guide branch runs only
     * while the stored flag is still true.
     */
    private void checkFirstUse() {
        boolean firstUse = CamPrefeHelper
                .getFirstUseRecord(CamApplication.Instance()
                        .getApplicationContext());
        if (firstUse) {
            showFirstUseGuide();
            CamPrefeHelper
                    .putFirstUseRecord(CamApplication.Instance()
                            .getApplicationContext(), false);
        }
    }

    /**
     * Wires player events, taps, timebar gestures and range-seekbar changes, and registers this
     * activity as the click handler for every toolbar control.
     */
    private void setListeners() {

        // playerView listner
        playerView
                .setOnRealTimeVideoChangeListner(new HLSRealTimeView.OnRealTimeVideoChangeListener() {

                    @Override
                    public void onChange(String realTimeVideoEventName) {
                        // The player reports state as event-name strings. Names not listed here
                        // fall to the default case and are ignored.
                        switch (realTimeVideoEventName) {
                            case "prepare":
                                showPauseIcon();

                                startRefreshTimer();
                                break;
                            case "complete":
                                stopRefreshTimer();
                                showPlayIcon();
                                hideLoading();
                                // Moves to the next clip of the same timeline entry. Example: with
                                // 3 clips, finishing clip 2 makes the index 3, which is not below
                                // 3, so playback stops.
                                currentClipIndex++;
                                if (currentClipIndex < recordList.size()) {
                                    startPlayback(recordList.get(currentClipIndex).getUrl());
                                }

                                break;
                            case "bufferstart":

                                break;
                            case "bufferend":


                                break;
                            case "stop":
                                stopRefreshTimer();
                                showPlayIcon();
                                hideLoading();

                                break;
                            // Once frames render, the loading view goes away and the controls are
                            // scheduled to hide after hideDelay ms.
                            case "renderingstart":
                                hideLoading();
                                if (hideHandler != null) {
                                    hideHandler
                                            .postDelayed(
                                                    new HideControlsTask(
                                                            toolbarLayout,
                                                            timebarLayout,
                                                            controlsVisible),
                                                    hideDelay);
                                }

                                break;

                            case "pause":
                                hideLoading();
                                showPlayIcon();

                                break;
                            case "failed":
                                stopRefreshTimer();
                                showPlayIcon();
                                hideLoading();

                                break;
                            case "start":
                                showPauseIcon();
                                break;
                            default:
                                break;
                        }
                    }

                });

        // Taps are handled by both a single-tap listener and a click listener; each one toggles
        // the controls based on controlsVisible.
        playerView.setOnSingleTapListener(new HLSRealTimeView.OnSingleTapListener() {

            @Override
            public void onSingleTap() {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

        playerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

        // timebar layout listner
        timebarView
                .setOnBarMoveListener(new RecordTimebarView.OnBarMoveListener() {

                    // While the bar is being dragged, pending requests and the refresh timer stop
                    // so that playback ticks don't move the bar under the finger. The range
                    // seekbar follows the visible range, and the cursor time is shown through
                    // TimeHandler message 1.
                    @Override
                    public void onBarMove(long mostLeftTime,
                                          long mostRightTime, long mayCurrenttime) {
                        Log.d("zr", "OnBarMove");
                        recordAction.cancelAllRequest();
                        stopRefreshTimer();

                        // Cancels any scheduled auto-hide so the controls stay visible during the
                        // drag.
                        hideHandler.removeCallbacksAndMessages(null);

                        rangeSeekBar.setRangeValues(mostLeftTime, mostRightTime);
                        rangeSeekBar.callValuesChanged();

                        if (timeHandler != null) {
                            Message msg = timeHandler.obtainMessage(1);
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", mayCurrenttime);
                            msg.setData(bundle);
                            timeHandler.sendMessage(msg);
                        }
                    }
                });

        timebarView
                .setOnBarMoveStopListener(new RecordTimebarView.OnBarMoveStopListener() {

                    // When a drag ends, the cursor time becomes the new playback point. Unless a
                    // download is running, the current session stops and the records at that time
                    // are loaded and played.
                    @Override
                    public void OnBarMoveStop(long mostLeftTime,
                                              long mostRightTime, long currentTimeOffSet) {

                        rangeSeekBar.setRangeValues(mostLeftTime, mostRightTime);
                        rangeSeekBar.refreshBothThumbImage();

                        currentPlayTime = currentTimeOffSet;

                        timeText.setText(timeFormat.format(currentTimeOffSet));
                        Log.d("zrr", "OnBarMoveStop");
                        if (!downloading) {
                            playerView.stopSession();
                            loadRecordsAt(currentTimeOffSet);
                        }
                    }
                });


        timebarView
                .setOnBarScaledListener(new RecordTimebarView.OnBarScaledListener() {

                    // Pinch-scaling only updates the seekbar range and the time text; it does not
                    // change playback.
                    @Override
                    public void onBarScaled(long mostLeftTime,
                                            long mostRightTime, long mayCurrentTime) {
                        Log.d("record", "onBarScaled");
                        rangeSeekBar.setRangeValues(mostLeftTime, mostRightTime);
                        rangeSeekBar.callValuesChanged();

                        hideHandler.removeCallbacksAndMessages(null);

                        if (timeHandler != null) {
                            Message msg = timeHandler.obtainMessage(1);
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", mayCurrentTime);
                            msg.setData(bundle);
                            timeHandler.sendMessage(msg);
                        }
                    }
                });

        // Same update as during scaling, plus a refresh of both thumb images once the gesture has
        // finished.
        timebarView
                .setOnBarScaleFinishListener(new RecordTimebarView.OnBarScaleFinishListener() {

                    @Override
                    public void onBarScaleFinish(long mostLeftTime,
                                                 long mostRightTime, long currentTime) {
                        Log.d("record", "onBarScaleFinish");
                        rangeSeekBar.setRangeValues(mostLeftTime, mostRightTime);
                        rangeSeekBar.callValuesChanged();

                        rangeSeekBar.refreshBothThumbImage();

                        if (timeHandler != null) {
                            Message msg = timeHandler.obtainMessage(1);
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", currentTime);
                            msg.setData(bundle);
                            timeHandler.sendMessage(msg);
                        }
                    }
                });

        // The seekbar asks for a URL when a thumb drag finishes, and reports value changes so the
        // date label can follow the range.
        rangeSeekBar
                .setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

                    @Override
                    public String onRangeSeekBarThumbDragingFinish(
                            RangeSeekBar<?> bar, RangeSeekBar.Thumb pressedThumb,
                            Long minValue, Long maxValue) {
                        return getRangeDragResult(bar, pressedThumb, minValue, maxValue);
                    }

                    @Override
                    public void onRangeSeekBarValuesChanged(
                            RangeSeekBar<?> bar, RangeSeekBar.Thumb pressedThumb,
                            Long minValue, Long maxValue) {
                        updateRangeDateText(bar, pressedThumb, minValue, maxValue);
                    }

                    // Shows a single date when both ends fall on the same formatted day, and
                    // "from~to" otherwise, using the language-dependent date format.
                    public void updateRangeDateText(
                            RangeSeekBar<?> bar, RangeSeekBar.Thumb pressedThumb,
                            Long minValue, Long maxValue) {

                        String rangeDateText;

                        SimpleDateFormat dateFormat = getDateFormat();

                        String from = dateFormat
                                .format(new Date(minValue));
                        String to = dateFormat
                                .format(new Date(maxValue));

                        if (!from.equals(to)) {
                            rangeDateText = from + "~" + to;
                        } else {
                            rangeDateText = from;
                        }
                        montageDateRangeText.setText(rangeDateText);
                    }

                    // Returns null outside a download. During a download it returns getUrlAtTime
                    // for whichever thumb was pressed; the MAX thumb uses the upper value and any
                    // other thumb uses the lower value.
                    public String getRangeDragResult(
                            RangeSeekBar<?> bar, RangeSeekBar.Thumb pressedThumb,
                            Long minValue, Long maxValue) {
                        if (!downloading) {
                            return null;
                        } else {
                            if (pressedThumb == RangeSeekBar.Thumb.MAX) {
                                return getUrlAtTime(maxValue);
                            } else {
                                return getUrlAtTime(minValue);
                            }

                        }
                    }

        });

        // All of these share the onClick switch, which dispatches on the view id.
        backButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        montageLayout.setOnClickListener(this);
        buyCloudRecordLayout.setOnClickListener(this);
        downloadCancelLayout.setOnClickListener(this);
        montageCancelLayout.setOnClickListener(this);
        montageSaveLayout.setOnClickListener(this);

        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        playStopButton.setOnClickListener(this);

        buyCloudRecordImage.setOnClickListener(this);
        rightMenuToggleImage.setOnClickListener(this);
        switchToCloudText.setOnClickListener(this);
        switchToTfText.setOnClickListener(this);
    }

    /**
     * Stops the refresh timer at once and stops the session 500 ms later through stopHandler.
     * StopSessionTask also clears hideHandler, so the controls are not hidden afterwards.
     */
    private void pausePlayback() {
        stopRefreshTimer();
        stopHandler.postDelayed(
                new StopSessionTask(playerView,
                        (HideHandler) hideHandler), 500);
    }

    private void showLoading2() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns a frame URL for a time inside a cached entry, a marker string when no timeline span
     * contains the time, and null while an uncached entry's record list is still being fetched.
     * When that fetch succeeds the list is cached and the thumbs are refreshed, so a later call
     * finds it.
     */
    private String getUrlAtTime(long time) {

        // A one-element array, because the anonymous callback below can only capture final locals.
        final String[] url = {null};
        // 能找到time所对应的timelineList的entry
        if (RecordTimelineUtil.containsTime(timelineList, time)) {
            int index = RecordTimelineUtil.indexOfTime(timelineList, time);
            final String entryKey = RecordTimelineUtil.entryKey(timelineList, index);
            List<RecordListInfo.RecordsEntity> entryRecordList = recordCache.get(entryKey);

            // 能在缓存中找到这个entry所对应的recordList
            if (null != entryRecordList) {
                int recordIndex = RecordTimelineUtil.indexOfRecordTime(
                        entryRecordList, time);
                // The offset is passed in whole seconds from the clip start. Example: a time
                // 90,500 ms after the clip's from gives (int)(90,500 / 1000) = 90.
                url[0] = RecordTimelineUtil.buildVframeUrl(
                        entryRecordList.get(recordIndex).getUrl(), (int) ((time - entryRecordList
                                .get(recordIndex).getFrom()) / 1000));
            } else {
                // The request covers only the matched timeline entry's span. The response is not
                // assigned to the recordList field; it only fills recordCache.
                recordAction.requestRecordList(deviceId,
                        timelineList.get(index).getFrom(), timelineList.get(index)
                                .getTo(), new CommonResponseListener<RecordListInfo>() {
                            @Override
                            public void onSuccessListener(RecordListInfo response) {
                                handleRecordListResponse(response);
                            }

                            public void handleRecordListResponse(
                                    RecordListInfo response) {
                                List<RecordListInfo.RecordsEntity> recordList;
                                recordList = response.getRecords();
                                if (null != recordList && 0 != recordList.size()) {
                                    if (recordCache != null) {
                                        recordCache.put(entryKey, recordList);
                                    }

                                    rangeSeekBar.refreshBothThumbImage();
                                }
                            }

                            @Override
                            public void onFailedListener(VolleyError error) {
                                showError(error);
                                rangeSeekBar.refreshBothThumbImage();
                            }

                        });
            }

        } else {
            // Marker returned to the seekbar when the time lies outside every timeline span.
            url[0] = "THIS_TIME_NO_RECORD";
        }
        return url[0];
    }

    /**
     * Disables the montage (download) button and shows the no-video overlay. loadRecordsAt hides
     * the overlay again once a time with records is found.
     */
    private void showNoVideo() {
        montageLayout.setEnabled(false);
        montageImage.setEnabled(false);
        noVideoLayout.setVisibility(View.VISIBLE);
    }

    private void enableMontage() {
        montageLayout.setEnabled(true);
        montageImage.setEnabled(true);
    }

    /**
     * Finds the clip in recordList that contains the time and seeks by its offset in milliseconds.
     * Example: a clip starting at F and a selected time of F + 125,000 gives seekTo(125,000).
     */
    public void playRecordAt(long selectedTime) {
        currentClipIndex = RecordTimelineUtil.indexOfRecordTime(recordList, selectedTime);
        startPlaybackAt(recordList.get(currentClipIndex).getUrl(), selectedTime
                - recordList.get(currentClipIndex).getFrom());
    }

    /**
     * When the time lies inside a timeline span, this plays from the bar's current cursor. It uses
     * the span's cached clip list or fetches and caches it first. Otherwise it shows the no-video
     * state and disables the download button.
     */
    public void loadRecordsAt(long time) {

        if (RecordTimelineUtil.containsTime(timelineList, time)) {
            noVideoLayout.setVisibility(View.GONE);
            selectedDayIndex = RecordTimelineUtil.indexOfTime(timelineList, time);
            final String entryKey = RecordTimelineUtil.entryKey(timelineList, selectedDayIndex);
            // An entry already in the cache is played at once; otherwise playback waits for the
            // record-list response. A failed request only shows the error.
            if (recordCache.get(entryKey) == null) {
                recordAction
                        .requestRecordList(
                                deviceId,
                                timelineList.get(selectedDayIndex).getFrom(),
                                timelineList.get(selectedDayIndex).getTo(),
                                new CommonResponseListener<RecordListInfo>() {
                                    @Override
                                    public void onSuccessListener(RecordListInfo response) {
                                        handleRecordListResponse(response);
                                    }

                                    public void handleRecordListResponse(RecordListInfo response) {
                                        Log.d("zrr", "requestRecordList success");
                                        recordList = response.getRecords();

                                        if (null != recordList && recordList.size() != 0) {
                                            if (recordCache != null) {
                                                recordCache.put(
                                                        entryKey, recordList);
                                            }
                                            montageLayout.setEnabled(true);
                                            montageImage
                                                    .setImageResource(R.drawable.ic_video_download_normal);
                                            // Uses the cursor position at the time the response
                                            // arrives, which may differ from the time that started
                                            // the request.
                                            playRecordAt(timebarView
                                                    .getCurrentTimeInMillisecond());
                                        }
                                    }

                                    @Override
                                    public void onFailedListener(VolleyError error) {
                                        Log.d("zrr", "requestRecordList failed");
                                        showError(error);
                                    }
                                });
            } else {
                recordList = recordCache.get(entryKey);
                montageLayout.setEnabled(true);
                montageImage
                        .setImageResource(R.drawable.ic_video_download_normal);
                playRecordAt(timebarView.getCurrentTimeInMillisecond());
            }


        } else {
            // The loading view is hidden as well, because no session will start to dismiss it.
            noVideoLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            montageLayout.setEnabled(false);
            montageImage
                    .setImageResource(R.drawable.ic_video_download_press);
        }
    }

    /**
     * Updates the bar and the percentage text without stopping the simulated progress.
     */
    public void setDownloadProgress(int progress) {
        downloadProgressBar.setProgress(progress);
        downloadProcessText.setText(String.format("%s", progress + "%"));
    }

    /**
     * Unlike setDownloadProgress, this also stops the simulated ProgressTask loop by clearing
     * progressHandler.
     */
    private void resetDownloadProgress(int progress) {
        downloadProgressBar.setProgress(progress);
        downloadProcessText.setText(String.format("%s", progress + "%"));
        progressHandler.removeCallbacksAndMessages(null);
    }

    private void showPlayIcon() {
        playStopButton.setImageResource(R.drawable.record_video_play);
    }

    private void showPauseIcon() {
        playStopButton.setImageResource(R.drawable.record_video_pause);
    }

    /**
     * The progress shows 0% immediately. currentUrl is the clip at currentClipIndex, and it keeps
     * its previous value if the index is past the end of recordList. With no clip list and no
     * earlier URL, the failed-download dialog opens instead.
     */
    public void startDownload() {
        downloadToolbarLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        downloading = true;
        downloadProgress = 0;
        // Clears any earlier ProgressTask so that only one simulated-progress loop runs, then
        // starts a new one after 1 s.
        if (null != progressHandler) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressHandler.postDelayed(new ProgressTask(
                (ProgressHandler) progressHandler, downloadProgressBar,
                downloadProcessText), 1000);
        if (null != recordList && currentClipIndex < recordList.size()) {
            currentUrl = recordList.get(currentClipIndex).getUrl();
        }
        if (null == currentUrl) {
            showDownloadFailedDialog();
            return;
        }
        String fileName = RecordTimelineUtil.createRecordFileName();
        // The file gets a generated name in a fixed folder. Progress and completion come back as
        // DownloadEvents in onEvent.
        downloadVideo.start(currentUrl, "Olivecam", fileName);
    }

    /**
     * With no network, shows a toast and does not start. On a non-wifi network with the warning
     * armed, it either asks for consent, when the free switch is 1 and consent is missing, or
     * shows a tip and plays. On wifi, or after a warning has been given, it plays with the loading
     * view shown.
     */
    private void startPlayback(String url) {
        if (!NetUtil.isNetConntect(getBaseContext())) {
            ToastUtil.showToast(RecordActivity.this,
                    R.string.record_network_error);
        } else if (!NetUtil.isWifiConnect(getBaseContext())) {
            if (needNetWarning) {
                if (GlobalSessionManager.getInstance().getFreeSwitch() == 1
                        && (!user4gAccepted)) {
                    show4gPlayDialog(url);
                } else {
                    showNetTip(getResources().getString(R.string.netchange_2_4g_tips));
                    needNetWarning = false;
                    if (null != playerView) {
                        playerView.startSession(url);
                    }
                }
            } else {
                showLoading2();
                if (null != playerView) {
                    playerView.startSession(url);
                }
            }
        } else {
            showLoading2();
            if (null != playerView) {
                playerView.startSession(url);
            }
        }
    }

    /**
     * Same network rules as startPlayback, but it also seeks to the given offset in milliseconds,
     * and the consent dialog repeats the seek on confirm.
     */
    private void startPlaybackAt(String url, long selectedTime) {
        if (!NetUtil.isNetConntect(getBaseContext())) {
            ToastUtil.showToast(RecordActivity.this,
                    R.string.record_network_error);
        } else if (!NetUtil.isWifiConnect(getBaseContext())) {
            if (needNetWarning) {
                if (GlobalSessionManager.getInstance().getFreeSwitch() == 1
                        && (!user4gAccepted)) {
                    show4gSeekDialog(url, selectedTime);
                } else {
                    showNetTip(getResources().getString(R.string.netchange_2_4g_tips));
                    needNetWarning = false;
                    playerView.startSession(url);
                    playerView.seekTo(selectedTime);
                }
            } else {
                showLoading2();
                playerView.startSession(url);
                playerView.seekTo(selectedTime);
            }
        } else {
            showLoading2();
            playerView.startSession(url);
            playerView.seekTo(selectedTime);
        }
    }

    private boolean isPlaying() {
        return playerView.isPlaying();
    }

    /**
     * Deletes one range on the server. On success it shows a dialog naming the day, formatted from
     * the start time, and removes the range from the local timeline only when that dialog is
     * confirmed.
     */
    private void requestDelete(String deviceId, final long from, final long to) {

        String dateString = getDateFormat().format(new Date(from));

        final String finalDateString = dateString;
        recordAction.requestRecordDelete(deviceId,from,to,new CommonResponseListener<RecordDeleteInfo>(){
            @Override
            public void onSuccessListener(RecordDeleteInfo response) {
                handleDeleteResponse(response);
            }

            public void handleDeleteResponse(RecordDeleteInfo response) {
                dismissLoadingDialog();
                String detail = String.format(getResources().getString(
                        R.string.record_delete_success_detail),
                        finalDateString);
                final RecordDeleteSuccessDialog mRecordDeleteSuccessDialog = new RecordDeleteSuccessDialog();
                mRecordDeleteSuccessDialog.setDetail(detail,
                        new RecordDeleteSuccessDialog.DeleteSuccessListener() {
                            @Override
                            public void onConfirm() {
                                mRecordDeleteSuccessDialog.dismiss();
                                removeRecordsRange(from, to);
                            }
                        });
                mRecordDeleteSuccessDialog.show(
                        getFragmentManager(),
                        "mRecordDeleteSuccessDialog");
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    /**
     * Removes the deleted span from timelineList, rebuilds the bar clips from what remains, and
     * reloads at the cursor, which shows the no-video state if the cursor now falls in a gap.
     */
    private void removeRecordsRange(long fromTime, long toTime) {
        timelineList = RecordTimelineUtil.excludeRange(timelineList, fromTime, toTime);

        List<RecordTimebarView.CloudRecordExistTimeClips> clipList = new ArrayList<>();
        for (RecordTimelineInfo.TimelineEntity.ListEntity entity : timelineList) {
            clipList.add(new RecordTimebarView.CloudRecordExistTimeClips(entity.getFrom(), entity
                    .getTo()));
        }
        timebarView.setCloudRecordExistTimeClipsList(clipList);
        loadRecordsAt(timebarView.getCurrentTimeInMillisecond());
    }

    /**
     * An auto-hide is scheduled only when playback is running, so paused or stopped playback keeps
     * the controls on screen.
     */
    private void showControls() {
        controlsVisible = true;
        toolbarLayout.setVisibility(View.VISIBLE);
        timebarLayout.setVisibility(View.VISIBLE);

        if (isPlaying()) {
            hideHandler.postDelayed(new HideControlsTask(toolbarLayout,
                    timebarLayout, controlsVisible), hideDelay);
        }
    }

    /**
     * Cancels pending auto-hide tasks so that a later HideControlsTask does not change
     * controlsVisible after this.
     */
    private void hideControls() {
        toolbarLayout.setVisibility(View.GONE);
        timebarLayout.setVisibility(View.GONE);
        hideHandler.removeCallbacksAndMessages(null);
        controlsVisible = false;
    }

    /**
     * Opens a one-day picker starting from the bar's left edge. A chosen day leads to a
     * confirmation dialog and then requestDelete, while an empty selection shows a toast.
     */
    private void showDeleteCalendar() {

        final WsMultiSelectionCalendarDialog mWsMultiSelectionCalendarDialog = new WsMultiSelectionCalendarDialog();
        Bundle arg = new Bundle();
        // Limits the calendar to one selectable day.
        arg.putInt("PARAM_MAX_SELECTION_COUNT", 1);
        mWsMultiSelectionCalendarDialog.setArguments(arg);
        mWsMultiSelectionCalendarDialog
                .setDateSelectedListener(new WsMultiSelectionCalendarDialog.DatesSelectedListener() {

                    @Override
                    public void onDatesSelected(List<Long> selectedDates) {

                        deleteLayout.setSelected(false);
                        deleteLayout.setOnClickListener(RecordActivity.this);

                        if (selectedDates != null
                                && selectedDates.size() != 0) {
                            final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
                            mNormalSelectDialog
                                    .setNormalSelectDialog(
                                            NormalSelectDialog.ID_NONE,
                                            R.string.sdrecord_delete_record_confirm_info,
                                            R.string.sdrecord_delete_record_yes_btn,
                                            R.string.sdrecord_delete_record_cancel_btn,
                                            new NormalSelectDialog.OnNormalSelectListener() {
                                                @Override
                                                public void OnNormalSelectConfirm() {
                                                    showLoadingDialog();

                                                    long from = selectedDates.get(0);
                                                    // The range covers one full day minus a millisecond
                                                    // past the last selected value. With a single value
                                                    // T, the range is T to T + 86,399,999 ms.
                                                    long to = selectedDates.get(selectedDates.size()-1) + 86400000L -1;

                                                    // 默认删除当天全部录像
                                                    requestDelete(deviceId, from, to);
                                                    mNormalSelectDialog.dismiss();

                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("ifOwner", TrackInfo.getIfOwner());
                                                    trackEventWithOpenIDAndTime("confirmDeleteRecord",
                                                            "record", params);
                                                }

                                                @Override
                                                public void OnNormalSelectCancel() {
                                                    mNormalSelectDialog
                                                            .dismiss();

                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("ifOwner", TrackInfo.getIfOwner());
                                                    trackEventWithOpenIDAndTime("cancelDeleteRecord",
                                                            "record", params);
                                                }
                                            });

                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity state has been saved.
                            FragmentTransaction fts = getSupportFragmentManager()
                                    .beginTransaction();
                            fts.add(mNormalSelectDialog, "delTfRecord");
                            fts.commitAllowingStateLoss();
                        } else {
                            ToastUtil.showShortToast(RecordActivity.this,
                                    R.string.sdrecord_error_delete_no_date_selected);
                        }
                    }

                    @Override
                    public void onCancel() {
                        deleteLayout.setSelected(false);
                        deleteLayout.setOnClickListener(RecordActivity.this);

                        Map<String, String> params = new HashMap<>();
                        params.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("cancelDeleteRecord",
                                "record", params);
                    }
                });
        // Truncated to midnight, so the calendar opens on the day of the bar's left edge.
        Calendar initDate = Calendar.getInstance();
        initDate.setTimeInMillis(timebarView.getMostLeftTimeInMillisecond());
        initDate.set(Calendar.HOUR_OF_DAY, 0);
        initDate.set(Calendar.MINUTE, 0);
        initDate.set(Calendar.SECOND, 0);
        initDate.set(Calendar.MILLISECOND, 0);

        mWsMultiSelectionCalendarDialog.show(initDate, this,
                "mWsMultiSelectionCalendarDialog");

    }

    /**
     * The range calendar opens on the day of the bar's right edge, truncated to midnight. Its
     * selection comes back through the listener set in initViews.
     */
    private void showDateCalendar() {
        // 设置日历弹窗的 显示的时间范围和天数
        Calendar initDate = Calendar.getInstance();
        initDate.setTimeInMillis(timebarView.getMostRightTimeInMillisecond());
        initDate.set(Calendar.HOUR_OF_DAY, 0);
        initDate.set(Calendar.MINUTE, 0);
        initDate.set(Calendar.SECOND, 0);
        initDate.set(Calendar.MILLISECOND, 0);

        rangeCalendarDialog.show(initDate, this, "WsMaterialCalendarDialog");

    }

    /**
     * Retry resets the progress and calls startDownload again. Cancel restores the normal toolbar
     * and timebar and stops the download.
     */
    private void showDownloadFailedDialog() {
        RecordDownloadFailedDialog mRecordDownloadFailedDialog = new RecordDownloadFailedDialog();
        mRecordDownloadFailedDialog
                .setListener(new RecordDownloadFailedDialog.RetryCancelListener() {
                    @Override
                    public void onRetry() {
                        resetDownloadProgress(0);
                        startDownload();
                    }

                    @Override
                    public void onCancel() {
                        downloadToolbarLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        rangeSeekBar.setVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.VISIBLE);
                        playerView.setClickable(true);
                        downloadVideo.cancel();
                        downloading = false;
                        resetDownloadProgress(0);
                        timebarControlLayout.setVisibility(View.VISIBLE);
                        timebarView.setMiddleCursorVisible(true);
                    }
                });
        mRecordDownloadFailedDialog.show(getFragmentManager(),
                "mRecordDownloadFailedDialog");
    }

    /**
     * Confirming cancels the request, stops the simulated progress and restores the normal layout.
     * Either choice shows the cancel control again, since onClick hid it before opening this
     * dialog.
     */
    private void showCancelDownloadDialog() {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog
                .setNormalSelectDialog(-1,
                        R.string.record_download_cancel_dialog_detail,
                        R.string.ok,
                        R.string.cancel,
                        new NormalSelectDialog.OnNormalSelectListener() {
                            @Override
                            public void OnNormalSelectConfirm() {
                                recordAction.cancelDownloadRequest();
                                progressHandler.removeCallbacksAndMessages(null);
                                resetDownloadProgress(0);

                                downloadCancelLayout.setVisibility(View.VISIBLE);
                                downloadToolbarLayout.setVisibility(View.GONE);
                                downloadLayout.setVisibility(View.GONE);
                                rangeSeekBar.setVisibility(View.GONE);
                                toolbarLayout.setVisibility(View.VISIBLE);
                                playerView.setClickable(true);
                                downloadVideo.cancel();
                                downloading = false;
                                timebarControlLayout.setVisibility(View.VISIBLE);
                                timebarView.setMiddleCursorVisible(true);
                            }

                            @Override
                            public void OnNormalSelectCancel() {
                                downloadCancelLayout.setVisibility(View.VISIBLE);
                            }
                        });
        FragmentTransaction fts = getSupportFragmentManager()
                .beginTransaction();
        fts.add(mNormalSelectDialog, "mNormalSelectDialog");
        fts.commitAllowingStateLoss();
    }

    /**
     * Shows a single-button alert without a title; the button only dismisses it.
     */
    private void showAlert(String info) {
        NormalAlertDialog alertDialog = new NormalAlertDialog();
        alertDialog.setNormalAlertDialog("", info,
                getString(R.string.record_i_know),
                new NormalAlertDialog.OnNormalAlertListener() {

                    @Override
                    public void onNormalAlertComplete() {
                        alertDialog.dismiss();
                    }
                });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(alertDialog, "mNormalAlertDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Server-side data errors (HttpDataError) get a dialog that must be acknowledged; any other
     * Volley error gets a toast with the same processed message.
     */
    private void showError(VolleyError error) {
        String errorMessage = ErrorProcessor.getErrorMsg(error);
        if (error instanceof HttpDataError) {
            showAlert(errorMessage);
        } else {
            ToastUtil.showToast(RecordActivity.this, errorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_date_layout:
                // The listener is removed while the calendar is open so repeated taps do not open
                // more dialogs. The calendar callbacks re-attach it.
                dateLayout.setSelected(true);
                dateLayout.setOnClickListener(null);
                pausePlayback();
                showDateCalendar();
                break;
            case R.id.record_delete_layout:
                deleteLayout.setSelected(true);
                deleteLayout.setOnClickListener(null);
                pausePlayback();
                showDeleteCalendar();
                break;
            case R.id.record_montage_layout:
                pausePlayback();
                timebarView.setMiddleCursorVisible(false);
                playerView.setClickable(false);
                hideHandler.removeCallbacksAndMessages(null);

                // 设置rangeSeekBar两端的时间
                try {
                    // Exceptions from the scale are printed and ignored, so the permission check
                    // below still runs.
                    timebarView.scaleTimebarByFactor(99999.0F, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // permission status: 1 granted, 0 not yet requested, -1 must be enabled in settings
                switch (PermissionUtil.getWriteExternalStoragePermissionStatus()) {
                    case 1:
                        startDownloadWithPermission();
                        break;

                    case 0:
                        PermissionUtil.requestAccessWriteExternalStorage(RecordActivity.this, REQUEST_CODE_SAVE_FILES);
                        break;

                    case -1:
                        NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                        mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_write_external_storage_authority, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                            @Override
                            public void onNormalAlertComplete() {
                                mNormalAlertDialog.dismiss();
                            }
                        });
                        mNormalAlertDialog.show(RecordActivity.this, "WriteExternalStoragePermissionRequest");
                        break;
                }

                break;
            case R.id.record_screen_right_open_close_iv:
                // A translationX above 0 means the menu has been shifted out by openRightMenu, so
                // the tap moves it back.
                if (rightMenuLayout.getTranslationX() > 0) {
                    closeRightMenu();
                } else {
                    openRightMenu();
                }
                break;
            case R.id.record_back_btn:
                playerView.stopSession();
                finish();
                break;

            case R.id.switch_to_tfreplay_tv:
                // When hosted inside another activity, the TF replay screen is started from that
                // parent. It opens with the stored TF day count, and this screen then closes.
                Activity parent = getParent();
                if (parent == null) {
                    parent = this;
                }

                Map<String, String> params = new HashMap<>();
                params.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("QCheckRecord" , "QCRTFVideoClick", params);
                SDRecordActivity.startRecordActivity(parent, SDRecordActivity.tfRecordDays, deviceId, deviceName, deviceSnapshot, isOwner, freeRecordUse);
                overridePendingTransition(R.anim.slide_right_in, -1);
                finish();
                break;
            case R.id.record_buy_cloudrecord_layout:
                pausePlayback();

                Map<String, String> buyRecordParams = new HashMap<>();
                buyRecordParams.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("QCheckRecord" , "QBCFromCheckRecord", buyRecordParams);

                BuyRecordActivty.launchBuyRecordActivity(RecordActivity.this, deviceId, deviceName, deviceSnapshot);
                break;
            case R.id.record_play_stop_btn:
                // Ignored during a download. Otherwise it toggles between pausePlayback and
                // reloading at the cursor.
                if (!downloading) {
                    if (isPlaying()) {
                        pausePlayback();
                    } else {
                        loadRecordsAt(timebarView
                                .getCurrentTimeInMillisecond());
                    }
                }

                break;
            case R.id.record_zoom_in_btn:
                // The zoom-in button passes false and the zoom-out button passes true to the same
                // bar method.
                timebarView.scaleByPressingButton(false);
                break;
            case R.id.record_zoom_out_btn:
                timebarView.scaleByPressingButton(true);
                break;
            case R.id.record_montage_cancel_layout:
                // Leaves the montage toolbar and restores the normal toolbar, player taps and
                // timebar controls.
                downloading = false;

                montageToolbarLayout.setVisibility(View.GONE);
                rangeSeekBar.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.VISIBLE);
                playerView.setClickable(true);
                timebarControlLayout.setVisibility(View.VISIBLE);
                timebarView.setMiddleCursorVisible(true);

                Map<String, String> params2 = new HashMap<>();
                params2.put("ifOwner", TrackInfo.getIfOwner());
                params2.put("ifWIFI", TrackInfo.getIfWifi());
                trackEventWithOpenIDAndTime("cancelDownloadRecord",
                        "record", params2);
                break;
            case R.id.record_montage_save_layout:
                switch (PermissionUtil.getWriteExternalStoragePermissionStatus()) {
                    case 1:
                        startDownloadWithPermission();
                        break;

                    case 0:
                        PermissionUtil.requestAccessWriteExternalStorage(RecordActivity.this, REQUEST_CODE_SAVE_FILES);
                        break;

                    case -1:
                        NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                        mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_write_external_storage_authority, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                            @Override
                            public void onNormalAlertComplete() {
                                mNormalAlertDialog.dismiss();
                            }
                        });
                        mNormalAlertDialog.show(RecordActivity.this, "WriteExternalStoragePermissionRequest");
                        break;
                }
                break;
            case R.id.record_download_cancel_layout:
                downloadCancelLayout.setVisibility(View.GONE);
                showCancelDownloadDialog();
                break;
            case R.id.record_help_guide_img:
                helpGuideCount++;
                showFirstUseGuide();
                break;
        }
    }

    /**
     * Slides the menu and its toggle by the menu's width over 500 ms. Clicks are disabled while
     * the animation runs, and the toggle icon changes when it ends.
     */
    private void openRightMenu() {
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(rightMenuLayout, "translationX",
                new float[]{0, rightMenuLayout.getWidth()});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rightMenuToggleImage, "translationX",
                new float[]{0, rightMenuLayout.getWidth()});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator, animator1);
        animatorSet.setDuration(ANIMATION_DURATION);

        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rightMenuLayout.setClickable(false);
                rightMenuToggleImage.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rightMenuLayout.setClickable(true);
                rightMenuToggleImage.setClickable(true);
                rightMenuToggleImage
                        .setImageResource(R.drawable.bg_cloud_video_menu_right_expand);
                rightMenuLayout.requestLayout();
                rightMenuToggleImage.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Each animation frame requests a layout for both views.
        translationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rightMenuLayout.requestLayout();
                rightMenuToggleImage.requestLayout();
            }
        });
        animatorSet.start();
    }

    /**
     * The reverse of openRightMenu, animating from the menu's width back to 0 and restoring the
     * fold icon.
     */
    private void closeRightMenu() {
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(rightMenuLayout,
                "translationX", new float[]{rightMenuLayout.getWidth(), 0});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rightMenuToggleImage, "translationX",
                new float[]{rightMenuLayout.getWidth(), 0});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator, animator1);
        animatorSet.setDuration(ANIMATION_DURATION);

        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rightMenuLayout.setClickable(false);
                rightMenuToggleImage.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rightMenuLayout.setClickable(true);
                rightMenuToggleImage.setClickable(true);
                rightMenuToggleImage
                        .setImageResource(R.drawable.bg_cloud_video_menu_right_fold);
                rightMenuLayout.requestLayout();
                rightMenuToggleImage.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        translationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rightMenuLayout.requestLayout();
                rightMenuToggleImage.requestLayout();
            }
        });
        animatorSet.start();
    }


    public void startRefreshTimer() {
        // Stops any earlier timer first so that at most one tick source runs. A cancelled
        // java.util.Timer or TimerTask cannot be scheduled again, so fresh ones are created below.
        stopRefreshTimer();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            // Runs on the Timer's thread, so it only posts message 2. TimeHandler then updates the
            // views on the handler's thread.
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    if (null != timeHandler) {
                        Message msg = timeHandler.obtainMessage(2);
                        timeHandler.sendMessage(msg);
                    }
                }
            };
        }
        if (refreshTimer != null && refreshTask != null) {
            // The first tick comes after 100 ms and then one every 100 ms until stopRefreshTimer.
            refreshTimer.schedule(refreshTask, 100, 100);
        }
    }

    /**
     * Safe to call repeatedly. Both references are set to null so startRefreshTimer builds new
     * ones.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }


    /**
     * Runs once storage access is granted. With no network it shows a toast. On mobile data with
     * the free switch at 1 and no earlier consent it asks first. On other mobile data it shows a
     * tip and downloads, and on wifi it downloads directly.
     */
    private void startDownloadWithPermission() {
        Map<String, String> params2 = new HashMap<>();
        params2.put("ifOwner", TrackInfo.getIfOwner());
        params2.put("ifWIFI", TrackInfo.getIfWifi());
        trackEventWithOpenIDAndTime("cancelDownloadRecord", "record", params2);
        if (!NetUtil.isNetConntect(getBaseContext())) {
            ToastUtil.showToast(RecordActivity.this, R.string.record_network_error);
        } else if (!NetUtil.isWifiConnect(getBaseContext())) {
            if (GlobalSessionManager.getInstance().getFreeSwitch() == 1
                    && (!user3gDownloadAccepted)) {
                show3gDownloadDialog();
            } else {
                showNetTip(getResources().getString(R.string.record_download_netchange_2_4g_tips));
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Only REQUEST_CODE_SAVE_FILES is handled. A denied or cancelled request does nothing, so the
     * user has to tap save again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SAVE_FILES: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadWithPermission();
                }
            }
        }
    }

    /**
     * Consent dialog used when the network switches while playing. Confirming resumes the paused
     * player and disables further warnings, and cancelling re-arms them.
     */
    private void show4gDialog() {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail, R.string.personal_camera3gyes, R.string.personal_camera3gno,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        user4gAccepted = true;
                        needNetWarning = false;
                        playerView.start();

                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        needNetWarning = true;
                        user4gAccepted = false;
                    }
                });
        FragmentTransaction fts = getSupportFragmentManager()
                .beginTransaction();
        fts.add(mNormalSelectDialog, "mNormalSelectDialog");
        fts.commitAllowingStateLoss();
    }

    /**
     * Same consent dialog as show4gDialog, but confirming starts a new session for the given URL.
     */
    private void show4gPlayDialog(final String url) {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail, R.string.personal_camera3gyes, R.string.personal_camera3gno,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        user4gAccepted = true;
                        needNetWarning = false;
                        playerView.startSession(url);

                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        needNetWarning = true;
                        user4gAccepted = false;
                    }
                });
        FragmentTransaction fts = getSupportFragmentManager()
                .beginTransaction();
        fts.add(mNormalSelectDialog, "mNormalSelectDialog");
        fts.commitAllowingStateLoss();
    }

    /**
     * Same consent dialog again; confirming starts the URL and seeks to the given offset in
     * milliseconds.
     */
    private void show4gSeekDialog(final String url, final long time) {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.personal_camera3gtitle,
                R.string.free_4g_dialog_detail, R.string.personal_camera3gyes, R.string.personal_camera3gno,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        user4gAccepted = true;
                        needNetWarning = false;
                        playerView.startSession(url);
                        playerView.seekTo(time);
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        needNetWarning = true;
                        user4gAccepted = false;
                    }
                });
        FragmentTransaction fts = getSupportFragmentManager()
                .beginTransaction();
        fts.add(mNormalSelectDialog, "mNormalSelectDialog");
        fts.commitAllowingStateLoss();
    }

    /**
     * Download consent on mobile data. Confirming records consent and starts the download;
     * cancelling leaves the download unstarted.
     */
    private void show3gDownloadDialog() {
        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
        mNormalSelectDialog.setNormalSelectDialog(R.string.record_camera3gtitle,
                R.string.record_download_camera3gdetail, R.string.record_download_camera3gyes, R.string.record_download_camera3gno,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        mNormalSelectDialog.dismiss();
                        user3gDownloadAccepted = true;
                        startDownload();
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                        user3gDownloadAccepted = false;
                    }
                });
        FragmentTransaction fts = getSupportFragmentManager()
                .beginTransaction();
        fts.add(mNormalSelectDialog, "mNormalSelectDialog");
        fts.commitAllowingStateLoss();
    }

    /**
     * Shows the tip banner for 3 seconds. The new Handler uses the calling thread's Looper, which
     * is the main thread when called from the UI.
     */
    private void showNetTip(String tips) {
        netChangeTipsText.setText(tips);
        netChangeTipsLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                netChangeTipsLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Posted with a 500 ms delay by pausePlayback. Weak references let the player and handler be
     * collected if the activity is destroyed first, and in that case run does nothing.
     */
    private static final class StopSessionTask implements Runnable {
        private final WeakReference<HLSRealTimeView> viewRef;
        private final WeakReference<HideHandler> handlerRef;

        protected StopSessionTask(HLSRealTimeView view, HideHandler handler) {
            viewRef = new WeakReference<>(view);
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            final HLSRealTimeView view = viewRef.get();
            final HideHandler handler = handlerRef.get();
            if(null != view){
                view.stopSession();
                if (null != handler) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

        }

    }

    /**
     * Simulated first half of a download: each second it raises downloadProgress by one, up to 50,
     * and reschedules itself. If a reference has been cleared, the exception is caught and
     * printed, which ends the loop.
     */
    private static final class ProgressTask implements
            Runnable {
        private final WeakReference<ProgressHandler> handlerRef;
        private final WeakReference<RoundCornerProgressBar> barRef;
        private final WeakReference<TextView> textRef;

        protected ProgressTask(ProgressHandler handler, RoundCornerProgressBar bar, TextView text) {
            handlerRef = new WeakReference<>(handler);
            barRef = new WeakReference<>(bar);
            textRef = new WeakReference<>(text);
        }

        @Override
        public void run() {
            ProgressHandler handler = handlerRef.get();
            RoundCornerProgressBar bar = barRef.get();
            TextView text = textRef.get();
            try {
                // Stops rescheduling once 50 is reached; real progress from onEvent fills 50 to
                // 100.
                if (downloadProgress < 50) {
                    downloadProgress++;
                    handler.postDelayed(this, 1000);
                    bar.setProgress(downloadProgress);
                    text.setText(String.format("%s", downloadProgress + "%"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Hides the toolbar and timebar after hideDelay. Static with weak references so that a delayed
     * task does not keep the activity reachable.
     */
    private static final class HideControlsTask implements
            Runnable {
        private final WeakReference<RelativeLayout> firstLayoutRef;
        private final WeakReference<LinearLayout> secondLayoutRef;
        private final WeakReference<Boolean> visibleRef;

        protected HideControlsTask(RelativeLayout firstLayout, LinearLayout secondLayout, boolean visible) {
            firstLayoutRef = new WeakReference<>(firstLayout);
            secondLayoutRef = new WeakReference<>(secondLayout);
            visibleRef = new WeakReference<>(visible);
        }

        @Override
        public void run() {
            RelativeLayout firstLayout = firstLayoutRef.get();
            LinearLayout secondLayout = secondLayoutRef.get();
            // Restores the flag captured when the task was posted, then sets it to false if both
            // layouts are still reachable and were hidden.
            controlsVisible = visibleRef.get();
            if (null != firstLayout && null != secondLayout) {
                firstLayout.setVisibility(View.GONE);
                secondLayout.setVisibility(View.GONE);
                controlsVisible = false;
            }

        }

    }

    /**
     * Runs time updates on the main thread. Message 1 shows a cursor time sent in the "time"
     * bundle entry, and message 2 is the 100 ms playback tick from the refresh timer.
     */
    private static class TimeHandler extends Handler {
        private final WeakReference<RecordActivity> activityRef;

        public TimeHandler(RecordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 1:
                        currentPlayTime = msg.getData().getLong("time");
                        Date date1 = new Date(msg.getData().getLong("time"));
                        activity.timeText.setText(activity.timeFormat.format(date1));
                        break;
                    case 2:
                        // Skips the tick once currentClipIndex has passed the last clip. Otherwise
                        // the clip start plus the player's current position becomes the shown time
                        // and the bar cursor.
                        if (currentClipIndex < activity.recordList.size()) {
                            currentPlayTime = activity.recordList.get(currentClipIndex).getFrom() + activity.playerView.getCurrentPosition();
                            activity.timeText.setText(activity.timeFormat.format(currentPlayTime));
                            activity.timebarView.setCurrentTimeInMillisecond(currentPlayTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Has no message handling of its own; pausePlayback only uses it to post StopSessionTask with
     * a delay.
     */
    private static class StopHandler extends Handler {
        private final WeakReference<RecordActivity> activityRef;

        public StopHandler(RecordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordActivity activity = activityRef.get();
            if (null != activity) {

            }
        }
    }

    /**
     * Has no message handling of its own. HideControlsTask instances are posted to it, and
     * hideControls and bar gestures clear it.
     */
    private static class HideHandler extends Handler {

        private final WeakReference<RecordActivity> activityRef;

        public HideHandler(RecordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordActivity activity = activityRef.get();
            if (null != activity) {

            }
        }
    }

    /**
     * Has no message handling of its own; it only schedules ProgressTask, and
     * resetDownloadProgress clears it.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<RecordActivity> activityRef;

        public ProgressHandler(RecordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordActivity activity = activityRef.get();
            if (null != activity) {

            }
        }
    }


}
