/*
 * Runs the launch screen: it records device details, shows a cached ad image, refreshes ad data in
 * the background, starts auto-login, and after a fixed delay routes to home or login. Ad data and
 * the downloaded image live under a splash folder in private files. The stored data file tells the
 * next launch which image to show, and each image is named with FileUtil.getMd5Name of its URL.
 * Auto-login runs in parallel with the timer and only sets mIsAccountOrPasswordError.
 * gotoNextActivity reads that flag when the timer fires, after any unfinished login has been
 * cancelled.
 */
package com.netease.camera.splash.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.http.volley.HttpHeaders;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.FileUtil;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.InstallUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.datainfo.LoginData;
import com.netease.camera.loginRegister.manager.AuthSessionManager;
import com.netease.camera.splash.action.SplashAction;
import com.netease.camera.splash.datainfo.SplashImageData;
import com.netease.htlog.HTLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 工程启动页
 */
public class SplashActivity extends BaseActivity {

    private static final String IMAGES_DIR = "images";
    private static final String SPLASH_DIR = "splash";
    /**
     * Serialized SplashImageData from the last server response whose first ad URL differed from
     * the cached one.
     */
    private static final String IMAGE_DATA_INFO_FIR = "imageData.out";

    /**
     * Milliseconds before the delayed runnable calls gotoNextActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private ImageView mSplashAdImageView;
    private Handler mMainHandler = new Handler();
    private RelativeLayout mSplashLogoBackgroundLayout;

    /**
     * Set by autoLogin when no stored account matches the open id, or when the server rejects the
     * credentials. It is read only in gotoNextActivity.
     */
    private boolean mIsAccountOrPasswordError;
    private SplashAction mSplashAction;
    private File mImagesFileDir;
    private File mImageDataInfoFile;
    /**
     * Loaded in showCacheImg. loadSurfaceImg compares its first ad URL with the fresh one to
     * decide whether to rewrite the data file and re-download.
     */
    private SplashImageData mDiskCachedImageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //已有任务被带到前台时直接结束启动页
        boolean isLaunched = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // The flag means an existing task was brought forward, so the splash closes at once with
        // no tracking, timer or login.
        if (isLaunched) {
            finish();
            return;
        }
        // Tracking data includes screen size formatted as "width * height", for example "1080 *
        // 1920", along with the version name from InstallUtil.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ifOwner", TrackInfo.getIfOwner());
        parameters.put("modelVersion", Build.MODEL);
        parameters.put("systemVersion", Build.VERSION.RELEASE);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        parameters.put("mobilePhoneResolution", width + " * " + height);
        String versionCode = InstallUtil.getVersionName(CamApplication.Instance());
        parameters.put("firmwareVersion", versionCode);
        trackEventWithOpenIDAndTime("info", "specialRequirements", parameters);

        setContentView(R.layout.activity_splash);
        //预先从服务器刷新数据
        SquareLinkManager.getInstance().refreshDataFromServer();
        mSplashAdImageView = (ImageView) this.findViewById(R.id.spalsh_ad_imageview);
        mSplashLogoBackgroundLayout = (RelativeLayout) this.findViewById(R.id.splash_logo_background_layout);
        //按屏幕高度缩放logo背景布局的高度。
        float f = DeviceUtil.getScreenHeightDp(this) / 640.f;
        // Scales against a 640dp reference height. For example, a 720dp-tall screen gives f =
        // 1.125, so a 200px height becomes 225px; the compound assignment truncates back to int.
        ViewGroup.LayoutParams layoutParams = mSplashLogoBackgroundLayout.getLayoutParams();
        layoutParams.height *= f;
        mSplashLogoBackgroundLayout.setLayoutParams(layoutParams);

        // Creates files/splash on first run. The images subfolder is created only when a
        // downloaded image is saved.
        File splashRootFileDir = new File(this.getFilesDir(), SPLASH_DIR);
        if (!splashRootFileDir.exists()) {
            splashRootFileDir.mkdirs();
        }
        mImagesFileDir = new File(splashRootFileDir, IMAGES_DIR);
        mImageDataInfoFile = new File(splashRootFileDir, IMAGE_DATA_INFO_FIR);
        mIsAccountOrPasswordError = false;
        // Cancelling auto-login first means gotoNextActivity only sees a failure that has already
        // arrived. An unfinished login counts as not rejected.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AuthSessionManager.getInstance().cancel();//跳转主界面前取消自动登录
                gotoNextActivity();
                HTLog.tag("splashActivity").d("gotoNext runnable");
            }
        }, SPLASH_DISPLAY_LENGTH);
        // The cached image is shown synchronously. The network refresh only updates disk, so a new
        // ad appears on the next launch.
        showCacheImg();
        loadSurfaceImg();
        autoLogin();
    }

    /**
     * 启动页不在栈顶时，清除Handler中待执行的Runnable
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is removed only when ActivityManager reports a different top activity;
        // otherwise it stays queued.
        if (!(ActivityManager.getInstance().getTopActivity() instanceof SplashActivity)) {
            //清空之前的消息队列
            HTLog.tag("splashActivity").d("onStop runnable");
            mMainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels auto-login and the timer, and clears the action's listener so a late image-data
        // response reaches nothing.
        AuthSessionManager.getInstance().cancel();//取消自动登录
        //清空之前的消息队列
        mMainHandler.removeCallbacksAndMessages(null);
        if (mSplashAction!=null) {
            mSplashAction.addRequestImgDataListener(null);
            mSplashAction=null;
        }
    }

    private void showCacheImg() {
        // Only the first ad is used, and only if its image file already exists. Otherwise the
        // image view keeps what the layout sets.
        mDiskCachedImageData = (SplashImageData) FileUtil.readDataInfo(mImageDataInfoFile);
        if (mDiskCachedImageData != null && mDiskCachedImageData.getStartUpAds() != null &&
                mDiskCachedImageData.getStartUpAds().size() > 0) {
            String url = mDiskCachedImageData.getStartUpAds().get(0).getPicUrl();
            if (url != null && FileUtil.isFileExist(mImagesFileDir, getNameByUrl(url))) {
                Bitmap imgBitmap = ImageUtil.getBitmapFromSd(new File(mImagesFileDir, getNameByUrl(url)));
                if (imgBitmap != null) {
                    mSplashAdImageView.setImageBitmap(imgBitmap);
                }
            }
        }
    }

    /**
     * 请求网址获取图片
     */
    private void loadSurfaceImg() {
        if (mSplashAction==null) {
            mSplashAction=new SplashAction(this);
        }
        mSplashAction.addRequestImgDataListener(new CommonResponseListener<SplashImageData>() {
            @Override
            public void onSuccessListener(SplashImageData splashImageData) {
                if (splashImageData.getStartUpAds() != null && splashImageData.getStartUpAds().size() > 0) {
                    String cacheUrl = null;
                    if (mDiskCachedImageData != null) {
                        cacheUrl = mDiskCachedImageData.getStartUpAds().get(0).getPicUrl();
                    }
                    String url = splashImageData.getStartUpAds().get(0).getPicUrl();
                    // Same URL: the data file stays and the image is fetched only if missing. New
                    // URL or no cache: the data file is rewritten and the image downloaded; saving
                    // it later deletes the old image.
                    if (cacheUrl != null && url.equals(cacheUrl)) {
                        //URL没有改变，只在图片文件不存在时重新下载。
                        if (!FileUtil.isFileExist(mImagesFileDir, getNameByUrl(url))) {
                            //之前的文件不存在，重新请求网络
                            downloadImgWithGlide(url);
                        }
                    } else {
                        //获取到的url已经改变，保存新的image data文件并下载图片。
                        FileUtil.writeDataInfo(mImageDataInfoFile, splashImageData);
                        downloadImgWithGlide(url);
                    }
                } else {
                    // A response with no ads deletes the image files but keeps imageData.out. The
                    // next launch then finds the old URL with no file and shows nothing.
                    if (splashImageData == null || splashImageData.getStartUpAds() == null || splashImageData.getStartUpAds().size() == 0) {
                        FileUtil.removeAllFiles(mImagesFileDir);
                    }
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // A failure only shows a toast and logs; cached data and images are left
                // unchanged.
                String msg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(SplashActivity.this, msg);
                HTLog.tag("splash");
                HTLog.i("load image url data error");
            }
        });
        mSplashAction.requestImageData();
    }

    /**
     * 自动登录。
     */
    private void autoLogin() {
        // No open id means nothing to log in. An open id with no stored account is treated the
        // same as rejected credentials.
        String openId = GlobalSessionManager.getInstance().getOpenId();
        if (openId != null) {
            UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance().findByOpenId(openId);
            if (null == userInfo) {
                mIsAccountOrPasswordError = true;
            } else {
                // Success needs no action here, because routing treats the session as valid unless
                // the flag is set.
                AuthSessionManager.getInstance().authFlow(userInfo.getAccountName(), userInfo.getAreaCode(), userInfo.getMD5Password(), true,true, new CommonResponseListener<LoginData>() {
                    @Override
                    public void onSuccessListener(LoginData loginData) {
                        //auto login
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        if (error instanceof HttpDataError) {
                            HttpDataError herror = (HttpDataError) error;
                            // Any other error, such as a network failure, leaves the flag false,
                            // so the user still goes to home.
                            if (herror.getErrorCode() == 1220005 || herror.getErrorCode() == 1220003) {
                                //1220005, 账号或者密码错误。
                                //1220003，用户已经被删除或者不存在。
                                mIsAccountOrPasswordError = true;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 跳转到下一个界面。
     */
    private void gotoNextActivity() {
        String openId = GlobalSessionManager.getInstance().getOpenId();
        String cookie = RegisterLoginPrefeHelper.getLastLoginCookie(SplashActivity.this);
        // Three outcomes: with an open id and no rejection, the stored user key and cookie are set
        // and home opens on index 0 with tracking. With no open id, home opens on index 2. With a
        // rejection, the user is logged out and the login screen opens. The branches cover every
        // case, so finish follows exactly one launch.
        if (openId != null && !mIsAccountOrPasswordError) {
            //已经登陆
            HttpHeaders.putUserKey(openId);
            if (cookie != null) {
                HttpHeaders.putCookie(cookie);
            }
            TabHomeActivity.launchHomeActivity(this, 0);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("ifOwner", TrackInfo.getIfOwner());
            trackEventWithOpenIDAndTime("enterHome", "enter", parameters);

        } else if (openId == null) {
            //没有登录过
            TabHomeActivity.launchHomeActivity(this, 2);
        } else if (mIsAccountOrPasswordError) {
            //账号密码错误
            GlobalSessionManager.getInstance().loginOut();
            LoginBaseActivity.startLoginActivity(this, false, true, this);
        }
        finish();
    }

    private void downloadImgWithGlide(final String url){
        // Glide's blocking get() runs on the AsyncTask's background thread, since it cannot be
        // called on the main thread. Either exception leaves bitmap null, and nothing is saved.
        AsyncTask<Void,Void,Void> mAsyncTask=new AsyncTask<Void, Void, Void>() {
            Bitmap bitmap=null;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    bitmap= Glide.with(SplashActivity.this).load(url).asBitmap().into(-1,-1).get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (bitmap!=null){
                    // Disk writes run on a new thread because onPostExecute is on the main thread.
                    // The image is saved under its URL-derived name, and every other file in the
                    // folder is then deleted, so only the newest ad image remains.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mImagesFileDir.exists()) {
                                mImagesFileDir.mkdirs();
                            }
                            File surfaceImgFile = new File(mImagesFileDir, getNameByUrl(url));
                            ImageUtil.saveBitmap(surfaceImgFile, bitmap);
                            removeFileExcept(mImagesFileDir, surfaceImgFile);
                        }
                    }).start();
                }
            }
        };
        mAsyncTask.execute();
    }
    /**
     * 删除该目录下除file以外的所有文件
     */
    private void removeFileExcept(File dir, File file) {
        if (dir.exists() && dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                // File.equals compares paths, so the kept file must be built from the same
                // directory and name as the saved one.
                if (!f.equals(file)) {
                    f.delete();
                }
            }
        }
    }

    private String getNameByUrl(String url) {
        String name = FileUtil.getMd5Name(url);
        // A null name from getMd5Name falls back to one fixed file name, so every such URL shares
        // that file.
        return name == null ? "splashImage.png" : name;
    }
}
