/*
 * Shows one sharing user's profile and permission switches for a single device, and lets the owner
 * change those permissions or cancel the share or invite. onCreate reads the device id, the
 * serialized user record and the launch source from the intent. It fills the user header, hides
 * the cancel button that does not match the share status, then fetches the current permission
 * flags. Each switch tap uploads one flag and puts the switch back if the upload fails. The cancel
 * buttons only open a CancelShareCameraDialog; requestCancelShareOrInvite sends the cancel and, on
 * success, returns RESULT_CODE_NEED_TO_REFRESH_DATA and finishes.
 */
package com.netease.camera.shareCamera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.SwitchButton;
import com.netease.camera.shareCamera.action.CancelShareOrInviteAction;
import com.netease.camera.shareCamera.action.ShareCameraAuthorityManagementActivityAction;
import com.netease.camera.shareCamera.datainfo.ShareCamAuthoritySettingsDownloadData;
import com.netease.camera.shareCamera.datainfo.ShareCamUserInfoData;
import com.netease.camera.shareCamera.dialog.CancelShareCameraDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享权限管理的页面
 */
public class ShareCameraAuthorityManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to setResult only after a cancel request succeeds, so the caller knows its user list
     * has changed.
     */
    public static final int RESULT_CODE_NEED_TO_REFRESH_DATA = 289;

    // 两向通话的控件
    private ViewGroup allowTwoWayCommunicationViewGroup;

    // 用户详细信息控件
    private ImageView mUserIconRiv;
    private TextView mNicknameTv;
    private TextView mOliveIdTv;
    /**
     * Shows the field the user was found by; it is hidden when the screen is opened from the share
     * list.
     */
    private TextView mMatchFieldTv;

    // 开关按钮
    private SwitchButton mAllowLookingOverRecordSb;
    private SwitchButton mAllowCommunicateBothwaySb;
    /**
     * Set from the downloaded settings and flipped back when an upload fails.
     */
    private SwitchButton mAllowReceivingGifAlertSb;

    // 取消共享或取消邀请按钮
    private Button mShareCancelBtn;
    /**
     * Only one of the two stays visible, chosen by the user's share status in onCreate.
     */
    private Button mInviteCancelBtn;

    // 是否展示空界面提示
    private LinearLayout emptyTipLinearLayout;
    /**
     * showEmptyTip keeps exactly one of these two layouts visible.
     */
    private LinearLayout switchOptionsLinearLayout;

    // 其他变量
    private String mDeviceId;
    /**
     * Expected in the intent extras; its uid is sent with every request this screen makes.
     */
    private ShareCamUserInfoData userInfoData;
    /**
     * When false, the screen was opened from friend search and matchType decides what the match
     * field shows.
     */
    private boolean startedFromSharedMainActivity;
    // 用户搜索类型
    private ShareCameraSearchFriendActivity.USER_MATCH_TYPE matchType;

    // Action
    private ShareCameraAuthorityManagementActivityAction mShareCameraAuthorityManagementActivityAction;
    /**
     * Each action's pending requests are cancelled in onDestroy.
     */
    private CancelShareOrInviteAction mCancelShareOrInviteAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 分享相机-打开分享相机用户详情页面时 上报
        Map<String, String> params = new HashMap<String, String>();
        params.put("ifOwner", TrackInfo.getIfOwner());
        // Paired with the exitUserProfile event sent from onDestroy.
        trackEventWithOpenIDAndTime("clickUserProfile", "Share", params);
        setLayout(R.layout.activity_share_camera_authority_management);
        setTitle(R.string.share_camera_share_user_authority_title);

        mDeviceId = getIntent().getStringExtra("deviceId");
        userInfoData = (ShareCamUserInfoData) getIntent().getSerializableExtra("userInfoData");
        // The default of true means a missing extra is handled like an opening from the share
        // list.
        startedFromSharedMainActivity = getIntent().getBooleanExtra("startedFromShareMainActivity", true);
        if (!startedFromSharedMainActivity) {
            // Read only for the search path; otherwise matchType stays null and is never checked.
            matchType = (ShareCameraSearchFriendActivity.USER_MATCH_TYPE) getIntent()
                    .getSerializableExtra("userMatchType");
        }

        // Actions
        mShareCameraAuthorityManagementActivityAction = new ShareCameraAuthorityManagementActivityAction();
        mCancelShareOrInviteAction = new CancelShareOrInviteAction();

        emptyTipLinearLayout = (LinearLayout) findViewById(R.id.share_camera_authority_management_empty_tip_ll);
        switchOptionsLinearLayout = (LinearLayout) findViewById(R.id.share_camera_authority_management_switch_options_ll);
        allowTwoWayCommunicationViewGroup = (ViewGroup) findViewById(R.id.share_camera_authority_management_allow_twoway_communication_rl);
        // 该相机无麦克风模块
        if (!SWJCatagoryUtil.hasMicroPhoneModule(mDeviceId)) {
            // The two-way talk row is hidden for devices without a microphone, so its switch
            // cannot be tapped.
            allowTwoWayCommunicationViewGroup.setVisibility(View.GONE);
        }
        mUserIconRiv = (ImageView) findViewById(R.id.share_camera_authority_management_usericon_riv);
        mNicknameTv = (TextView) findViewById(R.id.share_camera_authority_management_nickname_tv);
        mOliveIdTv = (TextView) findViewById(R.id.share_camera_authority_management_olive_id_tv);
        mMatchFieldTv = (TextView) findViewById(R.id.share_camera_authority_management_match_field_tv);

        mAllowLookingOverRecordSb = (SwitchButton) findViewById(R.id.share_camera_authority_management_allow_lookover_record_sb);
        mAllowCommunicateBothwaySb = (SwitchButton) findViewById(R.id.share_camera_authority_management_allow_using_communicate_bothway_sb);
        mAllowReceivingGifAlertSb = (SwitchButton) findViewById(R.id.share_camera_authority_management_allow_receiving_gif_alert_sb);

        mShareCancelBtn = (Button) findViewById(R.id.share_camera_authority_management_share_cancel_btn);
        mInviteCancelBtn = (Button) findViewById(R.id.share_camera_authority_management_invite_cancel_btn);

        // All five controls go to this activity's onClick, which tells them apart by view id.
        mAllowLookingOverRecordSb.setOnClickListener(this);
        mAllowCommunicateBothwaySb.setOnClickListener(this);
        mAllowReceivingGifAlertSb.setOnClickListener(this);
        mShareCancelBtn.setOnClickListener(this);
        mInviteCancelBtn.setOnClickListener(this);

        // 初始化时默认不展示空提示内容
        showEmptyTip(false);

        // 展示用户详细信息
        if (!TextUtils.isEmpty(userInfoData.getHeadPicUrl())) {
            // The default head portrait is used as the placeholder and also when loading fails;
            // with no URL it is set directly.
            Glide.with(this).load(userInfoData.getHeadPicUrl()).dontAnimate()
                    .placeholder(R.drawable.personalcenter_default_headportrait)
                    .error(R.drawable.personalcenter_default_headportrait).into(mUserIconRiv);
        } else {
            mUserIconRiv.setImageResource(R.drawable.personalcenter_default_headportrait);
        }

        mNicknameTv.setText(userInfoData.getNickName());
        mOliveIdTv.setText("青果ID：" + userInfoData.getOliveId());
        // 展示匹配字段
        if (!startedFromSharedMainActivity) {
            // OLIVE_ID hides the field because the ID is already shown above. PHONE_NUMBER adds a
            // label, EMAIL shows the bare account. Any other value leaves the field as the layout
            // defines it.
            if (matchType == ShareCameraSearchFriendActivity.USER_MATCH_TYPE.OLIVE_ID) {
                mMatchFieldTv.setVisibility(View.GONE);
            } else if (matchType == ShareCameraSearchFriendActivity.USER_MATCH_TYPE.PHONE_NUMBER) {
                mMatchFieldTv.setText("手机号：" + userInfoData.getUserAccount());
            } else if (matchType == ShareCameraSearchFriendActivity.USER_MATCH_TYPE.EMAIL) {
                mMatchFieldTv.setText(userInfoData.getUserAccount());
            }
        } else {// 如果是通过点击共享好友列表item进入,不展示匹配字段信息
            mMatchFieldTv.setVisibility(View.GONE);
        }

        // the share status, possible values are: (0 sharing, 1 invited but not accepted)
        switch (userInfoData.getShareStatus()) {
            // Status 1 keeps only the invite-cancel button and status 0 keeps only the
            // share-cancel button. Any other value leaves both visible.
            case 1:// 1代表('邀请中')
                mShareCancelBtn.setVisibility(View.GONE);
                break;
            case 0:// 0代表('共享中')
                mInviteCancelBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // 点击空提示时重新获取权限设置
        emptyTipLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAuthorityDownload();
            }
        });

        shareAuthorityDownload();
    }

    @Override
    public void onClick(View v) {
        // Each switch passes its current checked state as the new value, along with its authority
        // type: 0 for record viewing, 1 for two-way talk, 2 for GIF alerts.
        switch (v.getId()) {
            case R.id.share_camera_authority_management_allow_lookover_record_sb:
                shareAuthorityUpload(mAllowLookingOverRecordSb.isChecked(), 0,
                        mAllowLookingOverRecordSb);
                break;
            case R.id.share_camera_authority_management_allow_using_communicate_bothway_sb:
                shareAuthorityUpload(mAllowCommunicateBothwaySb.isChecked(),
                        1, mAllowCommunicateBothwaySb);
                break;
            case R.id.share_camera_authority_management_allow_receiving_gif_alert_sb:
                shareAuthorityUpload(mAllowReceivingGifAlertSb.isChecked(), 2,
                        mAllowReceivingGifAlertSb);
                break;
            case R.id.share_camera_authority_management_invite_cancel_btn:
                // Both cancel buttons open the same dialog under the same tag; the choice between
                // share and invite is made by the server from the uid.
                new CancelShareCameraDialog().show(this, "CancelShareCameraDialogTag");
                break;
            case R.id.share_camera_authority_management_share_cancel_btn:
                new CancelShareCameraDialog().show(this, "CancelShareCameraDialogTag");
                break;
            default:
                break;
        }
    }

    /**
     * 是否显示提示内容为“暂无信息” true:显示 false:不显示
     */
    private void showEmptyTip(boolean isShow) {
        // INVISIBLE, not GONE, so the hidden layout still keeps its space and the page does not
        // jump when they swap.
        if (isShow) {
            emptyTipLinearLayout.setVisibility(View.VISIBLE);
            switchOptionsLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyTipLinearLayout.setVisibility(View.INVISIBLE);
            switchOptionsLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public and not called inside this class. It sends the logged-in user's name, area code, the
     * device id and the shared user's uid.
     */
    public void requestCancelShareOrInvite() {
        showLoadingDialog();
        mCancelShareOrInviteAction.requestCancelShareOrInvite(GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(), mDeviceId, userInfoData.getUid(),
                new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData data) {
                        // The result is set before finish() so that the caller receives it.
                        ShareCameraAuthorityManagementActivity.this.setResult(RESULT_CODE_NEED_TO_REFRESH_DATA);
                        finish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailedListener(VolleyError volleyError) {
                        // On network failure the screen stays open with a toast, so the user can
                        // try again.
                        volleyError.printStackTrace();
                        ToastUtil.showShortToast(ShareCameraAuthorityManagementActivity.this, getResources()
                                .getString(R.string.share_camera_share_sent_invite_response_network_error));
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Fetches the shared user's three permission flags for this device. On any failure the
     * switches are replaced by the tappable empty tip.
     */
    private void shareAuthorityDownload() {
        showLoadingDialog();
        mShareCameraAuthorityManagementActivityAction.requestShareCamAuthoritySettingsDownload(GlobalSessionManager
                .getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode(), mDeviceId,
                userInfoData.getUid(), new CommonResponseListener<ShareCamAuthoritySettingsDownloadData>() {
                    @Override
                    public void onSuccessListener(ShareCamAuthoritySettingsDownloadData data) {
                        // Only a body code of 200 counts as success; a delivered response with
                        // another code is handled like a network failure.
                        if (data.getCode() == 200) {
                            showEmptyTip(false);
                            // Each flag is 1 for on; for example getCanViewRecord 1 checks the
                            // record switch, and 0 or any other value unchecks it.
                            boolean viewRecord = (data.getResult().getCanViewRecord() == 1 ? true : false);
                            boolean sendVoice = (data.getResult().getCanSendVoice() == 1 ? true : false);
                            boolean getGif = (data.getResult().getCanGetGif() == 1 ? true : false);

                            mAllowLookingOverRecordSb.setChecked(viewRecord);
                            mAllowCommunicateBothwaySb.setChecked(sendVoice);
                            mAllowReceivingGifAlertSb.setChecked(getGif);
                        } else {
                            showEmptyTip(true);
                            ToastUtil.showShortToast(ShareCameraAuthorityManagementActivity.this, "获取权限设置信息失败！");
                        }
                        // The loading dialog is dismissed on both branches and in
                        // onFailedListener, so it never stays up after a response.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailedListener(VolleyError volleyError) {
                        // The empty tip replaces the switches, so stale or default switch states
                        // are never shown as real settings.
                        showEmptyTip(true);
                        volleyError.printStackTrace();
                        ToastUtil.showShortToast(ShareCameraAuthorityManagementActivity.this, "获取权限设置信息失败！");
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 上传权限信息，失败时把开关恢复为原状态
     */
    private synchronized void shareAuthorityUpload(final boolean isOpen, int shareCameraAuthorityType,
            final SwitchButton switchButton) {
        // synchronized only covers sending the request, because the result arrives later through
        // the listener.
        showLoadingDialog();
        // For example, turning GIF alerts on sends type 2 with value 1.
        int currentValue = isOpen ? 1 : 0;
        mShareCameraAuthorityManagementActivityAction.requestShareCamAuthoritySettingsUpload(GlobalSessionManager
                .getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode(), mDeviceId,
                shareCameraAuthorityType, currentValue, userInfoData.getUid(),
                new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData data) {
                        // A non-200 body code reverts the switch without a toast, while a network
                        // failure also shows one.
                        if (data.getCode() != 200) {
                            switchButton.setChecked(!isOpen);
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailedListener(VolleyError volleyError) {
                        // Reverts the switch to its state before the tap: if isOpen was true, the
                        // switch is unchecked again.
                        switchButton.setChecked(!isOpen);
                        ToastUtil.showShortToast(ShareCameraAuthorityManagementActivity.this, "权限设置失败，请重试");
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any requests of both actions still pending as the screen closes.
        mShareCameraAuthorityManagementActivityAction.cancelAllRequest();
        mCancelShareOrInviteAction.cancelAllRequest();
        // 分享相机-关闭分享相机用户详情页面时 上报
        Map<String, String> params = new HashMap<String, String>();
        params.put("ifOwner", TrackInfo.getIfOwner());
        // Reports leaving the user profile, with the same ifOwner parameter as the event sent on
        // opening.
        trackEventWithOpenIDAndTime("exitUserProfile", "Share", params);
        super.onDestroy();
    }
}
