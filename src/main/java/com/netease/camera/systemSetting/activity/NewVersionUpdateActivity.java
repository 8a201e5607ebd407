/*
 * Fetches the latest version details from the server, shows them, then downloads and installs the
 * APK. requestVersionData fills the page and the download URL on success, or shows a retry tip on
 * failure. Tapping the progress bar then starts or cancels a task in the static DownloadSession,
 * which every instance of this page shares, so a running download outlives the page.
 * ApkDownloadListener sends progress through progressHandler to the bar. On finish, or on an
 * already-downloaded error, it calls installApk, which empties the queue and opens the system
 * package installer.
 */
package com.netease.camera.systemSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.http.download1.DownloadListener;
import com.netease.camera.global.http.download1.DownloadSession;
import com.netease.camera.global.http.download1.DownloadTask;
import com.netease.camera.global.http.download1.error.AlreadyDownloadError;
import com.netease.camera.global.http.download1.error.DownloadError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.InstallUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.systemSetting.action.CheckNewVersionAction;
import com.netease.camera.systemSetting.datainfo.NewVersionData;
import com.netease.camera.systemSetting.dialog.ConnectionFailDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * 版本更新页面
 */
public class NewVersionUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens this page from any Context. onCreate sends the version request as soon as the views
     * are built.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,NewVersionUpdateActivity.class);
        context.startActivity(intent);
    }

    private NewVersionData versionData;

    private CheckNewVersionAction checkVersionAction;

    // 页面UI
    private TextView versionCodeTextView;
    private TextView versionTimeTextView;
    private ProgressBar progressBar;
    private TextView updateButtonText;
    private TextView featuresTextView;
    private ViewGroup updateRootLayout;

    /**
     * -1 marks that no progress has arrived yet. The first message replaces it with about one
     * hundredth of the total length.
     */
    private float progressScale = -1; // 进度比例
    private int currentProgress; // 当前进度值
    private int maxProgress; // 总进度值
    /**
     * Used only until the version response replaces it with the server's download URL.
     */
    private String downloadUrl = "http://gdown.baidu.com/data/wisegame/f98d235e39e29031/baiduxinwen.apk";

    /**
     * Static so queued tasks survive this activity closing and reopening. A later instance
     * reattaches its own listener to the head task.
     */
    private static DownloadSession downloadSession = new DownloadSession();

    private final String downloadDir = "downloadApk/";
    /**
     * Built during activity construction, so messages are handled on the main thread where the
     * progress bar may be touched, whatever thread the download callbacks use.
     */
    private final Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    if(progressBar!=null){
                        long downloadProgress = msg.getData().getLong("downloadedLength");
                        long totalProgress = msg.getData().getLong("totalLength");

                        // 首次收到进度时计算进度比例和总进度值
                        if(progressScale==-1){
                            // Example: a total of 5,000,000 bytes gives scale 50000 and max 100,
                            // so 2,500,000 downloaded shows 50. A total of 250 gives scale 2 (2.5
                            // truncated) and max 125. Scale and max are set from the first message
                            // only and are then kept for this activity's life.
                            progressScale = (int)(totalProgress/100f);
                            if(totalProgress>100L){
                                maxProgress = (int)(totalProgress/progressScale);
                            } else {
                                maxProgress = (int)totalProgress;
                            }
                            progressBar.setMax(maxProgress);
                        }
                        // Totals of 100 or less are shown unscaled, one unit per byte. For
                        // example, 40 of 80 bytes sets progress 40 of max 80.
                        if(totalProgress>100L){
                            currentProgress = (int)(downloadProgress/progressScale);
                        } else{
                            currentProgress = (int)downloadProgress;
                        }

                        progressBar.setProgress(currentProgress);
                        // Once downloaded reaches total, the label returns to update-now; before
                        // that it shows cancel.
                        if(downloadProgress>=totalProgress){
                            // 下载完毕
                            setUpdateButtonState(false);
                        } else {
                            setUpdateButtonState(true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_newversion_update);
        setToolbarTitle(R.string.personalcenter_newversion);

        initViews();
    }

    private void initViews(){
        checkVersionAction = new CheckNewVersionAction();

        versionCodeTextView = (TextView) findViewById(R.id.new_version_code);
        versionTimeTextView = (TextView) findViewById(R.id.new_version_time);
        progressBar = (ProgressBar) findViewById(R.id.new_version_downloading_pb);
        updateButtonText = (TextView) findViewById(R.id.update_or_cancel_tv);
        featuresTextView = (TextView) findViewById(R.id.new_version_features_tv);
        updateRootLayout = (ViewGroup) findViewById(R.id.new_version_update_root_ll);

        progressBar.setOnClickListener(this);

        requestVersionData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 请求版本更新数据
     */
    private void requestVersionData(){
        // Sends the user name, area code and installed version code as a string. The loading
        // dialog shown after this call is dismissed by either callback.
        checkVersionAction.requestNewVersionData(GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(),
                String.valueOf(InstallUtil.getVersionCode(NewVersionUpdateActivity.this)),
                new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                NewVersionData data = (NewVersionData) object;
                handleVersionData(data);
            }

            public void handleVersionData(NewVersionData data) {
                // Read before the null check below so that a missing response or result gives null
                // instead of throwing.
                String versionName = data == null || data.getResult() == null ? null : data.getResult().getVERSION();
                versionData = data;
                // A missing response or result counts as a load failure, and the retry tip sends
                // the same request again.
                if(versionData==null || versionData.getResult()==null){
                    dismissLoadingDialog();
                    showTip();
                    setTipOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestVersionData();
                        }
                    });
                    setTipMessage("数据加载失败\n点击重新获取数据");

                } else {

                    showContent();
                    updateRootLayout.setVisibility(View.VISIBLE);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Formatted in the device's default time zone.
                    String timeText = simpleDateFormat.format(versionData.getResult().getUPDATE_TIME());
                    downloadUrl = versionData.getResult().getDOWNLOAD_URL();

                    versionCodeTextView.setText("V" + versionData.getResult().getVERSION());
                    versionTimeTextView.setText(timeText);
                    // Each CR becomes CR LF, then any CR LF LF folds back to CR LF. For example,
                    // "a\r\nb" first becomes "a\r\n\nb" and then "a\r\nb" again, while a lone
                    // "a\rb" ends as "a\r\nb".
                    String formatedText = versionData.getResult().getCONTENT().replaceAll("\\r", "\\\r\\\n");
                    formatedText = formatedText.replaceAll("\\r\\n\\n", "\\\r\\\n");
                    featuresTextView.setText(formatedText);
                    setUpdateButtonState(false);

                    // isNewerVersion returns true, so this branch is the one taken. A task left in
                    // the shared session by an earlier visit gets a fresh listener bound to this
                    // page, and the label switches to cancel.
                    boolean isNewerVersion = isNewerVersion(InstallUtil.getVersionName(NewVersionUpdateActivity.this), versionName);
                    if(isNewerVersion){
                        Queue<DownloadTask> queue = downloadSession.getDownloadQueue();
                        if(queue.size()!=0){
                            queue.peek().setListener(new ApkDownloadListener());
                            setUpdateButtonState(true);
                        }
                    } else {
                            Queue<DownloadTask> queue = downloadSession.getDownloadQueue();
                            // 取消下载队列中的任务
                            while(queue.size()>0){
                                try {
                                    downloadSession.getDownloadQueue().peek().cancel();
                                } catch (DownloadError e) {
                                    e.printStackTrace();
                                }
                            }

                        showTip();
                        setTipMessage("无版本更新信息");
                    }

                    Log.d("TAG", versionName);
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                Log.e("TAG", error.toString());
                dismissLoadingDialog();
                showTip();
                setTipOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestVersionData();
                    }
                });
                setTipMessage("数据加载失败\n点击重新获取数据");
            }
        });
        // Shown after the request is queued. Both callbacks, including the empty-data path,
        // dismiss it.
        showLoadingDialog();
    }

    /**
     * 版本比较，目前始终返回true
     */
    private boolean isNewerVersion(String localVersion, String versionNameString){
        return true;
    }

    private void setUpdateButtonState(boolean state){
        if(state){
            // 正在更新，按钮显示取消更新
            updateButtonText.setText(getResources().getString(R.string.new_version_updates_cancel));
        } else {
            // 按钮显示立即更新
            updateButtonText.setText(getResources().getString(R.string.new_version_updates_update_now));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.new_version_downloading_pb:
                // The click-update event with the ifOwner flag is recorded first, so a tap is
                // tracked even when no URL is set.
                Map<String,String> map = new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickUpdate", "Personal", map);

                if(!TextUtils.isEmpty(downloadUrl)){
                    if(!downloadUrl.startsWith("http")){
                        downloadUrl = "http://" + downloadUrl;
                    }
                    // The APK is fetched by the download session (progress on this bar, then the
                    // installer); a tap while it runs cancels it.
                    Queue<DownloadTask> queue = downloadSession.getDownloadQueue();
                    if (queue.size() == 0) {
                        ApkDownloadListener listener = new ApkDownloadListener();
                        // The listener is created after the URL is final, because it computes its
                        // file path from downloadUrl when constructed.
                        DownloadTask task = new DownloadTask(downloadSession, downloadUrl, listener.filePath);
                        task.setListener(listener);
                        task.start();
                        setUpdateButtonState(true);
                    } else {
                        try {
                            queue.peek().cancel();
                        } catch (DownloadError e) {
                            e.printStackTrace();
                        }
                        setUpdateButtonState(false);
                    }
                }
                break;
        }
    }

    class ApkDownloadListener implements DownloadListener{

        /**
         * These fields are evaluated once per listener from the current downloadUrl. A URL ending
         * "/files/app.apk" gives a path of external storage root + "download/app.apk".
         */
        String storageRoot  = Environment.getExternalStorageDirectory() + "/";
        String downloadDirectory = storageRoot + "download";
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/')+1);
        final String filePath = downloadDirectory + "/" + fileName;

        @Override
        public void onDownloadReady(DownloadTask task) {

        }

        @Override
        public void OnDownloadStarted(DownloadTask task) {

        }

        @Override
        public void onDownloadProgress(DownloadTask task, int speed, long downloadedLength, long totalLength) {
            // Each progress callback becomes a what == 1 message carrying both lengths in a
            // Bundle, so the bar is updated on the handler's thread.
            Message msg = progressHandler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("totalLength", totalLength);
            bundle.putLong("downloadedLength", downloadedLength);
            msg.setData(bundle);
            progressHandler.sendMessage(msg);
        }

        @Override
        public void OnDownloadFinished(DownloadTask task) {
            // Installs from the path the task reports, not from this listener's own filePath.
            installApk(task.getFilePath());
        }

        @Override
        public void OnDownloadFailed(DownloadTask task, DownloadError error) {
            // A file that was already downloaded is installed directly, the same as if the
            // download had just finished.
            if(error instanceof AlreadyDownloadError){
                installApk(task.getFilePath());
            } else {
                ConnectionFailDialog dialog = new ConnectionFailDialog();
                // The dialog is shown only while the activity is alive; otherwise a short toast
                // reports the network error.
                if(!isDestroyed()){
                    dialog.showDialog(NewVersionUpdateActivity.this, "ConnectionFailDialog");
                } else {
                    ToastUtil.showShortToast(NewVersionUpdateActivity.this,getResources().getString(R.string.new_version_updates_network_error));
                }
                setUpdateButtonState(false);
            }
        }
    }

    private void installApk(String filePath){
        // Resets the label first, then cancels every queued task so the shared session is empty
        // for the next attempt.
        setUpdateButtonState(false);

        Queue<DownloadTask> queue = downloadSession.getDownloadQueue();
        // 取消下载队列中的任务
        while(queue.size()>0){
            try {
                downloadSession.getDownloadQueue().peek().cancel();
            } catch (DownloadError e) {
                e.printStackTrace();
            }
        }

        //安装apk
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtil.showShortToast(NewVersionUpdateActivity.this, getResources().getString(R.string.new_version_updates_apk_not_found));
        } else{
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(installIntent);
        }
    }
}
