/*
 * Camera screen for a camera shared with the current user, built on PrivateCameraActivity with
 * owner rights turned off. The launcher packs device data and permissions into the intent, and
 * onCreate copies them into the inherited fields before initView and initLisitener bind this
 * layout's views and pass control to the parent. The overrides adjust the parent's behavior. The
 * cloud record entry opens the record screen, after a server check when the camera is online.
 * Voice and record controls follow the granted permissions and the device's microphone. Landscape
 * hides the app bar, and settings open the guest settings screen.
 */
package com.netease.camera.cameraRelated.shareCamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.privateCamera.activity.PrivateCameraActivity;
import com.netease.camera.cameraRelated.privateCamera.datainfo.UploadSwichData;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestViewMainActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.VoiceView;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.recordCamera.activity.RecordActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareCameraActivity extends PrivateCameraActivity {
    /**
     * The extra keys must match the ones onCreate reads. No isOwner extra is set here, so that
     * read falls back to false.
     */
    public static void launchPersonalCamera(Context context, String deviceId, String snapshotUrl, int status, int cloudSpace, String camName, boolean isCanViewRecord, boolean isCanSendVoice, boolean isPrivateCamera, boolean isAutoRefresh) {
        Intent intent = new Intent(context, ShareCameraActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("snapshot", snapshotUrl);
        intent.putExtra("status", status);
        intent.putExtra("clouddays", cloudSpace);
        intent.putExtra("camName", camName);
        intent.putExtra("isCanViewRecord", isCanViewRecord);
        intent.putExtra("isCanSendVoice", isCanSendVoice);
        intent.putExtra("isPrivateCamera", isPrivateCamera);
        intent.putExtra("isAutoRefresh", isAutoRefresh);
        context.startActivity(intent);
    }

    private AppBarLayout mAppBarLayout;
    private LinearLayout mCloudSharedLayout;

    private boolean mIsAutoRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharecamera);
        // Extras are read after setContentView and before initView, because the view setup and
        // parent code use these fields. A missing status or clouddays defaults to 1, and any
        // status other than 0 is shown as offline.
        mDeviceId = (String) getIntent().getStringExtra("deviceId");
        mSnapshot = (String) getIntent().getStringExtra("snapshot");
        mStatus = getIntent().getIntExtra("status", 1);
        mCamName = getIntent().getStringExtra("camName");
        mClouddays = getIntent().getIntExtra("clouddays", 1);
        mIsOwner = getIntent().getBooleanExtra("isOwner", false);
        mIsCanViewRecord = getIntent().getBooleanExtra("isCanViewRecord", false);
        mIsCanSendVoice = getIntent().getBooleanExtra("isCanSendVoice", false);
        mIsPrivateCamera = getIntent().getBooleanExtra("isPrivateCamera", false);
        mIsAutoRefresh = getIntent().getBooleanExtra("isAutoRefresh", false);
        initView();
        initLisitener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Forced to false whatever the intent held, so this screen always acts as a non-owner.
        mIsOwner = false;
        // The views are looked up before super.initView, so these fields are set when the parent's
        // setup runs.
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mRSVcontanierLayout = (RelativeLayout) findViewById(R.id.personcamera_voice_share_record_RLayout);
        mNOSVoiceImageButton = (ImageButton) findViewById(R.id.personcamera_voice_imageButton);
        mNOSVoiceTipsTextView = (TextView) findViewById(R.id.personcamera_voiceTips_textView);
        mNOSVoiceTimeTextView = (TextView) findViewById(R.id.personcamera_voiceTime_textView);
        mNOSVoiceTitleTextView = (TextView) findViewById(R.id.personcamera_voice_title_textView);
        mNOSVoiceAnimationView = (VoiceView) findViewById(R.id.personcamera_voice_animationView);
        mNOSVoiceAnimationView.setVisibility(View.GONE);
        mIsCameraStopped = true;
        mCloudSharedLayout = (LinearLayout) findViewById(R.id.personcamera_cloud_shared_layout);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.personcamera_refreshlayout);
        super.initView();
    }

    @Override
    protected void initLisitener() {
        // Parent listeners are set first. This override adds the click handling for the cloud
        // record entry.
        super.initLisitener();
        mCloudSharedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a tracking event with owner and Wi-Fi flags before any navigation.
                Map<String, String> map = new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                map.put("ifWIFI", TrackInfo.getIfWifi());
                trackEventWithOpenIDAndTime("startPlayRecord", "record", map);

                // Status 0 means online, so the upload switch is fetched first. Offline cameras
                // skip the check and open the record screen directly.
                if (mStatus == 0) {
                    showLoadingDialog();
                    mPrivateCamAction.getUploadSwich(mDeviceId, new CommonResponseListener<UploadSwichData>() {
                        @Override
                        public void onSuccessListener(UploadSwichData data) {
                            dismissLoadingDialog();
                            // The record screen opens right away if isCloadClick is already set or
                            // the upload switch is nonzero. Otherwise, a notice dialog must be
                            // confirmed first.
                            if (isCloadClick || data.getUploadSwitch() != 0) {
                                // Every path that opens the record screen first copies isPlay into
                                // mIsOnResumePlay.
                                mIsOnResumePlay = isPlay;
                                RecordActivity.start(ShareCameraActivity.this, mClouddays, mDeviceId, mCamName, mSnapshot, mIsOwner, -1);
                            } else {
                                final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                                mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.personal_camera_share_cload_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                                    @Override
                                    public void onNormalAlertComplete() {
                                        mNormalAlertDialog.dismiss();
                                        // Once set, later clicks skip the dialog.
                                        isCloadClick = true;
                                        mIsOnResumePlay = isPlay;
                                        RecordActivity.start(ShareCameraActivity.this, mClouddays, mDeviceId, mCamName, mSnapshot, mIsOwner, -1);
                                    }
                                });
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.add(mNormalAlertDialog, "mNormalAlertDialog");
                                // The dialog is added from an asynchronous response, when the
                                // activity state may already be saved. commitAllowingStateLoss
                                // commits instead of throwing in that case.
                                transaction.commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onFailedListener(VolleyError error) {
                            // On failure, the loading dialog closes and the error text from
                            // ErrorProcessor is shown as a toast. The record screen is not opened.
                            dismissLoadingDialog();
                            String errorMsg = ErrorProcessor.getErrorMsg(error);
                            ToastUtil.showToast(ShareCameraActivity.this, errorMsg);
                        }
                    });
                } else {
                    mIsOnResumePlay = isPlay;
                    RecordActivity.start(ShareCameraActivity.this, mClouddays, mDeviceId, mCamName, mSnapshot, mIsOwner, -1);
                }
            }
        });
    }

    @Override
    protected void doReLayout() {
        super.doReLayout();

        // Refreshes after each parent relayout, but only when the launcher asked for auto refresh.
        if(mIsAutoRefresh ){
            doRefresh(false);
        }
    }

    @Override
    protected void doOrientationChange(int type) {
        super.doOrientationChange(type);
        if (type == TYPE_LANDSCAPE) {
            // Only on API 19 and 20 is the status bar view hidden with the app bar in landscape
            // and shown again in portrait.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mStatusBarView.setVisibility(View.GONE);
            }
            mAppBarLayout.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mStatusBarView.setVisibility(View.VISIBLE);
            }
            mAppBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateVoiceRecordShareView() {
        // This early VISIBLE is overridden below according to mIsCanViewRecord.
        mCloudSharedLayout.setVisibility(View.VISIBLE);
        // Voice controls show only when the share allows voice and the device has a microphone
        // module. If either is missing, all four are hidden.
        if (!mIsCanSendVoice) {
            mNOSVoiceTipsTextView.setVisibility(View.GONE);
            mNOSVoiceTitleTextView.setVisibility(View.GONE);
            mNOSVoiceTimeTextView.setVisibility(View.GONE);
            mNOSVoiceImageButton.setVisibility(View.GONE);
        } else {
            if (!SWJCatagoryUtil.hasMicroPhoneModule(mDeviceId)){
                mNOSVoiceImageButton.setVisibility(View.GONE);
                mNOSVoiceTipsTextView.setVisibility(View.GONE);
                mNOSVoiceTimeTextView.setVisibility(View.GONE);
                mNOSVoiceTitleTextView.setVisibility(View.GONE);
            }else {
                mNOSVoiceImageButton.setVisibility(View.VISIBLE);
                mNOSVoiceTipsTextView.setVisibility(View.VISIBLE);
                mNOSVoiceTimeTextView.setVisibility(View.VISIBLE);
                mNOSVoiceTitleTextView.setVisibility(View.VISIBLE);
            }
        }
        // Status 0 shows the online text, and any other value shows offline.
        if (mStatus == 0) {
            mStateTextView.setText(getText(R.string.perosnal_camera_live_online));
        } else {
            mStateTextView.setText(getText(R.string.perosnal_camera_live_offline));
        }
        if (mIsCanViewRecord) {
            mCloudSharedLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudSharedLayout.setVisibility(View.GONE);
        }
        super.updateVoiceRecordShareView();
    }

    @Override
    protected void doSettingClick() {
        // Runs the parent handling, then opens the guest settings screen for this device.
        super.doSettingClick();
        DeviceSettingGuestViewMainActivity.startRecordActivity(this, mDeviceId);
    }
}
