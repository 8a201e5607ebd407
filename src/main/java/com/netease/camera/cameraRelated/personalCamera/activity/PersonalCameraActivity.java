/*
 * Shows an owner's view of one camera, extending the private-camera screen with share,
 * cloud-record, live and flow-statistics entry points. The launch intent fills the device fields
 * in onCreate, then initView looks up both the personal and the enterprise variants of each
 * control, initLisitener routes each pair to one shared click handler, and judgeFlowSwitchState
 * fetches the flow-statistics switch. updateVoiceRecordShareView decides which variant and which
 * buttons are visible from the microphone check, device type, housekeeper mode and the private
 * flag, and runs again when a state-change event flips that flag. mFlowCensusState is shared by
 * the fetch, the refresh, the statistics click and the switch-change event.
 */
package com.netease.camera.cameraRelated.personalCamera.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.ShareConstantUtil;
import com.netease.camera.cameraRelated.personalCamera.event.FlowSwitchChangeEvent;
import com.netease.camera.cameraRelated.personalCamera.event.PersonalCamStateChangeEvent;
import com.netease.camera.cameraRelated.privateCamera.activity.PrivateCameraActivity;
import com.netease.camera.cameraRelated.privateCamera.datainfo.SwitchData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.UploadSwichData;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingFlowCensusActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.FastBlurUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.VoiceView;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.liveSetting.activity.LiveSettingActivity;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.shareCamera.activity.ShareCameraMainActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Most device fields and view fields used here are inherited from PrivateCameraActivity; this
 * subclass adds the personal and enterprise layouts and decides between them at run time.
 */
public class PersonalCameraActivity extends PrivateCameraActivity {

    private AppBarLayout mAppBarLayout;

    /**
     * The personal-layout share and cloud-record containers; updateVoiceRecordShareView hides both
     * in housekeeper mode when the device has a microphone.
     */
    private LinearLayout mShareCamLayout, mCloudOwnerLayout;

    private ImageButton mShareCamImageButton;

    private TextView mShareCamTipsTextView;

    private ImageView mCloudOwnerImageView;
    //企业版分享摄像头以及云存储
    private ImageView mEnterpriseCloudOwnerImageView;
    private ImageView mHkCloudOwnerImageView;
    private RelativeLayout mEnterpriseRSVcontanierLayout;
    private ImageButton mEnterpriseShareCamImageButton;
    private TextView mEnterpriseShareCamTipsTextView;
    private ImageView mEnterpriseLiveOpeningImageView;
    /**
     * Within the enterprise container, the "doopen" and "opening" layouts swap visibility with the
     * private flag, and the share-cloud and HK-cloud layouts swap with deviceType.
     */
    private LinearLayout mEnterpriseLiveDoopenLayout, mEnterpriseLiveOpeningLayout, mEnterpriseShareCloudLayout, mEnterpriseHKCloudLayout;

    private ImageView mLiveOpeningImageView;

    /**
     * mLiveOpeningLayout and mLiveDoopenLayout swap visibility with the private flag; mLiveLayout
     * is only ever hidden by this class, never shown again.
     */
    private LinearLayout mLiveOpeningLayout, mLiveDoopenLayout, mLiveLayout,mEnterpriseLiveLayout;

    /**
     * Copied from the launch intent; when true, every doReLayout call also starts a refresh.
     */
    private boolean mIsAutoRefresh = false;

    // 流量统计的开通状态，-2表示未请求,-1表示不支持此功能
    private int mFlowCensusState = -2;

    /**
     * Packs each argument under the key onCreate reads back; no "isOwner" extra is added, so
     * onCreate's read of it falls back to false.
     */
    public static void launchPersonalCamera(Context currentContext, String did, String snapshot, int cameraType, int status,
                                            int clouddays, String camNamme, boolean isCanViewRecod, boolean isCanSendVoice, boolean isPrivateCamera, boolean isAutoRefresh, int freeRecordUse) {
        Intent intent = new Intent(currentContext, PersonalCameraActivity.class);
        intent.putExtra("deviceId", did);
        intent.putExtra("snapshot", snapshot);
        intent.putExtra("status", status);
        intent.putExtra("clouddays", clouddays);
        intent.putExtra("camName", camNamme);
        intent.putExtra("isCanViewRecord", isCanViewRecod);
        intent.putExtra("isCanSendVoice", isCanSendVoice);
        intent.putExtra("isPrivateCamera", isPrivateCamera);
        intent.putExtra("isAutoRefresh", isAutoRefresh);
        intent.putExtra("deviceType", cameraType);
        intent.putExtra("freeRecordUse", freeRecordUse);
        currentContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and all extras must be in place before initView, which reads the
        // layout, and before judgeFlowSwitchState, which needs mDeviceId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcamera1);
        mDeviceId = getIntent().getStringExtra("deviceId");
        mSnapshot = getIntent().getStringExtra("snapshot");
        // Without extras the status defaults to 1, which the rest of the class treats as offline:
        // only 0 shows the online text and triggers the upload-switch check.
        mStatus = getIntent().getIntExtra("status", 1);
        mCamName = getIntent().getStringExtra("camName");
        mClouddays = getIntent().getIntExtra("clouddays", 1);
        // This value is then overwritten to true by initView before judgeFlowSwitchState runs, so
        // the owner check there passes for every launch.
        mIsOwner = getIntent().getBooleanExtra("isOwner", false);
        mIsCanViewRecord = getIntent().getBooleanExtra("isCanViewRecord", false);
        mIsCanSendVoice = getIntent().getBooleanExtra("isCanSendVoice", false);
        mIsPrivateCamera = getIntent().getBooleanExtra("isPrivateCamera", false);
        mIsAutoRefresh = getIntent().getBooleanExtra("isAutoRefresh", false);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        freeRecordUse = getIntent().getIntExtra("freeRecordUse", 0);
        // initView must run before initLisitener, since the listeners are attached to the views it
        // finds.
        initView();
        initLisitener();
        judgeFlowSwitchState();
    }

    // 判断流量统计的开通状态
    private void judgeFlowSwitchState() {
        if (mIsOwner && mFlowCensusState == -2) {
            // The switch id is passed as the literal 11; the reply's value replaces the -2 marker.
            mPrivateCamAction.getSwitch(mDeviceId, 11, new CommonResponseListener<SwitchData>() {
                @Override
                public void onSuccessListener(SwitchData object) {
                    // A null reply leaves the state at -2, so the next doRefresh asks again.
                    if (object != null) {
                        mFlowCensusState = object.getSwitchValue();
                        // Any value except -1 makes the flow-statistics entry visible, including 0
                        // (not opened) so the user can be offered the opening dialog.
                        setFlowCensusVisiable(mFlowCensusState != -1);
                    }
                }

                @Override
                public void onFailedListener(VolleyError volleyError) {
                    // On failure only a toast is shown; mFlowCensusState stays -2, so the next
                    // refresh retries.
                    String errorMsg = ErrorProcessor.getErrorMsg(volleyError);
                    ToastUtil.showToast(PersonalCameraActivity.this, errorMsg);
                }
            });
        }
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
        // Every screen opened here is treated as owned; this assignment overrides the false read
        // from the intent in onCreate.
        mIsOwner = true;
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mRSVcontanierLayout = (RelativeLayout) findViewById(R.id.personcamera_voice_share_record_RLayout);
        mNOSVoiceImageButton = (ImageButton) findViewById(R.id.personcamera_voice_imageButton);
        mNOSVoiceTipsTextView = (TextView) findViewById(R.id.personcamera_voiceTips_textView);
        mNOSVoiceTimeTextView = (TextView) findViewById(R.id.personcamera_voiceTime_textView);
        mNOSVoiceTitleTextView = (TextView) findViewById(R.id.personcamera_voice_title_textView);
        mNOSVoiceAnimationView = (VoiceView) findViewById(R.id.personcamera_voice_animationView);
        // The voice animation starts hidden and mIsCameraStopped starts true, so the screen opens
        // in the stopped state.
        mNOSVoiceAnimationView.setVisibility(View.GONE);
        mIsCameraStopped = true;
        mShareCamLayout = (LinearLayout) findViewById(R.id.personcamera_share_to_friend_layout);
        mShareCamImageButton = (ImageButton) findViewById(R.id.personcamera_share_to_friend_imageButton);
        mShareCamTipsTextView = (TextView) findViewById(R.id.personcamera_share_to_friend_textview);
        mCloudOwnerLayout = (LinearLayout) findViewById(R.id.personcamera_cloud_owner_layout);
        mCloudOwnerImageView = (ImageView) findViewById(R.id.personcamera_cloud_owner_imageView);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.personcamera_refreshlayout);
        mLiveDoopenLayout = (LinearLayout) findViewById(R.id.personcamera_live_doopen_layout);
        mLiveOpeningLayout = (LinearLayout) findViewById(R.id.personcamera_live_opening_layout);
        mLiveLayout = (LinearLayout) findViewById(R.id.personcamera_live_layout);
        mLiveOpeningImageView = (ImageView) findViewById(R.id.personcamera_live_opening_imgView);
        // Both live "opening" image views are filled from the same drawable resource through Glide
        // rather than setImageResource.
        Glide.with(this).load(R.drawable.live_doopen).into(mLiveOpeningImageView);

        mEnterpriseCloudOwnerImageView = (ImageView) findViewById(R.id.personcameraenterprise_cloud_owner_imageView);
        mHkCloudOwnerImageView = (ImageView) findViewById(R.id.personcameraenterprise_hk_cloud_owner_imageView);
        mEnterpriseRSVcontanierLayout = (RelativeLayout) findViewById(R.id.personcameraenterprise_share_record_RLayout);
        mEnterpriseShareCamImageButton = (ImageButton) findViewById(R.id.personcameraenterprise_share_to_friend_imageButton);
        mEnterpriseShareCamTipsTextView = (TextView) findViewById(R.id.personcameraenterprise_share_to_friend_textview);
        mEnterpriseLiveLayout = (LinearLayout) findViewById(R.id.personcameraenterprise_live_layout);
        mEnterpriseLiveDoopenLayout = (LinearLayout) findViewById(R.id.personcameraenterprise_live_doopen_layout);
        mEnterpriseLiveOpeningLayout = (LinearLayout) findViewById(R.id.personcameraenterprise_live_opening_layout);
        mEnterpriseShareCloudLayout = (LinearLayout) findViewById(R.id.personcameraenterprise_cloud_share_layout);
        mEnterpriseHKCloudLayout = (LinearLayout) findViewById(R.id.personcameraenterprise_hk_cloud_owner_layout);
        mEnterpriseLiveOpeningImageView = (ImageView) findViewById(R.id.personcameraenterprise_live_opening_imgView);
        Glide.with(this).load(R.drawable.live_doopen).into(mEnterpriseLiveOpeningImageView);

        // The base-class setup runs after every view field of this subclass has been assigned.
        super.initView();
    }

    @Override
    protected void initLisitener() {
        // The base listeners go on first; each personal and enterprise pair then shares one
        // handler, so behaviour cannot differ between the two layouts.
        super.initLisitener();
        mShareCamImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealShareClick();
            }
        });
        mEnterpriseShareCamImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealShareClick();
            }
        });

        mCloudOwnerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCloudClick();
            }
        });
        mEnterpriseCloudOwnerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCloudClick();
            }
        });
        // The HK-cloud image leads to the same record flow as the other two cloud images.
        mHkCloudOwnerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCloudClick();
            }
        });
        mLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealliveClick();
            }
        });
        mEnterpriseLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealliveClick();
            }
        });
    }

    /**
     * Logs a tracking event and then opens the cloud-record screen, but for an online camera
     * (status 0) it first asks the server for the upload switch.
     */
    private void dealCloudClick() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ifOwner", TrackInfo.getIfOwner());
        paramMap.put("ifWIFI", TrackInfo.getIfWifi());
        trackEventWithOpenIDAndTime("startPlayRecord", "record", paramMap);
        // Offline cameras skip the server round trip and the confirmation dialog and open the
        // record screen directly.
        if (mStatus == 0) {
            showLoadingDialog();
            mPrivateCamAction.getUploadSwich(mDeviceId, new CommonResponseListener<UploadSwichData>() {
                @Override
                public void onSuccessListener(UploadSwichData object) {
                    dismissLoadingDialog();
                    // The explanatory dialog appears only when uploads are off (switch 0) and the
                    // user has not confirmed it before; isCloadClick stays true after the first
                    // confirm, so later clicks open the records directly.
                    if (!isCloadClick && object.getUploadSwitch() == 0) {
                        final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                        mNormalAlertDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.personal_camera_personal_cload_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                            @Override
                            public void onNormalAlertComplete() {
                                mNormalAlertDialog.dismiss();
                                isCloadClick = true;
                                // The current play state is saved before leaving so the base class
                                // can restore playback on return.
                                mIsOnResumePlay = isPlay;
                                RecordActivity.start(PersonalCameraActivity.this, mClouddays, mDeviceId, mCamName, mSnapshot, mIsOwner, freeRecordUse);
                            }
                        });

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(mNormalAlertDialog, "mNormalAlertDialog");
                        // The reply can arrive after the activity has saved its state, where a
                        // normal commit would throw; committing with state loss avoids that.
                        transaction.commitAllowingStateLoss();

                    } else {
                        mIsOnResumePlay = isPlay;
                        RecordActivity.start(PersonalCameraActivity.this, mClouddays, mDeviceId, mCamName, mSnapshot, mIsOwner, freeRecordUse);
                    }
                }

                @Override
                public void onFailedListener(VolleyError volleyError) {
                    // The loading dialog is dismissed on both paths; on failure no screen is
                    // opened.
                    dismissLoadingDialog();
                    String errorMsg = ErrorProcessor.getErrorMsg(volleyError);
                    ToastUtil.showToast(PersonalCameraActivity.this, errorMsg);
                }
            });
        } else {
            mIsOnResumePlay = isPlay;
            RecordActivity.start(this, mClouddays, mDeviceId, mCamName, mSnapshot, mIsOwner, freeRecordUse);
        }
    }

    /**
     * The share button's meaning follows the private flag: a private camera opens friend sharing,
     * a public one opens live settings.
     */
    private void dealShareClick() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("clickShare", "Share", paramMap);
        if (mIsPrivateCamera) {
            Intent intent = new Intent(getBaseContext(), ShareCameraMainActivity.class);
            intent.putExtra("deviceId", mDeviceId);
            startActivity(intent);
        } else {
            // A public share needs a cover image: the drawable currently on the cover view, or the
            // default snapshot resource when there is none.
            Bitmap bitmap;
            if (mCoverImageView != null && mCoverImageView.getDrawable() != null) {
                bitmap = FastBlurUtil.drawableToBitmap(mCoverImageView.getDrawable());
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snap_default);
            }
            // The image, name, id and a 160 by 90 density-scaled snapshot URL are handed over
            // through static fields and the application object rather than the intent, so they
            // must be set before startActivity.
            ShareConstantUtil.camBitmap = bitmap;
            ShareConstantUtil.camName = mCamName;
            ShareConstantUtil.deviceId = mDeviceId;
            ShareConstantUtil.bitmapUrl = GlideManager.getInstance(this).getDensityUrl(mSnapshot, 160.0F, 90.0F);
            CamApplication.Instance().setmShareBitmap(bitmap);
            Intent intent = new Intent(getBaseContext(), LiveSettingActivity.class);
            intent.putExtra("deviceId", mDeviceId);
            startActivity(intent);
        }
    }

    /**
     * Private cameras start the live setup flow; public cameras, already live, open the public
     * player instead.
     */
    private void dealliveClick() {
        if (mIsPrivateCamera) {
            // Builds the same cover image as dealShareClick and stores it with the id and snapshot
            // URL; the camera name is not stored here but passed directly to the setup screen.
            Bitmap bitmap;
            if (mCoverImageView != null && mCoverImageView.getDrawable() != null) {
                bitmap = FastBlurUtil.drawableToBitmap(mCoverImageView.getDrawable());
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snap_default);
            }
            ShareConstantUtil.camBitmap = bitmap;
            ShareConstantUtil.deviceId = mDeviceId;
            ShareConstantUtil.bitmapUrl = GlideManager.getInstance(this).getDensityUrl(mSnapshot, 160.0F, 90.0F);
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("ifOwner", TrackInfo.getIfOwner());
            trackEventWithOpenIDAndTime("clickLive", "live", paramMap);
            StartLiveSettingStepOneActivity.launch(this, mDeviceId, mCamName);
        } else {
            Context context = AppContextUtil.getContext();
            // The public player is opened only with a network connection; otherwise a
            // network-error toast stays for 3000 ms.
            if (NetUtil.isNetConntect(context)) {
                PublicCameraActivity.launchPersonalCamera(PersonalCameraActivity.this, mDeviceId, mCamName);
            } else {
                ToastUtil.showToast(AppContextUtil.getContext(), AppContextUtil.getContext().getString(R.string.eHttpNetworkError), 3000);
            }
        }
    }

    @Override
    protected void doReLayout() {
        super.doReLayout();
        // The enterprise container fills the space below the player: for example a 1800 px refresh
        // layout and a player area of 600.5 gives (int) 600.5 = 600 and a height of 1200.
        int height = mBGARefreshLayout.getHeight() - (int) playerAreaheight;
        // The cast requires the container's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEnterpriseRSVcontanierLayout.getLayoutParams();
        params.height = height;
        mEnterpriseRSVcontanierLayout.setLayoutParams(params);
        // The refresh runs on every relayout, not just the first, as long as the launch flag was
        // set.
        if(mIsAutoRefresh){
            doRefresh(false);
        }
    }

    @Override
    protected void doOrientationChange(int type) {
        super.doOrientationChange(type);
        // Landscape hides the app bar; the extra status bar view is toggled only on API 19 and 20,
        // where it is used to colour the status bar.
        if (type == TYPE_LANDSCAPE) {
            mAppBarLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mStatusBarView.setVisibility(View.GONE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mStatusBarView.setVisibility(View.VISIBLE);
            }
            mAppBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void updateVoiceRecordShareView() {
        // The share container is made visible first and then hidden again only in the
        // housekeeper-with-microphone case.
        mShareCamLayout.setVisibility(View.VISIBLE);
        // Devices with a microphone use the personal layout with voice controls; others use the
        // enterprise layout.
        if (SWJCatagoryUtil.hasMicroPhoneModule(mDeviceId)) {
            mEnterpriseRSVcontanierLayout.setVisibility(View.GONE);
            mRSVcontanierLayout.setVisibility(View.VISIBLE);
            if (ClientNonceUtil.checkIsHousekeeper()) {
                mShareCamLayout.setVisibility(View.GONE);
                mCloudOwnerLayout.setVisibility(View.GONE);
                mLiveLayout.setVisibility(View.GONE);
            }
        } else {
            mEnterpriseRSVcontanierLayout.setVisibility(View.VISIBLE);
            mRSVcontanierLayout.setVisibility(View.GONE);
            // For the enterprise layout, deviceType 0 shows the share-cloud and live entries, and
            // any other type shows the HK-cloud entry without live.
            if (deviceType == 0) {
                mEnterpriseShareCloudLayout.setVisibility(View.VISIBLE);
                mEnterpriseHKCloudLayout.setVisibility(View.GONE);
                mEnterpriseLiveLayout.setVisibility(View.VISIBLE);
            } else {
                mEnterpriseShareCloudLayout.setVisibility(View.GONE);
                mEnterpriseHKCloudLayout.setVisibility(View.VISIBLE);
                mEnterpriseLiveLayout.setVisibility(View.GONE);
            }
        }
        // Type 2 hides the personal live entry whichever layout was chosen above.
        if (deviceType == 2) {
            mLiveLayout.setVisibility(View.GONE);
        }
        if (mIsPrivateCamera) {
            // API 16 (Jelly Bean) added setBackground; older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mShareCamImageButton.setBackground(getResources().getDrawable(R.drawable.selector_share_imgbtn));
                mEnterpriseShareCamImageButton.setBackground(getResources().getDrawable(R.drawable.selector_en_share_imgbtn));
            } else {
                mShareCamImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_share_imgbtn));
                mEnterpriseShareCamImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_en_share_imgbtn));
            }
            // In private mode the button reads "share" and the live entry shows "doopen"; the else
            // branch switches both to the live-setting and "opening" states.
            mShareCamTipsTextView.setText(getText(R.string.personal_camera_share));
            mEnterpriseShareCamTipsTextView.setText(R.string.personal_camera_share);
            mLiveDoopenLayout.setVisibility(View.VISIBLE);
            mLiveOpeningLayout.setVisibility(View.GONE);
            mEnterpriseLiveOpeningLayout.setVisibility(View.GONE);
            mEnterpriseLiveDoopenLayout.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                mShareCamImageButton.setBackground(getResources().getDrawable(R.drawable.selector_live_imgbtn));
                mEnterpriseShareCamImageButton.setBackground(getResources().getDrawable(R.drawable.selector_en_live_imgbtn));
            } else {
                mShareCamImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_live_imgbtn));
                mEnterpriseShareCamImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_en_live_imgbtn));
            }
            mShareCamTipsTextView.setText(getText(R.string.perosnal_camera_live_setting));
            mEnterpriseShareCamTipsTextView.setText(R.string.perosnal_camera_live_setting);
            mLiveDoopenLayout.setVisibility(View.GONE);
            mLiveOpeningLayout.setVisibility(View.VISIBLE);
            mEnterpriseLiveOpeningLayout.setVisibility(View.VISIBLE);
            mEnterpriseLiveDoopenLayout.setVisibility(View.GONE);
        }
        // Status 0 is online; the wording also differs between private and public cameras.
        if (mStatus == 0) {
            if (mIsPrivateCamera) {
                mStateTextView.setText(getText(R.string.perosnal_camera_live_online));
            } else {
                mStateTextView.setText(getText(R.string.public_camera_live_online));
            }
        } else {
            if (mIsPrivateCamera) {
                mStateTextView.setText(getText(R.string.perosnal_camera_live_offline));
            } else {
                mStateTextView.setText(getText(R.string.public_camera_live_offline));
            }
        }
        // Outside housekeeper mode the cloud entry is always shown; in housekeeper mode it keeps
        // whatever visibility it already had.
        if (!ClientNonceUtil.checkIsHousekeeper()) {
            mCloudOwnerLayout.setVisibility(View.VISIBLE);
        }
        mNOSVoiceTipsTextView.setVisibility(View.VISIBLE);
        mNOSVoiceTitleTextView.setVisibility(View.VISIBLE);
        mNOSVoiceTimeTextView.setVisibility(View.VISIBLE);
        mNOSVoiceImageButton.setVisibility(View.VISIBLE);

        // The base update runs last and can still change the views set here.
        super.updateVoiceRecordShareView();
    }

    @Override
    protected void doRefresh(boolean isInitialize) {
        super.doRefresh(isInitialize);
        // The flow switch is fetched again only while its state is still -2.
        judgeFlowSwitchState();
    }

    /**
     * The event carries the new private flag, and the whole layout is recomputed so buttons, texts
     * and live entries match it.
     */
    public void onEvent(PersonalCamStateChangeEvent event) {
        mIsPrivateCamera = event.isPrivate();
        updateVoiceRecordShareView();
    }

    @Override
    protected void doSettingClick() {
        super.doSettingClick();
        DeviceSettingHostViewMainActivity.startRecordActivity(PersonalCameraActivity.this, mDeviceId, mSnapshot, freeRecordUse);
    }

    @Override
    protected void doFlowCensusClick() {
        // Any state other than 0, including -2 before the switch is fetched and -1, opens the
        // flow-statistics configuration page.
        super.doFlowCensusClick();
        // 已开通，进入配置页面
        if (mFlowCensusState != 0) {
            DeviceSettingFlowCensusActivity.startFlowCensusActivity(PersonalCameraActivity.this, mDeviceId);
        } else {
            // 弹出提示dialog
            NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
            // For state 0 the dialog offers to open the statistics; confirming leads to the record
            // settings page, and cancelling does nothing.
            mNormalSelectDialog.setNormalSelectDialog(R.string.device_setting_main_flow_census_dialog_title,
                    R.string.device_setting_main_flow_census_dialog_detail, R.string.device_setting_main_flow_census_dialog_open,
                    R.string.dialog_cancel, new NormalSelectDialog.OnNormalSelectListener() {
                        @Override
                        public void OnNormalSelectConfirm() {
                            // 进入录像设置页面
                            DeviceSettingHostViewMainActivity.startRecordActivity(PersonalCameraActivity.this, mDeviceId, mSnapshot, freeRecordUse);
                        }

                        @Override
                        public void OnNormalSelectCancel() {

                        }
                    });
            mNormalSelectDialog.show(PersonalCameraActivity.this, "flowOpenDialog");
        }
    }

    public void onEvent(FlowSwitchChangeEvent event) {
        // Events for other devices, and null events, are ignored; the new value replaces the
        // state, so a later click uses it without another request.
        if (event != null && mDeviceId.equals(event.getDeviceId())) {
            mFlowCensusState = event.getFlowSwitch();
        }
    }
}
