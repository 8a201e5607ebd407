/*
 * Shows the live view of one public camera, identified by the deviceId intent extra, with a pager
 * of detail, comment and recommend pages under the player. Each doRefresh fetches the camera
 * detail and copies owner, verification and focus state into fields. updateState then turns those
 * fields into enabled controls, the verify banner and any action that was waiting for login, while
 * checkIsNeedVerify combines the same fields to lock the comment tab. The activity also hosts a
 * comment input overlay shared with PublicCamCommentFragment: it switches between the soft
 * keyboard and an emoji panel and sends text or a video screenshot through that fragment.
 * doReLayout starts the detail refresh and the ad load, which picks one ad by weighted random
 * choice and counts it down on a Timer whose ticks reach the UI through mADHandler.
 */
package com.netease.camera.cameraRelated.publicCamera.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.ShareConstantUtil;
import com.netease.camera.ThirdPartyShare.ShareDialog;
import com.netease.camera.ThirdPartyShare.ShareManager;
import com.netease.camera.cameraRelated.baseCamera.activity.BaseCameraActivity;
import com.netease.camera.cameraRelated.event.CamMarkStateChangeEvent;
import com.netease.camera.cameraRelated.publicCamera.action.PublicCamAction;
import com.netease.camera.cameraRelated.publicCamera.action.ReportAction;
import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.LiveAdsData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicPlayData;
import com.netease.camera.cameraRelated.publicCamera.dialog.VerifyDialog;
import com.netease.camera.cameraRelated.publicCamera.event.PubCamShowYellowToastEvent;
import com.netease.camera.cameraRelated.publicCamera.fragment.CommentPicturePageFragment;
import com.netease.camera.cameraRelated.publicCamera.fragment.PublicCamCommentFragment;
import com.netease.camera.cameraRelated.publicCamera.fragment.PublicCamDetailFragment;
import com.netease.camera.cameraRelated.publicCamera.fragment.PublicCamRecommendFragment;
import com.netease.camera.cameraRelated.publicCamera.manager.AdsInfoManager;
import com.netease.camera.cameraRelated.publicCamera.tools.MyInputFilter;
import com.netease.camera.cameraRelated.publicCamera.view.FeedContextMenu;
import com.netease.camera.cameraRelated.publicCamera.view.FeedContextMenuManager;
import com.netease.camera.cameraRelated.publicCamera.view.PublicViewPager;
import com.netease.camera.deviceSetting.activity.ReportShowActivity;
import com.netease.camera.emojicon.EmojiconEditText;
import com.netease.camera.emojicon.EmojiconGridFragment;
import com.netease.camera.emojicon.QingguoEmojiconsKeyboardFragment;
import com.netease.camera.emojicon.emoji.Emojicon;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.Encrypt.MD5;
import com.netease.camera.global.util.FastBlurUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.LoginActivityCloseButtonPressedEvent;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.loginRegister.view.SoftKeyboardRelativeLayout;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself receives taps from the comment bar buttons, the feed context menu and the
 * emoji keyboard fragment, so those callbacks all land in the methods near the end of this class.
 */
public class PublicCameraActivity extends BaseCameraActivity implements View.OnClickListener, FeedContextMenu.OnFeedContextMenuItemClickListener, EmojiconGridFragment.OnEmojiconClickListener, EmojiconGridFragment.OnEmojiconBackspaceListener, QingguoEmojiconsKeyboardFragment.OnSendButtonListener {

    private TabLayout mPublicCamTabLayout;
    private PublicViewPager mPublicCamViewPager;
    /**
     * Made visible by updateState when the camera is deleted or private; its empty click listener
     * swallows taps so the tabs underneath cannot be switched.
     */
    private View mPublicCamTabLayoutCoverView;
    private RelativeLayout mPublicCamTopControlLayout;
    private ImageView mPublicCamBackImageView;
    private ImageView mPublicCamMenuImageView;
    /**
     * Tapping it opens the goods page through onBuyOliveCamClicked.
     */
    private RelativeLayout mPublicAdLayout;
    private LinearLayout mPublicMarkLayout;
    private ImageView mPublicMarkImageView;
    private TextView mPublicMarkTextView;
    private LinearLayout mPublicShareLayout;

    private SoftKeyboardRelativeLayout mSoftKeyboardRelativeLayout;
    private LinearLayout mAdCloseLayout;
    private LinearLayout mAdJumpLayout;
    /**
     * Ad overlay above the player; doReLayout sizes it to the player width and doOrientationChange
     * resizes it to the full screen in landscape.
     */
    private RelativeLayout mAdsLayout;
    /**
     * Shows the seconds left in adDuration, refreshed on every UPDATECOUNT message.
     */
    private TextView mAdCountTextView;
    private ImageView mAdsImageView;

    //评论输入框栏
    private ViewGroup mCommentInputPanIncludeFrameLayout;//评论前的输入遮罩
    private ViewGroup mCommentInputPanViewGroup;//评论前的输入区域
    /**
     * Public so other classes can reach the draft; its text is copied into the comment fragment's
     * own edit text whenever the keyboard hides or the overlay is dismissed.
     */
    public EmojiconEditText mCommentInputEditText;
    private Button mKeyboardButton;
    private Button mEmojiPadButton;
    private Button mScreenShotButton;
    /**
     * Holds the emoji keyboard fragment; setEmojiKeyboardVisibility toggles it together with the
     * keyboard and emoji buttons.
     */
    private ViewGroup mEmojiKeyboardFragmentFrameLayout;
    private ViewGroup mCommonTabPartLinearLayout;

    //提示
    private ViewGroup mYellowToastTipViewGroup;
    private TextView mYellowToastTipTextView;
    /**
     * Transparent area of the overlay; any touch on it closes both keyboards and hides the
     * overlay.
     */
    private View mCommentInputPanTransparentView;

    private ReportAction mReportAction;
    /**
     * Replaced on each successful detail refresh and null before the first one;
     * realGetVideoScreenShot returns no file while it is null.
     */
    public CameraDetailData mCameraDetailData;

    private String mCamDetail;
    /**
     * True when the detail reports needVerify as 1; one of the four inputs of checkIsNeedVerify,
     * and it also makes sharing use the default image.
     */
    private boolean mNeedVerify;
    private boolean mIsOwner;
    /**
     * Drives the verify banner text: 0 and 1 pick different strings, and 2 makes checkIsNeedVerify
     * false; doMark sets it to 1 after an unmark succeeds.
     */
    private int mVerifyStatus;
    /**
     * Boolean copy of the focus status taken only at refresh time, unlike focusStatus, which
     * doMark also toggles.
     */
    private boolean mfocusStatus;
    /**
     * Action to replay after login (TYPE_VERIFY, TYPE_MARK or TYPE_REPORT), with -1 meaning none;
     * it starts at 0, which matches no case in updateState.
     */
    private int mPublicLoginType;
    private Button mNeedVerifyButton;

    private PublicCamAction mPublicCamAction;
    /**
     * Static, so every instance of this activity notifies the same registered listeners after each
     * detail request succeeds or fails.
     */
    public static ArrayList<OnCameraDetailDataBack> mListeners = new ArrayList<OnCameraDetailDataBack>();

    private LinearLayout mNeedVerifyLayout;

    private TextView mNeedVerifyTextView;

    private ImageButton mOfflineImageButton;
    private TextView mOfflineTextView;
    private String mQrcodeUrl;
    private String cameraOwnerId;
    private ClipboardManager myClipboard;
    /**
     * Last player state passed to doIjkChange; the screenshot timer enables the buttons only while
     * it equals TYPE_RENDERINGSTART.
     */
    private int currentPlayerState;
    /**
     * Its pending callbacks are cleared when a detail request finishes, on success and on failure
     * alike.
     */
    Handler showLoadinghandler = new Handler();

    public String getCameraOwnerId() {
        return cameraOwnerId;
    }

    /**
     * Opens this activity only for a non-empty, all-digit device id; for example "10086" launches
     * it, while "", null or "cam1" just shows a short toast.
     */
    public static void launchPersonalCamera(Context activity, String mDeviceId, String mCamName) {
        if (mDeviceId != null && !mDeviceId.equals("") && mDeviceId.matches("[0-9]+")) {
            Intent mIntent = new Intent(activity, PublicCameraActivity.class);
            mIntent.putExtra("deviceId", mDeviceId);
            mIntent.putExtra("camName", mCamName);
            activity.startActivity(mIntent);
        } else {
            ToastUtil.showShortToast(activity, "参数错误");
        }
    }


    /**
     * Event handler for yellow tips: when the activity's input overlay is visible the tip goes to
     * the activity's own bar, otherwise to the comment fragment's, falling back to the activity if
     * that call throws.
     */
    public void onEvent(PubCamShowYellowToastEvent ev) {
        if (isActivityKeyboardVisible()) {
            showYellowToast(ev.getMsg());
        } else {
            try {
                publicCamCommentFragment.showYellowToast(ev.getMsg());
            } catch (Exception e) {
                e.printStackTrace();
                showYellowToast(ev.getMsg());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras and both actions are set before initView and initLisitener because the
        // listeners wired there read mDeviceId and call mPublicCamAction.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publiccamera);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mDeviceId = getIntent().getStringExtra("deviceId");
        mCamName = getIntent().getStringExtra("camName");
        mPublicCamAction = new PublicCamAction(this);
        mReportAction = new ReportAction();
        initView();
        initLisitener();
    }

    /**
     * Locks or unlocks the comment page: it starts or stops the fragment's auto refresh, blocks
     * pager swiping and makes the comment tab swallow touches. doRefresh passes the negation of
     * checkIsNeedVerify after a success and false after a failure.
     */
    private void setCommentTabEnabled(final boolean enabled) {

        // 中断评论页面onResume动作
        try {
            if (enabled) {
                publicCamCommentFragment.startAutoRefreshComment();
            } else {
                publicCamCommentFragment.stopAutoRefreshComment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 中断评论页面滚动动作
        isCommentTabEnabled = enabled;

        // setNoScroll(true) stops swiping onto the comment page while the tab itself is blocked
        // below.
        if (mPublicCamViewPager != null) {
            mPublicCamViewPager.setNoScroll(!enabled);
        }

        // Child 0 of the TabLayout is the tab strip and child 1 of that strip is the comment tab,
        // matching fragments[1] in initLisitener; returning true from onTouch consumes every touch
        // while disabled.
        if (mPublicCamTabLayout != null) {
            ((LinearLayout) mPublicCamTabLayout.getChildAt(0)).getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (enabled) {
                        return false;
                    } else {
                        return true;
                    }
                }
            });
        }
    }


    /**
     * Mirror of the last value passed to setCommentTabEnabled.
     */
    private boolean isCommentTabEnabled = true;

    @Override
    public void onChange(String selfChange) {
        super.onChange(selfChange);
    }


    /**
     * A fresh Timer and task are built in each onResume and cancelled in onPause.
     */
    Timer checkScreenShotButtonTimer = null;
    TimerTask checkScreenShotButtonTimerTask = null;

    @Override
    protected void onResume() {
        super.onResume();
        checkScreenShotButtonTimer = new Timer();
        // Polls the player every 2000 ms from the start and enables both screenshot buttons, the
        // activity's and the comment fragment's, only while playing in the foreground after
        // rendering has started. Because it runs on the timer thread, the button changes are
        // posted with runOnUiThread.
        checkScreenShotButtonTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mHLSRealTimeView.isPlaying() && !isInBack && currentPlayerState == TYPE_RENDERINGSTART) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("play", "checkScreenShotButtonTimer  enable true");
                                mScreenShotButton.setEnabled(true);
                                publicCamCommentFragment.mScreenShotButton.setEnabled(true);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mScreenShotButton.setEnabled(false);
                                publicCamCommentFragment.mScreenShotButton.setEnabled(false);
                                Log.d("play", "checkScreenShotButtonTimer  enable false");
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        };
        checkScreenShotButtonTimer.schedule(checkScreenShotButtonTimerTask, 0, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending play request is cancelled so its response cannot start playback while the
        // activity is paused.
        mPublicCamAction.cancelPlayRequest();
        checkScreenShotButtonTimerTask.cancel();
        checkScreenShotButtonTimer.cancel();
        // A cancelled java.util.Timer cannot schedule again, so the field is dropped and onResume
        // creates a new one.
        checkScreenShotButtonTimer.purge();
        checkScreenShotButtonTimer = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReportAction != null) {
            mReportAction.cancelAllRequest();
            mReportAction = null;
        }

        if (mPublicCamAction != null) {
            mPublicCamAction.cancelRequest();
            mPublicCamAction = null;
        }

        // Removes the keyboard listener added in initView so the layout no longer calls back into
        // a destroyed activity.
        mSoftKeyboardRelativeLayout.removeKeyboardStateChangedListener(mSoftKeyboardListener);

        ShareConstantUtil.clear();
        // Stops the ad countdown thread started in chooseAd.
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
        // Drops queued UPDATECOUNT and CLOSEAD messages so they cannot touch views after destroy.
        mADHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Passed to requestAccessWriteExternalStorage when the permission still has to be asked for.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;//常量对于每个基本请求代码值必须是独特的。见public abstract void android.support.v4.app.ActivityCompat.requestPermissions (Activity activity, String[] permissions, int requestCode)

    /**
     * Returns a saved snapshot only when the player is playing in the foreground, external storage
     * is mounted and write permission is already granted; otherwise it returns null. A denied
     * permission shows a dialog, and an unrequested one starts the request, so the user has to tap
     * the screenshot button again after granting.
     */
    public File getVideoScreenShot() {
        File f = null;
        if (mHLSRealTimeView != null && mHLSRealTimeView.isPlaying() && !isInBack) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtil.showShortToast(this, getResources().getString(R.string.no_sd_card));
            } else {
                switch (PermissionUtil.getWriteExternalStoragePermissionStatus()) {
                    case -1:
                        //权限被拒绝
                        final NormalAlertDialog dialog = new NormalAlertDialog();
                        dialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_write_external_storage_authority, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                            @Override
                            public void onNormalAlertComplete() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show(this, "WriteExternalStoragePermissionRequest");
                        break;
                    case 0:
                        //需要申请权限
                        PermissionUtil.requestAccessWriteExternalStorage(this, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                        break;
                    case 1:
                        //已获得权限
                        f = realGetVideoScreenShot();
                        break;
                }
            }
        }
        return f;
    }

    /**
     * Writes the current video frame as a JPEG at quality 100 into the external cache directory
     * and returns the file, or null when camera details are missing or capture and writing fail.
     */
    private File realGetVideoScreenShot() {
        File f = null;
        String fileCacheRoot = getExternalCacheDir().getAbsolutePath();
        if (mCameraDetailData != null) {
            // Joins device id, owner id, the session's YiXin id and the current milliseconds, so
            // two shots of the same camera get different names.
            String fileNameOrigin = mCameraDetailData.getResult().getCameraDetail().getDeviceId() + "_" + mCameraDetailData.getResult().getCameraDetail().getOwnerId() + "_" + GlobalSessionManager.getInstance().getYiXinId() + "_" + System.currentTimeMillis();
            String fileName = null;
            try {
                // The name is hashed with MD5; if the algorithm is unavailable the raw joined
                // string is used as the file name instead.
                fileName = MD5.getMD5(fileNameOrigin);
                f = new File(fileCacheRoot, fileName + ".jpg");
            } catch (NoSuchAlgorithmException e) {
                f = new File(fileCacheRoot, fileNameOrigin + ".jpg");
            }
            Bitmap b = null;
            BufferedOutputStream bos = null;
            try {
                b = mHLSRealTimeView.getSnapShot();
                bos = new BufferedOutputStream(new FileOutputStream(f));
                // A null snapshot makes this throw; the catch below then returns null, so the
                // caller sends nothing.
                b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                f = null;
            } finally {
                //IO流一定要在finally中去释放
                try {
                    if (b != null) {
                        // The bitmap is not used after compressing, so its pixel memory is
                        // released right away.
                        b.recycle();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return f;


    }

    /**
     * Removes the earlier pending hide first, so each new message stays for the full 3 seconds.
     */
    public void showYellowToast(String msg) {
        mYellowToastTipViewGroup.removeCallbacks(mHideYellowToastRunnable);
        mYellowToastTipViewGroup.setVisibility(View.VISIBLE);
        mYellowToastTipTextView.setText(msg);
        mYellowToastTipViewGroup.postDelayed(mHideYellowToastRunnable, 3 * 1000);
    }

    /**
     * Hides with GONE, freeing the tip's layout space, while hideYellowToast uses INVISIBLE and
     * keeps it.
     */
    private final Runnable mHideYellowToastRunnable = new Runnable() {
        @Override
        public void run() {
            mYellowToastTipViewGroup.setVisibility(View.GONE);
        }
    };

    private void hideYellowToast() {
        mYellowToastTipViewGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Set by the IME send action; when the keyboard later hides, onHidden reads it to scroll the
     * comment list to the bottom.
     */
    private boolean needToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard = false;
    /**
     * Set just before the keyboard is hidden to open the emoji panel, so onHidden keeps the
     * overlay open; onHidden clears it after one use.
     */
    private boolean hideSoftKeyboardToShowEmojiPad = false;

    /**
     * A visible overlay means the activity's own input bar, not the fragment's, is being used.
     */
    public boolean isActivityKeyboardVisible() {
        return mCommentInputPanIncludeFrameLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isNeedToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard() {
        return needToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard;
    }

    public void setNeedToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard(boolean needToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard) {
        this.needToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard = needToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard;
    }

    /**
     * Showing targets the comment edit text with SHOW_IMPLICIT; hiding uses HIDE_NOT_ALWAYS.
     */
    public void forceShowSoftKeyboard(boolean show) {
        if (show) {
            imm.showSoftInput(mCommentInputEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // the window's token; no view may have the focus yet (getCurrentFocus() is then null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setCommentInputPanIncludeFrameLayoutVisibility(boolean visible) {
        if (visible) {
            mCommentInputPanIncludeFrameLayout.setVisibility(View.VISIBLE);
        } else {
            mCommentInputPanIncludeFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void doIjkChange(int currentPlayerState) {
        super.doIjkChange(currentPlayerState);
        this.currentPlayerState = currentPlayerState;
        Log.d("play", "doIjkChange :" + currentPlayerState + "--isInBack=" + isInBack + "   --\"TYPE_RENDERINGSTART = 20, TYPE_STOP = 21, TYPE_START = 22; \"");
        if (currentPlayerState == TYPE_RENDERINGSTART && !isInBack) {
            try {
                mScreenShotButton.setEnabled(true);
                mScreenShotButton.setEnabled(true);
                publicCamCommentFragment.mScreenShotButton.setEnabled(true);
                publicCamCommentFragment.mScreenShotButton.setEnabled(true);
                Log.d("play", "doIjkChange  enable true for start");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentPlayerState == TYPE_STOP) {
            try {
                mScreenShotButton.setEnabled(false);
                mScreenShotButton.setEnabled(false);
                publicCamCommentFragment.mScreenShotButton.setEnabled(false);
                publicCamCommentFragment.mScreenShotButton.setEnabled(false);
                Log.d("play", "doIjkChange  enable false for stop");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only IME_ACTION_SEND is handled. It marks that the list should scroll once the keyboard
     * hides and returns whether a comment was sent, so any other action returns false and gets the
     * default handling.
     */
    public TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isVerify = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    setNeedToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard(true);
                    isVerify = onPressSend();
            }
            return isVerify;
        }
    };

    List<SoftKeyboardRelativeLayout.OnSoftKeyboardListener> softKeyboardListenerList = new ArrayList<SoftKeyboardRelativeLayout.OnSoftKeyboardListener>();


    /**
     * Sends the current text through the comment fragment as type 0 with no files, and returns
     * true only when a comment was sent. Blank text such as "   " trims to empty, shows a tip and
     * clears the fragment's scroll-after-send flag so the list does not jump.
     */
    private boolean onPressSend() {
        boolean isEmpty = false;
        String text = mCommentInputEditText.getEditableText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            //空文本, 提示
            showYellowToast(getResources().getString(R.string.publiccamera_comment_please_input_content_tip));
            publicCamCommentFragment.needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot = false;
        } else {
            isEmpty = true;
            publicCamCommentFragment.sendCommentData(getDeviceId_2(), 0, text, null);
        }
        return isEmpty;
    }


    /**
     * Reacts to the soft keyboard opening or closing. It keeps the overlay's visibility, the edit
     * text's focus and the emoji panel consistent with the keyboard's state.
     */
    private SoftKeyboardRelativeLayout.OnSoftKeyboardListener mSoftKeyboardListener = new SoftKeyboardRelativeLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
            Log.d("hah", "SoftKeyboard onShown");
            mCommentInputPanIncludeFrameLayout.setVisibility(View.VISIBLE);
            mCommentInputEditText.requestFocus();
            //当评论框显示后, 表情包立即消失; 输出框获的焦点
            setEmojiKeyboardVisibility(false);
        }

        @Override
        public void onHidden() {
            Log.d("hah", "SoftKeyboard onHidden");
            // Copies the draft into the comment fragment's edit text so both bars show the same
            // text after the keyboard closes.
            publicCamCommentFragment.mCommentInputEditText.setText(mCommentInputEditText.getText());
            // A hide that was started only to open the emoji panel leaves the overlay open and
            // just consumes the flag.
            if (hideSoftKeyboardToShowEmojiPad) {
                hideSoftKeyboardToShowEmojiPad = false;
            } else {
                mCommentInputPanIncludeFrameLayout.setVisibility(View.GONE);
                mCommentInputEditText.clearFocus();
                if (needToScrollRvToBottomBecauseSendCommentBySystemSoftKeyboard) {
                    publicCamCommentFragment.scrollRvToBottom();
                }
            }
        }
    };
    private InputMethodManager imm;
    /**
     * Used only to delay showing the emoji panel.
     */
    private Handler mKeyboardHandler = new Handler();

    /**
     * Switches the input bar between emoji panel and keyboard. The flag has to be set before the
     * keyboard is hidden because onHidden reads it. The panel, button swap and focus are then
     * applied 200 ms after the hide request, while the overlay stays visible. Closing only hides
     * the panel and swaps the buttons back, without touching the soft keyboard.
     */
    public void setEmojiKeyboardVisibility(boolean visible) {
        if (visible) {
            hideSoftKeyboardToShowEmojiPad = true;
            forceShowSoftKeyboard(false);
            mKeyboardHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //显示表情面板FrameLayout
                    mEmojiKeyboardFragmentFrameLayout.setVisibility(View.VISIBLE);
                    mEmojiPadButton.setVisibility(View.GONE);
                    mCommentInputPanIncludeFrameLayout.setVisibility(View.VISIBLE);
                    mKeyboardButton.setVisibility(View.VISIBLE);
                    mCommentInputEditText.requestFocus();
                    mCommentInputEditText.setCursorVisible(true);
                }
            }, 200);

        } else {
            mEmojiKeyboardFragmentFrameLayout.setVisibility(View.GONE);
            mEmojiPadButton.setVisibility(View.VISIBLE);
            mKeyboardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Input type of the comment edit text as recorded in initView.
     */
    private int defaultEditTextInputType;

    @Override
    protected void initView() {
        super.initView();
        // The cover file name stays empty until a detail refresh supplies it.
        mSnapshot = "";

        mSoftKeyboardRelativeLayout = (SoftKeyboardRelativeLayout) findViewById(R.id.pucliccamera_container_relativeLayout);//键盘状态相关
        // Paired with the removal in onDestroy.
        mSoftKeyboardRelativeLayout.addKeyboardStateChangedListener(mSoftKeyboardListener);
        mCommentInputPanIncludeFrameLayout = (ViewGroup) findViewById(R.id.publiccamera_comment_input_include_fl);
        mCommentInputPanViewGroup = (ViewGroup) findViewById(R.id.publiccamera_comment_replace_input_pan_include_rootview);
        mCommonTabPartLinearLayout = (ViewGroup) findViewById(R.id.publiccamera_common_tab_part_ll);
        // Starts hidden so isActivityKeyboardVisible is false until the keyboard or emoji panel
        // opens.
        mCommentInputPanIncludeFrameLayout.setVisibility(View.GONE);
        mCommentInputPanTransparentView = findViewById(R.id.publiccamera_comment_input_include_transparent_view);
        // Returning true consumes every touch on the transparent area, so taps outside the input
        // bar only close it and do not reach the views below.
        mCommentInputPanTransparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                forceShowSoftKeyboard(false);
                setEmojiKeyboardVisibility(false);
                //点击完成后, 隐藏这个透明的view
                mCommentInputPanIncludeFrameLayout.setVisibility(View.GONE);

                //[手动同步一下edit text的内容]
                publicCamCommentFragment.mCommentInputEditText.setText(mCommentInputEditText.getText());
                mCommentInputEditText.clearFocus();
                return true;
            }
        });
        mYellowToastTipViewGroup = (ViewGroup) findViewById(R.id.item_publiccamera_comment_yellow_tip_include_rootview);
        mYellowToastTipTextView = (TextView) findViewById(R.id.publiccamera_comment_yellow_toast_tip_tv);

        mEmojiKeyboardFragmentFrameLayout = (ViewGroup) findViewById(R.id.publiccamera_emoji_keyboard_fragment_fl);
        mKeyboardButton = (Button) findViewById(R.id.publiccamera_comment_keyboard_btn);
        mEmojiPadButton = (Button) findViewById(R.id.publiccamera_comment_emojipad_btn);
        mScreenShotButton = (Button) findViewById(R.id.publiccamera_comment_screenshot_btn);
        mCommentInputEditText = (EmojiconEditText) findViewById(R.id.publiccamera_comment_et);
        // Every change typed into the comment box passes through MyInputFilter, created with 50.
        mCommentInputEditText.setFilters(new InputFilter[]{new MyInputFilter(50)});
        mCommentInputEditText.setOnEditorActionListener(mOnEditorActionListener);
        mEmojiPadButton.setOnClickListener(this);
        mKeyboardButton.setOnClickListener(this);
        mScreenShotButton.setOnClickListener(this);
        // Saved before any later change so the original value can be read back.
        defaultEditTextInputType = mCommentInputEditText.getInputType();

        mOfflineImageButton = (ImageButton) findViewById(R.id.personcamera_offline_imgbutton);
        mOfflineTextView = (TextView) findViewById(R.id.personcamera_offline_txv);
        mOfflineImageButton.setImageResource(R.drawable.icon_play_no_cameral);
        mOfflineTextView.setText(getString(R.string.public_camera_failure));
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the offline text is pushed down by 38 pixels whatever the
        // screen density.
        para.setMargins(0, 38, 0, 0);
        mOfflineTextView.setLayoutParams(para);
        mNeedVerifyLayout = (LinearLayout) findViewById(R.id.camera_needverify_layout);
        mNeedVerifyTextView = (TextView) findViewById(R.id.camera_needverify_tev);
        mNeedVerifyButton = (Button) findViewById(R.id.camera_needverify_btn);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.personcamera_refreshlayout);
        mStateImageView.setVisibility(View.GONE);
        mStateTextView.setVisibility(View.GONE);

        mPublicCamTabLayout = (TabLayout) findViewById(R.id.publiccamera_tablayout);
        mPublicCamViewPager = (PublicViewPager) findViewById(R.id.publiccamera_viewpager);
        mPublicCamTabLayoutCoverView = findViewById(R.id.publiccamera_tablayout_coverview);
        mPublicCamTopControlLayout = (RelativeLayout) findViewById(R.id.publiccamera_top_control_layout);
        mPublicCamTopControlLayout.setVisibility(View.VISIBLE);
        mPublicCamBackImageView = (ImageView) findViewById(R.id.publiccamera_back_imgView);
        mPublicCamMenuImageView = (ImageView) findViewById(R.id.publiccamera_menu_imgView);
        mPublicAdLayout = (RelativeLayout) findViewById(R.id.publiccamera_ad_layout);
        mPublicMarkLayout = (LinearLayout) findViewById(R.id.publiccamera_mark_layout);
        mPublicMarkImageView = (ImageView) findViewById(R.id.publiccamera_mark_imgView);
        mPublicMarkTextView = (TextView) findViewById(R.id.publiccamera_mark_tv);
        mPublicShareLayout = (LinearLayout) findViewById(R.id.publiccamera_share_layout);

        // The three page fragments are created here and handed to the pager in initLisitener, so
        // initView has to run first.
        publicCamDetailFragment = new PublicCamDetailFragment();
        publicCamCommentFragment = new PublicCamCommentFragment();
        publicCamRecommendFragment = new PublicCamRecommendFragment();

        mAdsLayout = (RelativeLayout) findViewById(R.id.publiccamera_ads_layout);
        mAdsImageView = (ImageView) findViewById(R.id.publiccamera_ads_image);
        mAdCountTextView = (TextView) findViewById(R.id.publiccamera_ads_ad1_count_textview);
        mAdCloseLayout = (LinearLayout) findViewById(R.id.publiccamera_ads_ad2_layout);
        mAdJumpLayout = (LinearLayout) findViewById(R.id.publiccamera_ads_detail_layout);
    }

    PublicCamDetailFragment publicCamDetailFragment;
    /**
     * Referenced directly throughout the activity, including its mScreenShotButton and
     * mCommentInputEditText fields and its send and scroll methods.
     */
    PublicCamCommentFragment publicCamCommentFragment;
    PublicCamRecommendFragment publicCamRecommendFragment;

    @Override
    protected void initLisitener() {
        super.initLisitener();
        // Page order is fixed: 0 detail, 1 comment, 2 recommend; setCommentTabEnabled and
        // updateState depend on the comment page being index 1.
        final String[] titles = new String[]{getString(R.string.public_camera_fragment_detail), getString(R.string.public_camera_fragment_comment), getString(R.string.public_camera_fragment_recommend)};

        final Fragment[] fragments = new Fragment[titles.length];

        fragments[0] = publicCamDetailFragment;
        fragments[1] = publicCamCommentFragment;
        fragments[2] = publicCamRecommendFragment;

        // The adapter returns the prebuilt fragment instances instead of creating new ones on each
        // call.
        FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };

        mPublicCamViewPager.setAdapter(mFragmentPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so the comment fragment exists
        // while another page is shown.
        mPublicCamViewPager.setOffscreenPageLimit(3);
        mPublicCamViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("ifOwner", TrackInfo.getIfOwner());
                eventMap.put("deviceId", mDeviceId);
                if (position == 0) {
                    trackEventWithOpenIDAndTime("clickPublicInfo", "livePageMenu", eventMap);
                } else if (position == 2) {
                    trackEventWithOpenIDAndTime("clickRecommend", "livePageMenu", eventMap);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the tabs from the adapter's page titles; setCommentTabEnabled later finds the
        // comment tab among these tab views.
        mPublicCamTabLayout.setupWithViewPager(mPublicCamViewPager);

        //点击返回
        mPublicCamBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //点击菜单
        mPublicCamMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedContextMenuManager.getInstance().toggleContextMenuFromView(view, 0, PublicCameraActivity.this);
            }
        });

        //收藏
        mPublicMarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("ifOwner", TrackInfo.getIfOwner());
                eventMap.put("deviceId", mDeviceId);
                trackEventWithOpenIDAndTime("clickFocusPublic", "focus", eventMap);

                // A logged-out user, or one who still needs verification, goes through doVerify
                // with TYPE_MARK instead of marking; for the owner a tap does nothing.
                if (checkIsNeedVerify() || !GlobalSessionManager.getInstance().isLogined()) {
                    doVerify(TYPE_MARK);
                } else {
                    if (!mIsOwner) {
                        doMark();
                    }
                }
            }
        });

        //广告
        mPublicAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuyOliveCamClicked();
            }
        });

        //分享
        mPublicShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("ifOwner", TrackInfo.getIfOwner());
                eventMap.put("deviceId", mDeviceId);
                trackEventWithOpenIDAndTime("clickSharePublic", "publicshare", eventMap);
                showShareDialog();
            }
        });

        //认证按钮
        mNeedVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doVerify(TYPE_VERIFY);
            }
        });

        //禁用tab页点击
        mPublicCamTabLayoutCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mAdCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the shared task stops the countdown, so no later CLOSEAD message is
                // sent.
                mADTask.cancel();
                mAdsLayout.setVisibility(View.GONE);
                mPublicCamMenuImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void doPlayPress() {
        super.doPlayPress();
        if (checkIsNeedVerify()) {
            doVerify(TYPE_MARK);
        }
    }

    @Override
    protected void doStartCam() {
        super.doStartCam();
        // Skipped when mStatus is -1, the value set for a deleted or offline camera; the response
        // is ignored either way.
        if (mStatus != -1) {
            mPublicCamAction.getGo(mDeviceId, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object response) {

                }

                @Override
                public void onFailedListener(VolleyError error) {

                }
            });
        }

    }

    @Override
    protected void doStopCam() {
        super.doStopCam();
        // The stop notice is sent whatever the camera status, and its result is ignored.
        mPublicCamAction.getPublicStop(mDeviceId, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {

            }

            @Override
            public void onFailedListener(VolleyError error) {

            }
        });
    }

    @Override
    protected void doReLayout() {
        super.doReLayout();
        ViewGroup.LayoutParams mLayoutParams = mAdsLayout.getLayoutParams();
        mLayoutParams.height = mAdsLayout.getWidth() * 202 / 360;
        mLayoutParams.width = mAdsLayout.getWidth();
        mAdsLayout.setLayoutParams(mLayoutParams);
        doRefresh(false);
        doGetAds();
    }

    /**
     * Uses two sources. A non-empty cached ad list is shown at once through chooseAd. The network
     * list replaces the cache for the next visit, and it is shown directly only when no cache
     * exists and it arrived within one second.
     */
    private void doGetAds() {
        final long requstBeforeTime = System.currentTimeMillis();
        mPublicCamAction.getLiveAds(new CommonResponseListener<LiveAdsData>() {
            @Override
            public void onSuccessListener(final LiveAdsData response) {
                long requstAfterTime = System.currentTimeMillis();
                // For example, a response after 800 ms with no cache shows an ad now; one after
                // 1500 ms shows nothing and only fills the cache.
                if (AdsInfoManager.getInstance().readAdInfo() == null && (requstAfterTime - requstBeforeTime) <= 1 * 1000) {
                    chooseAd(response.getResult());
                }
                final List<LiveAdsData.ResultEntity> resultEntityList = response.getResult();
                // An empty or missing list leaves the previous cache untouched.
                if (resultEntityList != null && resultEntityList.size() > 0) {
                    List<AdsInfoManager.ResultEntity> mResultEntityL = new ArrayList<>();
                    for (LiveAdsData.ResultEntity mResultEntity : resultEntityList) {
                        // Copies each field into the manager's own entry type so it can be written
                        // to the cache file.
                        mResultEntityL.add(new AdsInfoManager.ResultEntity(mResultEntity.getStatus(), mResultEntity.getId(), mResultEntity.getName(), mResultEntity.getWebLink(), mResultEntity.getEffectiveTime(), mResultEntity.getExpireTime(), mResultEntity.getProbability(), mResultEntity.getAdUrl(), mResultEntity.getAdType(), mResultEntity.getPlatformType(), mResultEntity.getAdDuration()));
                    }
                    AdsInfoManager.getInstance().writeUserInfoFile(mResultEntityL);
                }


            }

            @Override
            public void onFailedListener(VolleyError error) {

            }
        });

        // This runs right after the request is sent, not after it returns, so it shows the cache
        // left by an earlier call.
        if (AdsInfoManager.getInstance().readAdInfo() != null && AdsInfoManager.getInstance().readAdInfo().size() > 0) {
            List<AdsInfoManager.ResultEntity> mResultEntityL = AdsInfoManager.getInstance().readAdInfo();
            List<LiveAdsData.ResultEntity> mResultEntityList = new ArrayList<>();
            for (AdsInfoManager.ResultEntity mResultEntity : mResultEntityL) {
                LiveAdsData.ResultEntity mResultEntity1 = new LiveAdsData.ResultEntity();
                mResultEntity1.setStatus(mResultEntity.getStatus());
                mResultEntity1.setId(mResultEntity.getId());
                mResultEntity1.setName(mResultEntity.getName());
                mResultEntity1.setWebLink(mResultEntity.getWebLink());
                mResultEntity1.setEffectiveTime(mResultEntity.getEffectiveTime());
                mResultEntity1.setExpireTime(mResultEntity.getExpireTime());
                mResultEntity1.setProbability(mResultEntity.getProbability());
                mResultEntity1.setAdUrl(mResultEntity.getAdUrl());
                mResultEntity1.setAdType(mResultEntity.getAdType());
                mResultEntity1.setPlatformType(mResultEntity.getPlatformType());
                mResultEntity1.setAdDuration(mResultEntity.getAdDuration());


                mResultEntityList.add(mResultEntity1);
            }
            chooseAd(mResultEntityList);
        }
    }

    /**
     * Picks one ad at random, weighted by probability, among those currently in effect, then shows
     * it with a countdown. Entries are kept only when effectiveTime < now < expireTime and
     * probability > 0, and their weights are summed into probabilityCount.
     */
    private void chooseAd(List<LiveAdsData.ResultEntity> temp) {
        final List<LiveAdsData.ResultEntity> fitresultEntityList = new ArrayList<>();
        int probabilityCount = 0;
        if (temp != null && temp.size() != 0) {
            for (LiveAdsData.ResultEntity mEntity : temp) {
                if (mEntity.getEffectiveTime() < System.currentTimeMillis() && mEntity.getExpireTime() > System.currentTimeMillis() && mEntity.getProbability() > 0) {
                    fitresultEntityList.add(mEntity);
                    probabilityCount += mEntity.getProbability();
                }
            }
            if (probabilityCount != 0) {
                // r is drawn from 0 to total - 1. For weights 3, 5, 2 (total 10), r = 3 gives
                // running sum 3 ≥ 3, so ad 0; r = 4 gives 8 ≥ 4, so ad 1; r = 9 gives 10 ≥ 9, so
                // ad 2. An r of 0 skips the whole block, and no ad is shown that time.
                int randomAd = new Random().nextInt(probabilityCount);
                if (randomAd != 0) {
                    int chosenIndex;
                    int a = 0;
                    for (chosenIndex = 0; chosenIndex < fitresultEntityList.size(); chosenIndex++) {
                        a += fitresultEntityList.get(chosenIndex).getProbability();
                        if (a >= randomAd) {
                            break;
                        }
                    }
                    // 没有命中时选第一个
                    if (chosenIndex >= fitresultEntityList.size()) {
                        chosenIndex = 0;
                    }
                    final int i = chosenIndex;
                    // The detail link button appears only when the chosen ad has a non-empty web
                    // link.
                    if (fitresultEntityList.get(i).getWebLink() != null && !fitresultEntityList.get(i).getWebLink().equals("")) {
                        mAdJumpLayout.setVisibility(View.VISIBLE);
                    } else {
                        mAdJumpLayout.setVisibility(View.GONE);
                    }
                    mAdJumpLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fitresultEntityList.get(i).getWebLink() != null && !fitresultEntityList.get(i).getWebLink().equals("")) {
                                WebActivity.launchWebActivity(PublicCameraActivity.this, WebActivity.TYPE_DEFUALT, fitresultEntityList.get(i).getWebLink(), R.string.public_cam_ads_link_name);
                            }
                        }
                    });

                    // Tapping anywhere on the overlay opens the same link, and does nothing when
                    // the link is empty.
                    mAdsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fitresultEntityList.get(i).getWebLink() != null && !fitresultEntityList.get(i).getWebLink().equals("")) {
                                WebActivity.launchWebActivity(PublicCameraActivity.this, WebActivity.TYPE_DEFUALT, fitresultEntityList.get(i).getWebLink(), R.string.public_cam_ads_link_name);
                            }
                        }
                    });
                    // adDuration is shown first, then the task runs at once and every second
                    // after. With a duration of 5 the text reads 5, 4, 3, 2, 1 and the overlay
                    // closes on the fifth tick, about four seconds in.
                    adDuration = fitresultEntityList.get(i).getAdDuration();
                    mAdCountTextView.setText(adDuration + "");
                    Timer mTimer = new Timer();
                    // Kept in a field so onDestroy can cancel it.
                    mAdTimer = mTimer;
                    mTimer.schedule(mADTask, 0, 1000);
                    // A cached image is shown immediately, and no network request is made.
                    if (AdsInfoManager.getInstance().isImageExist(fitresultEntityList.get(i).getAdUrl())) {
                        mAdsLayout.setVisibility(View.VISIBLE);
                        mPublicCamMenuImageView.setVisibility(View.GONE);
                        mAdsImageView.setImageBitmap(AdsInfoManager.getInstance().readImage(fitresultEntityList.get(i).getAdUrl()));
                        return;
                    }

                    final long bitmapRequstBeforeTime = System.currentTimeMillis();
                    CommonResponseListener<Bitmap> mCommonResponseListener = new CommonResponseListener<Bitmap>() {
                        @Override
                        public void onSuccessListener(final Bitmap response) {
                            long bitmapRequstAfterTime = System.currentTimeMillis();
                            // A downloaded image is shown only if it arrived within one second of
                            // the request, so a slow ad never pops up later; either way it is
                            // stored on a background thread for the next visit.
                            if ((bitmapRequstAfterTime - bitmapRequstBeforeTime) <= 1 * 1000) {
                                mAdsImageView.setImageBitmap(response);
                                mAdsLayout.setVisibility(View.VISIBLE);
                                mPublicCamMenuImageView.setVisibility(View.GONE);
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AdsInfoManager.getInstance().storeImage(fitresultEntityList.get(i).getAdUrl(), response);
                                }
                            }).start();

                        }

                        @Override
                        public void onFailedListener(VolleyError error) {

                        }
                    };
                    mPublicCamAction.requestAdsImage(fitresultEntityList.get(i).getAdUrl(), mCommonResponseListener);
                }
            }
        }
    }

    @Override
    protected void doHeart() {
        super.doHeart();
        mPublicCamAction.getPublicHeart(mDeviceId, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {

            }

            @Override
            public void onFailedListener(VolleyError error) {
                // In the foreground, HttpDataError goes to ErrorManage. Any other error, except
                // NoConnectionError, stops the player and resets its flags. A toast is shown only
                // for errors that are neither of those two types, so a lost connection is silent
                // here.
                if (!isInBack) {
                    if (error instanceof HttpDataError) {
                        ErrorManage((HttpDataError) error);
                    } else if (!(error instanceof NoConnectionError)) {
                        stopPlayer();
                        isPrePlay = false;
                        isPlay = false;
                        connectCount = 0;
                    }
                    String errorMsg = ErrorProcessor.getErrorMsg(error);
                    if (!(error instanceof NoConnectionError)) {
                        if (!(error instanceof HttpDataError)) {
                            ToastUtil.showToast(PublicCameraActivity.this, errorMsg);
                        }
                    }
                } else {
                    // In the background only the listed server codes stop the player; every other
                    // failure is ignored until the activity returns.
                    if (error instanceof HttpDataError) {
                        if (((HttpDataError) error).getErrorCode() == 3000
                                || ((HttpDataError) error).getErrorCode() == 3001
                                || ((HttpDataError) error).getErrorCode() == 1220027
                                || ((HttpDataError) error).getErrorCode() == 1220028
                                || ((HttpDataError) error).getErrorCode() == 1220030
                                || ((HttpDataError) error).getErrorCode() == 1220031) {
                            stopPlayer();
                            isPrePlay = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void doOrientationChange(int type) {
        super.doOrientationChange(type);
        if (type == TYPE_LANDSCAPE) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams mLayoutParams = mAdsLayout.getLayoutParams();
            mLayoutParams.height = dm.heightPixels;
            mLayoutParams.width = dm.widthPixels;
            mAdsLayout.setLayoutParams(mLayoutParams);
            mCommentInputPanIncludeFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCommentInputPanIncludeFrameLayout.setVisibility(View.GONE);
                }
            }, 200);

            mPublicCamTopControlLayout.setVisibility(View.GONE);
            if (FeedContextMenuManager.getInstance().isShow) {
                FeedContextMenuManager.getInstance().hideContextMenu();
            }
        } else {
            mPublicCamTopControlLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams mLayoutParams = mAdsLayout.getLayoutParams();
            mLayoutParams.height = (int) playerAreaheight;
            mLayoutParams.width = (int) playeArearwidth;
            mAdsLayout.setLayoutParams(mLayoutParams);
        }
    }

    @Override
    protected void doRefresh(boolean isRefreshByOrientaion) {
        super.doRefresh(isRefreshByOrientaion);
        if (!isRefreshByOrientaion) {
            showLoadingDialog();
        } else {
            isOrientationRefresh = true;
        }

        mPublicCamAction.getCameraDetail(mDeviceId, "0,0", new CommonResponseListener<CameraDetailData>() {
            @Override
            public void onSuccessListener(final CameraDetailData response) {
                mCameraDetailData = response;
                // The control button is made clickable again on success and on failure.
                mControlImageButton.setClickable(true);
                mBGARefreshLayout.endRefreshing();//终止重新刷新
                if (showLoadinghandler != null) {
                    showLoadinghandler.removeCallbacksAndMessages(null);
                }
                dismissLoadingDialog();
                isOrientationRefresh = false;

                if (response.getResult().getCameraDetail() != null) {
                    cameraOwnerId = response.getResult().getCameraDetail().getOwnerId();
                    // Compares the detail's owner id with the logged-in session's YiXin id to
                    // decide ownership.
                    mIsOwner = response.getResult().getCameraDetail().getOwnerId().equals(GlobalSessionManager.getInstance().getYiXinId());
                    // Only a value of 1 counts as true; any other value is false. The same holds
                    // for focus status below.
                    mNeedVerify = response.getResult().getCameraDetail().getNeedVerify() == 1 ? true : false;
                    mVerifyStatus = response.getResult().getCameraDetail().getVerifyStatus();
                    mfocusStatus = response.getResult().getCameraDetail().getFocusStatus() == 1 ? true : false;
                    mSnapshot = response.getResult().getCameraDetail().getCoverFileName();

                    // The online value becomes mStatus, which doStartCam checks against -1.
                    mStatus = response.getResult().getCameraDetail().getOnline();
                    focusStatus = response.getResult().getCameraDetail().getFocusStatus();
                    mCamDetail = response.getResult().getCameraDetail().getAbstractInfo();
                    mCamName = response.getResult().getCameraDetail().getName();
                    mQrcodeUrl = response.getResult().getCameraDetail().getQrCodePicUrl();
                    isCamDeleteOrPrivate = false;
                    mPublicCamViewPager.setIsCanScale(false);

                } else {
                    // A result without camera detail is treated as a deleted or private camera, so
                    // updateState forces the comment page and disables sharing and marking.
                    mStatus = -1;
                    isCamDeleteOrPrivate = true;
                    mPublicCamViewPager.setIsCanScale(true);
                }
                // The related list check runs last, so it sets the final scale flag: false when
                // the list has entries, true when it is empty.
                if (response.getResult().getRelateList().size() > 0) {
                    mPublicCamViewPager.setIsCanScale(false);
                } else {
                    mPublicCamViewPager.setIsCanScale(true);

                }
                // Runs before the listeners and the comment tab change, so the fields it reads are
                // already updated.
                updateState();


                if (mListeners.size() > 0) {
                    for (OnCameraDetailDataBack mOnCameraDetailDataBack : mListeners) {
                        mOnCameraDetailDataBack.cameraDetailDataSuccess(response);
                    }
                }
                // The comment tab stays usable only when no verification is needed.
                setCommentTabEnabled(!checkIsNeedVerify());

                // If the user is already on the comment page when it locks, the pager moves back
                // to the detail page.
                if (checkIsNeedVerify() && mPublicCamViewPager.getCurrentItem() == 1) {
                    mPublicCamViewPager.setCurrentItem(0);
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                mControlImageButton.setClickable(true);
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(PublicCameraActivity.this, errorMsg);
                mBGARefreshLayout.endRefreshing();
                if (showLoadinghandler != null) {
                    showLoadinghandler.removeCallbacksAndMessages(null);
                }
                // A failed refresh disables sharing, marking and the menu until a later refresh
                // succeeds.
                mPublicShareLayout.setEnabled(false);
                mPublicMarkLayout.setEnabled(false);
                mPublicCamMenuImageView.setEnabled(false);
                dismissLoadingDialog();
                isOrientationRefresh = false;
                mPublicCamViewPager.setIsCanScale(true);
                if (mListeners.size() > 0) {
                    for (OnCameraDetailDataBack mOnCameraDetailDataBack : mListeners) {
                        mOnCameraDetailDataBack.cameraDetailDataError();
                    }
                }
                setCommentTabEnabled(false);
                // checkIsNeedVerify here still uses the fields from the last successful refresh,
                // or their false defaults if none has succeeded.
                if (checkIsNeedVerify() && mPublicCamViewPager.getCurrentItem() == 1) {
                    mPublicCamViewPager.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    protected void doPersonCam() {
        super.doPersonCam();
        mPublicCamAction.getPublicPlay(mDeviceId, new CommonResponseListener<PublicPlayData>() {
            @Override
            public void onSuccessListener(PublicPlayData response) {
                if (response.getCode() == 200) {
                    playUrl = response.getRtmpUrl();
                    hlsUrl = response.getHlsUrl();
                    startPlayer();
                } else {
                    mControlLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {

                // An open comment picture dialog is closed first, so it does not stay on screen
                // after playback fails.
                if (CommentPicturePageFragment.mFragment != null && CommentPicturePageFragment.mFragment.getDialog() != null && CommentPicturePageFragment.mFragment.getDialog().isShowing()) {
                    CommentPicturePageFragment.mFragment.dismiss();
                    System.out.print("dismss");
                }
                if (!isInBack) {
                    if (error instanceof HttpDataError) {
                        ErrorManage((HttpDataError) error);
                    } else if (error instanceof NoConnectionError) {
                        // A lost connection is handled only when isDoErrorHandle is false: the
                        // loading animation is hidden, the player stopped and a toast shown.
                        if (!isDoErrorHandle) {
                            mAnimLayout.setVisibility(View.GONE);
                            stopPlayer();
                            isPrePlay = false;
                            isPlay = false;
                            connectCount = 0;
                            String errorMsg = ErrorProcessor.getErrorMsg(error);
                            ToastUtil.showToast(PublicCameraActivity.this, errorMsg);
                        }

                    } else {
                        stopPlayer();
                        isPrePlay = false;
                        isPlay = false;
                        connectCount = 0;
                    }
                    // This second toast covers errors that are neither HttpDataError nor
                    // NoConnectionError, so each error type shows at most one toast.
                    String errorMsg = ErrorProcessor.getErrorMsg(error);
                    if (!(error instanceof NoConnectionError)) {
                        if (!(error instanceof HttpDataError)) {
                            ToastUtil.showToast(PublicCameraActivity.this, errorMsg);
                        }
                    }
                } else {
                    // In the background only the listed server codes stop the player.
                    if (error instanceof HttpDataError) {
                        if (((HttpDataError) error).getErrorCode() == 3000
                                || ((HttpDataError) error).getErrorCode() == 3001
                                || ((HttpDataError) error).getErrorCode() == 1220027
                                || ((HttpDataError) error).getErrorCode() == 1220028
                                || ((HttpDataError) error).getErrorCode() == 1220030
                                || ((HttpDataError) error).getErrorCode() == 1220031) {
                            stopPlayer();
                            isPrePlay = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a server error code to a screen state. 3000 and 3001 set mStatus to -1 and call
     * updateState. 1220027 and 1220028 mark the camera deleted or private and show the not-exist
     * dialog. 1220030 and 1220031 show the verify-change dialog, which refreshes on confirm. Every
     * path stops the player.
     */
    private void ErrorManage(HttpDataError errorResponse) {
        // Cleared first, so only the 1220027 and 1220028 branch leaves the camera flagged as
        // deleted or private.
        isCamDeleteOrPrivate = false;
        if (errorResponse instanceof HttpDataError) {
            if (errorResponse.getErrorCode() == 3000 ||
                    errorResponse.getErrorCode() == 3001) {
                mStatus = -1;
                mAnimLayout.setVisibility(View.GONE);
                stopPlayer();
                isPrePlay = false;
                updateState();
            } else if (errorResponse.getErrorCode() == 1220027 ||
                    errorResponse.getErrorCode() == 1220028) {
                isCamDeleteOrPrivate = true;
                mAnimLayout.setVisibility(View.GONE);
                stopPlayer();
                showErrorNotExist();
            } else if (errorResponse.getErrorCode() == 1220030) {
                showVerifyStateChangeDialog();
                stopPlayer();
                isPrePlay = false;
            } else if (errorResponse.getErrorCode() == 1220031) {
                showVerifyStateChangeDialog();
                stopPlayer();
                isPrePlay = false;
            } else {
                stopPlayer();
                isPrePlay = false;
            }
        }
    }

    @Override
    protected void updateState() {
        // The owner always sees the marked icon, even without a focus status of 1.
        if (focusStatus == 1 || mIsOwner) {
            mPublicMarkImageView.setImageResource(R.drawable.icon_play_mack_press);
            mPublicMarkTextView.setText(R.string.public_camera_mark);
        } else {
            mPublicMarkImageView.setImageResource(R.drawable.icon_play_mack_normal);
            mPublicMarkTextView.setText(R.string.public_camera_unmark);
        }
        if (isCamDeleteOrPrivate) {
            mPublicShareLayout.setEnabled(false);
            mPublicMarkLayout.setEnabled(false);
            // Deleted or private cameras are pinned to the comment page, with the tabs covered and
            // swiping off.
            mPublicCamViewPager.setCurrentItem(1);//强制显示评论
            mPublicCamTabLayoutCoverView.setVisibility(View.VISIBLE);
            mPublicCamViewPager.setNoScroll(true);
            mPublicCamMenuImageView.setEnabled(false);
        } else {
            mPublicShareLayout.setEnabled(true);
            mPublicMarkLayout.setEnabled(true);
            mPublicCamTabLayoutCoverView.setVisibility(View.GONE);
            mPublicCamMenuImageView.setEnabled(true);
        }

        if (checkIsNeedVerify()) {
            mNeedVerifyLayout.setVisibility(View.VISIBLE);
            // Status 0 and 1 pick different banner texts; any other value keeps the texts already
            // set.
            if (mVerifyStatus == 0) {
                mNeedVerifyTextView.setText(getString(R.string.public_camera_verify_txv));
                mNeedVerifyButton.setText(getString(R.string.public_camera_verify_btn));
            } else if (mVerifyStatus == 1) {
                mNeedVerifyTextView.setText(getString(R.string.public_camera_reverify_txv));
                mNeedVerifyButton.setText(getString(R.string.public_camera_reverify_btn));
            }
            isPrePlayed = true;
        } else {
            mNeedVerifyLayout.setVisibility(View.GONE);
        }
        // Replays the action saved by doVerify or onReportClick once, typically on the refresh
        // after logging in, then resets it to -1 so a later refresh does not run it again.
        if (mPublicLoginType != -1) {
            switch (mPublicLoginType) {
                case TYPE_VERIFY:
                    if (checkIsNeedVerify()) {
                        showVerifyDialog();
                    }
                    mPublicLoginType = -1;
                    break;
                case TYPE_MARK:
                    // Checks the refreshed focus state first because doMark toggles; without the
                    // check, a camera that was already marked would be unmarked after login.
                    if (!mIsOwner && !mfocusStatus) {
                        doMark();
                    }
                    mPublicLoginType = -1;
                    break;
                case TYPE_REPORT:
                    asyncReport();
                    mPublicLoginType = -1;
                    break;
            }
        }
        super.updateState();
    }

    public void unregisterSenser() {
        // Sets isCoverView, then unregisters listener from sm and listener1 from sm1;
        // showShareDialog calls this before opening the dialog.
        isCoverView = true;
        sm.unregisterListener(listener);
        sm1.unregisterListener(listener1);
    }

    /**
     * Needs the share host and the can-share flag from SquareLinkManager; if either is missing it
     * shows a toast, asks for a server refresh and returns, so the user has to tap again. The
     * share data itself is filled in only when a share target is chosen.
     */
    private void showShareDialog() {
        String host = SquareLinkManager.getInstance().getHost();
        if (host == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), R.string.getting_data_from_server_try_later);
            SquareLinkManager.getInstance().refreshDataFromServer();
            return;
        } else {
            ShareConstantUtil.host = host;
        }
        if (SquareLinkManager.getInstance().getIsCanShare() == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), R.string.getting_data_from_server_try_later);
            SquareLinkManager.getInstance().refreshDataFromServer();
            return;
        }


        unregisterSenser();
        final ShareDialog mShareDialog = new ShareDialog();
        mShareDialog.setIsNeedVarify(mNeedVerify);
        mShareDialog.show(this, "share Dialog");
        mShareDialog.setShareListener(new ShareDialog.OnShareDialogListener() {
            @Override
            public void onShareClicked(ShareDialog.CLICK_TYPE mType) {
                // Uses the blurred-drawable conversion of the cover image, unless the camera needs
                // verification or no cover is loaded, in which case the bundled default snapshot
                // is used.
                ShareConstantUtil.camBitmap = (((mCoverImageView != null) && (mCoverImageView.getDrawable() != null)) && !mNeedVerify) ? FastBlurUtil.drawableToBitmap(((mCoverImageView.getDrawable()))) : BitmapFactory.decodeResource(getResources(), R.drawable.snap_default);
                ShareConstantUtil.camName = mCamName;
                // An empty description is replaced with the default text.
                ShareConstantUtil.camDetail = mCamDetail.equals("") ? getText(R.string.text_firsttime_dolive).toString() : mCamDetail;
                ShareConstantUtil.deviceId = mDeviceId;
                // Thumbnail URL built from the cover file name at 160 by 90.
                ShareConstantUtil.bitmapUrl = GlideManager.getInstance(PublicCameraActivity.this).getDensityUrl(mSnapshot, 160, 90);
                ShareConstantUtil.qrcodeUrl = mQrcodeUrl;
                ShareConstantUtil.ShareConstant(mType, PublicCameraActivity.this, myClipboard);

            }
        });
    }

    /**
     * Asks the server for the opposite of focusStatus: 0 sends 1, and any other value, including
     * the initial -1, sends 0. On success the local value flips the same way, the icon and text
     * change, and a CamMarkStateChangeEvent is posted with the current camera detail.
     */
    private void doMark() {
        mPublicCamAction.getPublicFocus(mDeviceId, ((focusStatus == 0) ? 1 : 0), new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                focusStatus = (focusStatus == 0) ? 1 : 0;
                if (focusStatus == 0) {
                    // After an unmark, the verify banner will use the re-verify texts.
                    mVerifyStatus = 1;
                    mPublicMarkImageView.setImageResource(R.drawable.icon_play_mack_normal);
                    mPublicMarkTextView.setText(R.string.public_camera_unmark);
                    ToastUtil.showShortToast(PublicCameraActivity.this, "取消成功");
                    EventBus.getDefault().post(new CamMarkStateChangeEvent(mCameraDetailData.getResult().getCameraDetail(), false));
                } else {
                    mPublicMarkImageView.setImageResource(R.drawable.icon_play_mack_press);
                    mPublicMarkTextView.setText(R.string.public_camera_mark);
                    ToastUtil.showShortToast(PublicCameraActivity.this, "收藏成功");
                    EventBus.getDefault().post(new CamMarkStateChangeEvent(mCameraDetailData.getResult().getCameraDetail(), true));
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // 1220028 shows the not-exist dialog; any other failure shows the processed error
                // message.
                if (error instanceof HttpDataError && ((HttpDataError) error).getErrorCode() == 1220028) {
                    showErrorNotExist();
                } else {
                    ToastUtil.showToast(PublicCameraActivity.this, ErrorProcessor.getErrorMsg(error));
                }
            }
        });
    }

    /**
     * Shows the not-exist dialog; confirming it marks the camera deleted or private with mStatus
     * -1 and reapplies updateState.
     */
    private void showErrorNotExist() {
        isPrePlay = false;
        final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
        mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.public_camera_not_exist, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                mNormalAlertDialog.dismiss();
                isCamDeleteOrPrivate = true;
                mStatus = -1;
                updateState();
            }
        });
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(mNormalAlertDialog, "mNormalAlertDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // where a plain commit would throw.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void onBuyOliveCamClicked() {
        // A null goods URL means the link data has not loaded yet, so a refresh is requested and
        // the user taps again later.
        final String h5_url = SquareLinkManager.getInstance().getGoods();
        if (h5_url == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
            SquareLinkManager.getInstance().refreshDataFromServer();
        } else {
            BuyCameraWebActivity.launchWebActivity(this, h5_url, R.string.home_buycamera_title);
        }

    }

    /**
     * True only for a non-owner on a camera that needs verification, with verify status other than
     * 2 and no focus. For example, needVerify true, status 0, not focused and not owner gives
     * true, and the same case with focus gives false.
     */
    private boolean checkIsNeedVerify() {
        return !mIsOwner && mNeedVerify && mVerifyStatus != 2 && !mfocusStatus;
    }

    /**
     * Pending login action ids; all three differ from -1, which means none, and from the initial
     * 0.
     */
    private static final int TYPE_VERIFY = 100;
    private static final int TYPE_MARK = 101;
    private static final int TYPE_REPORT = 102;


    /**
     * Shows the verification input dialog. Confirming dismisses it and sends the entered text;
     * success shows a toast, and server code 202 triggers a detail refresh while other failures
     * are ignored.
     */
    private void showVerifyDialog() {
        final VerifyDialog mVerifyDialog = new VerifyDialog();
        mVerifyDialog.setmOnVerifyListener(new VerifyDialog.OnVerifyListener() {
            @Override
            public void onVerifyCofimComplete(final String text) {
                mVerifyDialog.dismissAllowingStateLoss();
                mPublicCamAction.sendVerifyMsg(mDeviceId, text, new CommonResponseListener() {
                    @Override
                    public void onSuccessListener(Object response) {
                        ToastUtil.showShortToast(PublicCameraActivity.this, "验证发送成功");
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        if (error instanceof HttpDataError) {
                            if (((HttpDataError) error).getErrorCode() == 202) {
                                doRefresh(false);
                            }
                        }
                    }
                });
            }
        });
        mVerifyDialog.show(getFragmentManager(), "mVerifyDialog");
    }

    /**
     * Informs the user that the verification state changed; confirming refreshes the details so
     * updateState can apply the new state.
     */
    private void showVerifyStateChangeDialog() {
        isPrePlay = false;
        final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
        mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.public_camera_verifty_statechange, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                mNormalAlertDialog.dismiss();
                doRefresh(false);
            }
        });
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(mNormalAlertDialog, "mNormalAlertDialog");
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void doVerify(int type) {
        // A logged-in user gets the verify dialog immediately, whatever the type. Otherwise login
        // opens and the type is kept for updateState to replay.
        if (GlobalSessionManager.getInstance().isLogined()) {
            showVerifyDialog();
        } else {
            LoginBaseActivity.startLoginActivity(this, false, false, this);
            mPublicLoginType = type;
        }

    }

    /**
     * Refreshes the details unless the housekeeper check passes or the event was posted because of
     * error 1220030.
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        if (!ClientNonceUtil.checkIsHousekeeper() && !event.isPostBecauseOfError1220030()) {

            doRefresh(false);
        }
    }

    public void onEvent(LoginActivityCloseButtonPressedEvent event) {
        // Closing the login screen drops the pending action so the next refresh does not replay
        // it.
        mPublicLoginType = -1;
        doRefresh(false);
    }

    /**
     * Implemented by parts of the screen that need each detail result; every doRefresh calls one
     * of these two methods on each registered listener.
     */
    public interface OnCameraDetailDataBack {
        void cameraDetailDataSuccess(CameraDetailData response);

        void cameraDetailDataError();
    }

    /**
     * Listeners stay in the static list until removeListener is called with the same instance.
     */
    public static void addListener(OnCameraDetailDataBack listeners) {
        mListeners.add(listeners);

    }

    public static void removeListener(OnCameraDetailDataBack listeners) {
        mListeners.remove(listeners);
    }

    @Override
    public void onReportClick(int position) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("ifOwner", TrackInfo.getIfOwner());
        eventMap.put("deviceId", mDeviceId);
        trackEventWithOpenIDAndTime("clickReport", "report", eventMap);
        if (GlobalSessionManager.getInstance().isLogined()) {
            asyncReport();
        } else {
            LoginBaseActivity.startLoginActivity(this, false, false, this);
            mPublicLoginType = TYPE_REPORT;
        }
    }

    private void asyncReport() {
        // Fetches the report page and opens it in ReportShowActivity, decoded with the charset
        // from the response. The loading dialog is dismissed on both success and failure.
        FeedContextMenuManager.getInstance().hideContextMenu();
        showLoadingDialog();
        mReportAction.report(mDeviceId, new CommonResponseListener<NetworkResponse>() {
            @Override
            public void onSuccessListener(NetworkResponse response) {
                String charset = null;
                try {
                    // For "text/html; charset=GBK" the substring from "charset=" is "charset=GBK"
                    // and the part after '=' is "GBK". A missing header or a header without
                    // charset throws, the exception is swallowed and UTF-8 is used.
                    String contentHeader = response.headers.get("Content-Type");
                    int startIndex = contentHeader.indexOf("charset=");
                    charset = contentHeader.substring(startIndex);
                    charset = charset.substring(charset.indexOf('=') + 1);
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(charset)) {
                    charset = "UTF-8";
                }
                String content = null;
                try {
                    content = new String(response.data, charset);
                    ReportShowActivity.launchActivity(PublicCameraActivity.this, content, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(PublicCameraActivity.this, getResources().getString(R.string.parse_report_failed));
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                error.printStackTrace();
                ToastUtil.showShortToast(PublicCameraActivity.this, getResources().getString(R.string.network_report_failed));
            }
        });
    }

    /**
     * 返回QQ 或者QQ空间分享
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are passed to the Tencent SDK together with the share manager's
        // listener; all other results are dropped.
        if (resultCode == RESULT_OK) {
            ShareManager.getInstance().getmTencentApi();
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager.getInstance().getmQQUiListener());
        }
    }

    @Override
    public void onShareClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
        showShareDialog();
    }

    @Override
    public void onCancelClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onClick(View view) {
        // Screenshot tap: a null file from getVideoScreenShot sends nothing. Otherwise the file
        // goes to the comment fragment as type 1 with no text, and the list is set to scroll to
        // the bottom.
        switch (view.getId()) {
            case R.id.publiccamera_comment_emojipad_btn:
                setEmojiKeyboardVisibility(true);
                break;
            case R.id.publiccamera_comment_keyboard_btn:
                forceShowSoftKeyboard(true);
                mCommentInputEditText.requestFocus();
                forceShowSoftKeyboard(true);
                mCommentInputEditText.requestFocus();
                break;
            case R.id.publiccamera_comment_screenshot_btn:
                //截图并提交评论
                File f = getVideoScreenShot();
                if (f != null) {
                    List<File> files = new ArrayList<>();
                    files.add(f);
                    publicCamCommentFragment.needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot = true;
                    publicCamCommentFragment.sendCommentData(getDeviceId_2(), 1, null, files);
                }
                break;
        }

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        QingguoEmojiconsKeyboardFragment.backspace(mCommentInputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The fake delete entry in the emoji grid is skipped so it is never inserted as text.
        if (!emojicon.getEmoji().equals("QgDelBtnFakeEmoji")) {
            QingguoEmojiconsKeyboardFragment.insertEmojicon(mCommentInputEditText, emojicon);
        }
    }

    @Override
    public void onSendButtonPress(View v) {
        publicCamCommentFragment.needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot = true;
        onPressSend();
    }

    /**
     * Runs on the Timer thread once per second. It decrements adDuration there and posts
     * UPDATECOUNT, or CLOSEAD when the value is 1, so all view changes happen in mADHandler on the
     * main thread.
     */
    class ADTask extends TimerTask {
        @Override
        public void run() {
            if (adDuration == 1) {
                mADHandler.sendEmptyMessage(CLOSEAD);
            } else {
                adDuration--;
                mADHandler.sendEmptyMessage(UPDATECOUNT);
            }
        }
    }

    /**
     * Seconds left for the current ad, set in chooseAd and decremented by ADTask.
     */
    private int adDuration = 0;
    private Timer mAdTimer;


    /**
     * Message ids for mADHandler; they only need to differ from each other.
     */
    private static final int UPDATECOUNT = 1001;
    private static final int CLOSEAD = 1002;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    public Handler mADHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATECOUNT:
                    mAdCountTextView.setText(adDuration + "");
                    break;
                case CLOSEAD:
                    mAdsLayout.setVisibility(View.GONE);
                    mPublicCamMenuImageView.setVisibility(View.VISIBLE);
                    // Ends the ticks, while the Timer itself stays alive until onDestroy cancels
                    // it.
                    mADTask.cancel();
                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * -1 until the first detail refresh; afterwards it holds the server's value and is flipped by
     * doMark. updateState reads it for the mark icon.
     */
    private int focusStatus = -1;
    /**
     * One shared task for the countdown: chooseAd schedules it, and both the close button and
     * CLOSEAD cancel it.
     */
    ADTask mADTask = new ADTask();

    /**
     * Set by doRefresh, ErrorManage and the not-exist dialog; updateState reads it to lock the
     * screen to the comment page.
     */
    private Boolean isCamDeleteOrPrivate = false;

}
