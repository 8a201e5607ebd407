/*
 * Plays back a camera's SD-card FLV recording by fetching it in chunks through a WebSocket data
 * source, appending each chunk to a cache file, and serving that growing file to the video view
 * over a local HTTP server. onCreate opens the temp file, starts the server, blocks until the file
 * list arrives, picks a file, starts fetching it from offset 0, and then points the player at the
 * localhost URL. The two EventBus onEvent handlers receive the list and data replies; each data
 * reply is appended only if it starts exactly at the temp file's current length, and the next
 * request always asks for the bytes from that length. A checker thread re-sends the pending list
 * or data request whenever no request or reply has stamped lastRequestTime for retriveDataTimeout
 * milliseconds. When playback completes, the temp file is emptied and the next recording is
 * fetched and played through the same URL.
 */
package com.netease.camera.sdFlvReplay;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.sdFlvReplay.events.CameraFileDataRetrivedEvent;
import com.netease.camera.sdFlvReplay.events.CameraFileListRetrivedEvent;
import com.netease.camera.sdFlvReplay.interfaces.IRetriveDataByWebSocket;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.sdFlvReplay.utils.RetriveCameraFlvDataUtils;
import com.netease.camera.sdFlvReplay.websocketAction.LjfWebSocketSimulator;
import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import fi.iki.elonen.SimpleWebServer;

public class NEPlayerTestActivity extends AppCompatActivity {
    public static final String TAG = "NEVideoPlayerActivity";
    /**
     * Player log levels; only NELP_LOG_UNKNOWN is used, passed to setLogLevel in onCreate.
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG   = 3;
    public static final int NELP_LOG_INFO    = 4;
    public static final int NELP_LOG_WARN    = 5;
    public static final int NELP_LOG_ERROR   = 6;
    public static final int NELP_LOG_FATAL   = 7;
    public static final int NELP_LOG_SILENT  = 8;
    private View mLoadingView;
    /**
     * Opened in "rws" mode, so each write and metadata change goes to storage synchronously. Its
     * length doubles as the offset of the next data request, and it is truncated to zero whenever
     * the current recording changes.
     */
    RandomAccessFile tempFlvRAF;
    File tempFlvFile;
    /**
     * Serves the directory holding the temp file; the player reads the file through it while
     * chunks are still being appended.
     */
    SimpleWebServer mSimpleWebServer;
    /**
     * Kept in fields so every retry of the list request reuses the range first asked for.
     */
    long requestFileListEndTime;
    long requestFileListStartTime;
    /**
     * Released by the matching file-list event. A new latch is made once the previous one is released.
     */
    CountDownLatch mFileListCDL;
    //摄像机SD卡文件列表初始化完成
    private Boolean cameraSdFlvFileListInited = false;
    public NEVideoView mVideoView;
    private String mVideoPath;
    private Uri mUri;
    private String mMediaType;
    private String mDecodeType;
    private String mTitle;
    private ImageButton mPlayBack;
    private Button mPauseWriteTempFileBtn;
    private RelativeLayout mPlayToolbar;
    private TextView mFileName;
    /* Controller of Media */
    private NEMediaController mMediaController;
    /**
     * False, so the view is set up for software decoding, matching mDecodeType.
     */
    private boolean mHardware = false;
    /**
     * False, so onPause and onResume leave playback alone.
     */
    private boolean pauseInBackgroud = false;
    /**
     * Milliseconds of silence after which the checker thread re-sends a request.
     */
    private long retriveDataTimeout = 3000;
    /**
     * 每次检查请求是否超时的时间间隔
     */
    private long checkRequestTimeoutThreadInterval = 100;
    /**
     * At most one checker is referenced here; start and stop are synchronized so replacing it
     * cannot interleave with stopping it.
     */
    private CheckRequestTimeoutThread checkingThread = null;
    File externalSD = Environment.getExternalStorageDirectory();
    File flvFile = new File(externalSD,"orange1.flv");

    /**
     * Polls every checkRequestTimeoutThreadInterval ms and retries once lastRequestTime is
     * retriveDataTimeout old. Example: last request at 10,000 ms, poll at 13,050 ms gives 3,050 ≥
     * 3,000, so a retry is sent, and the retry stamps lastRequestTime again, so the next one waits
     * another full timeout.
     */
    class CheckRequestTimeoutThread extends Thread{
        /**
         * Volatile so a stopCheck call from another thread is seen by the loop; the loop ends
         * after at most one more sleep.
         */
        private volatile boolean checkRequestTimeoutThreadEnable = true;

        public void stopCheck(){
            checkRequestTimeoutThreadEnable = false;
        }

        @Override
        public void run() {
            while(checkRequestTimeoutThreadEnable){
                //距离上次请求超过3秒
                if(System.currentTimeMillis() - lastRequestTime >= retriveDataTimeout){
                    // Before any matching list has arrived the list is asked for again; afterwards
                    // the data request resumes at the temp file's current length, so nothing
                    // already stored is fetched twice.
                    if(!cameraSdFlvFileListInited) {
                        requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
                    }else{
                        try {
                            requestFileDataByCameraSdFileName(deviceId, currentCameraSdFileInfo.getFilePath(), tempFlvRAF.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed data retry, such as no current file being set, releases the
                            // player's resources.
                            if(mVideoView != null) {
                                mVideoView.release_resource();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(checkRequestTimeoutThreadInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Time of the last request sent or reply received, read by the checker thread to detect a
     * stalled exchange.
     */
    private long lastRequestTime;

    /**
     * Used only to set the log level and read the version string; playback goes through
     * mVideoView.
     */
    NEMediaPlayer mMediaPlayer = new NEMediaPlayer();
    /**
     * Requests go out through this object; replies come back as EventBus events handled by the
     * onEvent methods below.
     */
    IRetriveDataByWebSocket mRetriveDataByWebSocket = new LjfWebSocketSimulator();
    /**
     * Recording being downloaded; each data reply's file path must match its path to be stored.
     */
    WS_7001_model.DaysRecordListEntity.FileInfoEntiry currentCameraSdFileInfo;
    String deviceId;

    //接到文件列表
    public void onEvent(CameraFileListRetrivedEvent event){
        // Any list reply, even one for another device, pushes the checker's next retry a full
        // timeout away.
        lastRequestTime = System.currentTimeMillis();
        try {
            //是本设备发来的
            if (deviceId.equals(event.getDeviceId()) && mFileListCDL != null) {
                // Releases the latch that requestFileList is waiting on.
                mFileListCDL.countDown();
                //第1次收到文件列表
                synchronized (cameraSdFlvFileListInited) {
                    // Only the first matching list flips the flag and stops the checker; later
                    // timeouts are covered by the checker that setCurrentCameraSdFileInfo starts.
                    if (!cameraSdFlvFileListInited) {
                        cameraSdFlvFileListInited = true;
                        stopCheckTimeoutThread();
                    }
                }
            } else {
                // A reply for another device, or one arriving with no latch, triggers a fresh list
                // request.
                requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
            }
        }catch(NullPointerException e){
            e.printStackTrace();
            // A NullPointerException from the device check is handled like a mismatch: the list is
            // requested again.
            requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);
        }
    }

    //接收到文件的视频数据，存入本地文件，继续请求下一段数据
    public void onEvent(CameraFileDataRetrivedEvent event){
        // Stamped first so the checker does not retry while this reply is being handled.
        lastRequestTime = System.currentTimeMillis();
        try {
            // All three tests must pass to store the chunk. Example: with 65,536 bytes stored, a
            // chunk starting at 65,536 is appended; one starting at 32,768 (a repeat) or 98,304 (a
            // gap) is dropped and data is requested again from 65,536.
            if (deviceId.equals(event.getDeviceId()) &&
                    //文件没有切换！
                    event.getWs_7002model().getContent().getRecord().getFilePath().equals(currentCameraSdFileInfo.getFilePath()) &&
                    //返回的数据与文件当前位置正好可以衔接
                    event.getWs_7002model().getContent().getRecord().getStart() == tempFlvRAF.length()
                    ) {
                //seek到temp flv文件末尾
                tempFlvRAF.seek(tempFlvRAF.length());
                //解析出base64编码的数据
                byte[] fileContent = Base64.decode(event.getWs_7002model().getContent().getRecord().getFileContent(), Base64.DEFAULT);

                //写入本地temp flv文件
                tempFlvRAF.write(fileContent);

                // Logs the new length, which is also the start offset of the request below.
                Log.d("sdreplay","tempFlvRAF.length():"+tempFlvRAF.length());
                //拿下一段数据
                requestFileDataByCameraSdFileName(deviceId, currentCameraSdFileInfo.getFilePath(), tempFlvRAF.length());
            }else{
                //数据不衔接，从当前文件末尾位置重新请求
                requestFileDataByCameraSdFileName(deviceId, currentCameraSdFileInfo.getFilePath(), tempFlvRAF.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps lastRequestTime before sending, so the checker measures the timeout from this
     * request.
     */
    private void requestFileDataByCameraSdFileName(String deviceId, String filePath, long start){
        lastRequestTime = System.currentTimeMillis();
        mRetriveDataByWebSocket.requestFileDataByCameraSdFileName(deviceId, filePath, start);
    }

    /**
     * Builds the name from the deviceId field, not the parameter, so the field must be set first.
     * "rws" mode creates the file if absent; false is returned only when opening it throws
     * FileNotFoundException.
     */
    private boolean initTempFlvFile(String deviceId){
        boolean initSuccess = true;
        tempFlvFile = new File(getCacheDir(), this.deviceId + "_temp.flv");
        try {
            tempFlvRAF = new RandomAccessFile(tempFlvFile, "rws");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            initSuccess = false;
        }

        return initSuccess;
    }

    private void requestFileList(String deviceId, long startTime, long endTime){
        // A pending latch is shared by repeated requests. The await below blocks the calling thread,
        // which is either the UI thread or the checker thread, until a matching list event counts it down.
        if (mFileListCDL == null || mFileListCDL.getCount() == 0) {
            // A new latch is made only when none exists or the last one was released, so one
            // matching reply releases every waiter of the current round.
            mFileListCDL = new CountDownLatch(1);
        }
        // Held locally so this call waits on the latch of its own round even if the field is
        // replaced meanwhile.
        CountDownLatch latch = mFileListCDL;
        lastRequestTime = System.currentTimeMillis();
        startCheckTimeoutThread();
        mRetriveDataByWebSocket.requestFileListByDeviceId(deviceId, startTime, endTime);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current checker, waits one poll interval so its loop can see the stop flag, then
     * starts a fresh checker.
     */
    private synchronized void startCheckTimeoutThread(){
        stopCheckTimeoutThread();
        try {
            Thread.sleep(checkRequestTimeoutThreadInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        checkingThread = new CheckRequestTimeoutThread();
        checkingThread.start();
    }

    /**
     * Only clears the checker's flag and drops the reference; the thread is not interrupted or
     * joined.
     */
    private synchronized void stopCheckTimeoutThread(){
        if(checkingThread != null) {
            checkingThread.stopCheck();
            checkingThread = null;
        }
    }

    /**
     * Acts only when the recording changes or either value is null; passing the same path again
     * keeps the data already downloaded. Throws if initTempFlvFile has not opened tempFlvRAF.
     */
    private void setCurrentCameraSdFileInfo(WS_7001_model.DaysRecordListEntity.FileInfoEntiry currentCameraSdFileInfo){
        if(this.currentCameraSdFileInfo == null || currentCameraSdFileInfo == null || !this.currentCameraSdFileInfo.getFilePath().equals(currentCameraSdFileInfo.getFilePath())) {
            if (tempFlvRAF == null) {
                throw new NullPointerException("tempFlvRAF == null! Have you called initTempFlvFile()?");
            }
            try {
                //清空临时文件
                tempFlvRAF.setLength(0);
                // Assigned after the truncation, so later data replies are checked against the new
                // path and an offset of zero.
                this.currentCameraSdFileInfo = currentCameraSdFileInfo;
                if (this.currentCameraSdFileInfo != null) {
                    // The served SimpleWebServer has no call to register the expected full length
                    // (getFileSize()) of the growing temp file; it serves the bytes written so far.

                    startCheckTimeoutThread();
                    // Starts the new recording at offset 0, since the temp file was just emptied;
                    // onEvent chains the later chunks.
                    requestFileDataByCameraSdFileName(deviceId, this.currentCameraSdFileInfo.getFilePath(), 0);
                }else{
                    // With no recording the temp file stays empty and nothing is requested; the
                    // caller's position is read from the stack for the log.
                    Log.w("sdreplay","Line "+new Throwable().getStackTrace()[1].getLineNumber()+" : setCurrentCameraSdFileInfo() param is null!!!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // I/O failures while truncating are rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Shows the toolbar with the controller and forces a relayout and redraw so it appears at
     * once.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            mPlayToolbar.setVisibility(View.VISIBLE);
            mPlayToolbar.requestLayout();
            mVideoView.invalidate();
            mPlayToolbar.postInvalidate();
        }
    };

    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            mPlayToolbar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Only the exit button is handled; it closes the activity.
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.player_exit) {
                finish();
            }
        }
    };

    /**
     * Order matters here: registering with EventBus comes before any request so replies reach
     * onEvent, and the temp file must exist before the server (rooted at its parent) and before
     * setCurrentCameraSdFileInfo, which throws without it.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_neplayer_test);
        EventBus.getDefault().register(this);

        //设置设备ID
        deviceId = "16332123";

        //初始化临时文件
        if(!initTempFlvFile(deviceId)){
            Log.e("sdreplay","Init temp flv file failed!!!");
            throw new RuntimeException("Init temp flv file failed!!!");
        }

        try {
            // Serves the cache directory on localhost port 8080; the last argument is
            // SimpleWebServer's quiet flag.
            mSimpleWebServer = new SimpleWebServer("localhost", 8080, tempFlvFile.getParentFile(), false);
            mSimpleWebServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        //请求SD卡回放文件列表
        requestFileListStartTime = 0L;
        requestFileListEndTime = 9999999L;
        // Does not return until a list reply for this device arrives.
        requestFileList(deviceId, requestFileListStartTime, requestFileListEndTime);

        //设置摄像机当前播放的文件
        setCurrentCameraSdFileInfo(RetriveCameraFlvDataUtils.getCameraFileInfoByTimestamp(deviceId, 1200));

        mMediaType = "videoondemand";
        mDecodeType = "software";
        // Points at the temp file under the server root, so the player reads it over HTTP while it
        // keeps growing.
        mVideoPath = "http://localhost:8080/"+tempFlvFile.getName();

        Log.d(TAG, "playType = " + mMediaType);
        Log.d(TAG, "decodeType = " + mDecodeType);
        Log.d(TAG, "videoPath = " + mVideoPath);

        mPlayBack = (ImageButton)findViewById(R.id.player_exit);
        mPlayBack.getBackground().setAlpha(0);
        mFileName = (TextView)findViewById(R.id.file_name);
        mUri = Uri.parse(mVideoPath);
        if(mUri != null) {
            List<String> segmentList = mUri.getPathSegments();
            if (segmentList != null && !segmentList.isEmpty()) {
                // The title shown is the last path segment, i.e. the temp file name.
                setFileName(segmentList.get(segmentList.size() - 1));
            }else {
                setFileName("null");
            }
        }
        mPlayToolbar = (RelativeLayout)findViewById(R.id.play_toolbar);
        mPlayToolbar.setVisibility(View.INVISIBLE);

        mLoadingView = findViewById(R.id.buffering_prompt);

        // init controller
        mMediaController = new NEMediaController(this);

        // init player
        mVideoView = (NEVideoView) findViewById(R.id.video_view);

        // mMediaType is set to "videoondemand" above, so buffer strategy 1 is used.
        if (mMediaType.equals("livestream")) {
            mVideoView.setBufferStrategy(0);
        } else {
            mVideoView.setBufferStrategy(1);
        }
        mVideoView.setMediaController(mMediaController);
        mVideoView.setBufferingIndicator(mLoadingView);
        mVideoView.setMediaType(mMediaType);
        mVideoView.setHardwareDecoder(mHardware);
        mVideoView.setPauseInBackground(pauseInBackgroud);

        mVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int i, int i1) {
                Log.d("sdreplay","NELivePlayer onError\ti:"+i+"\t\ti1"+i1);
                // Stopping the checker ends automatic retries after a player error.
                stopCheckTimeoutThread();
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer mp) {
                Log.d("sdreplay","NELivePlayer onCompletion");
                // The current checker is stopped first; setCurrentCameraSdFileInfo then empties
                // the temp file, starts a new checker and fetches the next recording from offset
                // 0. The same URL is reopened because the temp file keeps its name.
                stopCheckTimeoutThread();
                //切换文件
                WS_7001_model.DaysRecordListEntity.FileInfoEntiry nextFile = RetriveCameraFlvDataUtils.getNextFileToPlay(deviceId, currentCameraSdFileInfo);
                setCurrentCameraSdFileInfo(nextFile);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        });

        mVideoView.setOnInfoListener(new NELivePlayer.OnInfoListener() {
            @Override
            public boolean onInfo(NELivePlayer mp, int i, int i1) {
                Log.d("sdreplay","NELivePlayer onInfo\ti:"+i+"\t\ti1"+i1);
                return false;
            }
        });

        mVideoView.setOnBufferingUpdateListener(new NELivePlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(NELivePlayer mp, int i) {
                Log.d("sdreplay","NELivePlayer onBufferingUpdate\ti:"+i);
            }
        });

        mVideoView.setVideoPath(mVideoPath);
        mMediaPlayer.setLogLevel(NELP_LOG_UNKNOWN);
        mVideoView.requestFocus();
        mVideoView.start();

        Log.d(TAG, "Version = " + mMediaPlayer.getVersion());

        mPlayBack.setOnClickListener(mOnClickEvent);
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);
        mMediaController.show(0);

    }

    /**
     * Stores the title and shows it centered in the file name view.
     */
    public void setFileName(String title)
    {
        mTitle = title;
        if(mFileName != null)
            mFileName.setText(mTitle);
        mFileName.setGravity(Gravity.CENTER);
    }

    protected void onStop()
    {
        Log.d(TAG, "NEVideoPlayerActivity onStop");
        super.onStop();
    }

    protected void onPause()
    {
        Log.d(TAG, "NEVideoPlayerActivity onPause");
        // Pauses only when background pausing is enabled, which it is not by default.
        if (pauseInBackgroud) {
            mVideoView.pause();
        }
        super.onPause();
    }

    /**
     * Releases the player before deleting its source file and stopping the server, then
     * unregisters from EventBus and stops the checker so no further requests or writes reach the
     * temp file before it is closed.
     */
    protected void onDestroy()
    {
        Log.d(TAG, "NEVideoPlayerActivity onDestroy");
        mVideoView.release_resource();
        tempFlvFile.delete();
        mSimpleWebServer.stop();
        EventBus.getDefault().unregister(this);
        stopCheckTimeoutThread();
        try {
            tempFlvRAF.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected void onStart()
    {
        Log.d(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();
    }

    protected void onResume()
    {
        Log.d(TAG, "NEVideoPlayerActivity onResume");
        if (pauseInBackgroud) {
            // Restarts playback on return only when background pausing is enabled and the view is
            // not paused.
            if (!mVideoView.isPaused()) {
                mVideoView.start();
            }
        }
        super.onResume();
    }

    protected void onRestart()
    {
        Log.d(TAG, "NEVideoPlayerActivity onRestart");
        super.onRestart();
    }

}
