/*
 * Shows the scanned host user's avatar, nickname, id and camera name in a dialog, and lets the
 * user send a request to watch that camera. setInfo must be called before the view is built,
 * because onCreateView reads userInfo's result with no null check. Sending goes through the one
 * AskToWatchHostCameraAction created in onCreateDialog. Whichever callback arrives, the dialog
 * hides the activity's loading dialog, dismisses itself and tells the hosting CaptureActivity to
 * resume scanning. Tearing down the view fires the optional dismiss callback and cancels pending
 * requests.
 */
package com.netease.camera.shareCamera.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;
import com.netease.camera.shareCamera.action.AskToWatchHostCameraAction;
import com.netease.camera.shareCamera.datainfo.UserInfoByScanQRcodeData;

/**
 * Must be hosted by a CaptureActivity, because the click handlers and both response callbacks cast
 * getContext() to it.
 */
public class ShareRequestByQRcodeScanningDialog extends DialogFragment{
    //用户信息
    private UserInfoByScanQRcodeData userInfo = null;
    //所扫描的二维码内包含的摄像机id
    private String deviceId = null;
    //控件引用
    private ImageView headPicImageView;
    private TextView nicknameTextView;
    private TextView oliveIdTextView;
    private TextView cameraNameTextView;
    private Button sendRequestButton;
    private ImageView closeImageView;

    /**
     * Stores both values as given. deviceId is sent unchanged as the camera id of the share
     * request, and userInfo feeds every field in onCreateView.
     */
    public void setInfo(UserInfoByScanQRcodeData userInfo,String deviceId){
        this.userInfo = userInfo;
        this.deviceId = deviceId;
    }
    /**
     * Optional. It is called from onDestroyView, so it fires whenever the view is torn down,
     * whether by the close icon, after a response, or by the fragment manager.
     */
    public void setDismissCallback(DismissCallback dismissCallback) {
        mDismissCallback = dismissCallback;
    }
    private DismissCallback mDismissCallback;
    /**
     * One action per dialog: built in onCreateDialog, used by the send button, and cancelled
     * through cancelAllRequest in onDestroyView.
     */
    private AskToWatchHostCameraAction mAskToWatchHostCameraAction;
    public interface DismissCallback {
        void onDialogDismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        mAskToWatchHostCameraAction = new AskToWatchHostCameraAction();
        // Touches outside the window do not dismiss the dialog, so the close icon and the request
        // outcome are the visible ways it closes.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // The transparent background lets the layout's own shape show. requestFeature has to run
        // before content is set, which DialogFragment does later when it attaches the view.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_request_by_qr_code_scanning,container,false);
        closeImageView = (ImageView) view.findViewById(R.id.dialog_share_request_qr_close_window_iv);
        headPicImageView = (ImageView) view.findViewById(R.id.dialog_share_request_qr_hostuser_pic_iv);
        nicknameTextView = (TextView) view.findViewById(R.id.dialog_share_request_qr_hostuser_nickname_tv);
        oliveIdTextView = (TextView) view.findViewById(R.id.dialog_share_request_qr_hostuser_oliveid_tv);
        cameraNameTextView = (TextView) view.findViewById(R.id.dialog_share_request_qr_hostuser_camera_name_tv);
        sendRequestButton = (Button) view.findViewById(R.id.dialog_share_request_qr_send_request_btn);
        //加载用户头像
        if(!TextUtils.isEmpty(userInfo.getResult().getHeadPic())) {
            // Glide shows the default portrait while loading and again if the URL fails. An empty
            // or null URL skips Glide, and the else branch sets the same drawable directly.
            Glide.with(getContext())
                    .load(userInfo.getResult().getHeadPic())
                    .dontAnimate()
                    .placeholder(R.drawable.personalcenter_default_headportrait)
                    .error(R.drawable.personalcenter_default_headportrait)
                    .into(headPicImageView);
        }else{
            headPicImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.personalcenter_default_headportrait));
        }
        // Text comes straight from the result. A null value leaves the TextView empty.
        nicknameTextView.setText(userInfo.getResult().getNickName());
        oliveIdTextView.setText(userInfo.getResult().getOliveAppId());
        cameraNameTextView.setText(userInfo.getResult().getCameraName());
        //关闭弹框
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then resumes the CaptureActivity's scanner so another code can
                // be read.
                dismiss();
                ((CaptureActivity)getContext()).restartScanning();
            }
        });
        //发送请求
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getContext()).showLoadingDialog();
                // The loading dialog is shown through the BaseActivity cast and hidden in both
                // callbacks through the CaptureActivity cast. The request carries the session's
                // user name and area code plus the scanned camera id.
                mAskToWatchHostCameraAction.requestShareInvite(GlobalSessionManager.getInstance().getUserName(),
                        GlobalSessionManager.getInstance().getAreaCode(),
                        deviceId,
                        new CommonResponseListener<DefaultData>() {
                            @Override
                            public void onSuccessListener(DefaultData data) {
                                int errorCode = data.getCode();
                                // A response that reaches the success callback can still carry a
                                // failure code. 200 shows the success toast, and three listed
                                // codes each pick their own failure string. Any other code shows
                                // the generic failed string. For example, 1220026 shows the
                                // already_sharer string.
                                switch (errorCode) {
                                    case 200:
                                        ToastUtil.showShortToast(getContext(),getResources().getString(R.string.share_camera_scan_qrcode_request_sent_successfully));

                                        break;
                                    case 1220003:
                                        ToastUtil.showShortToast(getContext(),getResources().getString(R.string.share_camera_scan_qrcode_request_sent_failed_for_user_not_found));

                                        break;
                                    case 1220021:
                                        ToastUtil.showShortToast(getContext(),getResources().getString(R.string.share_camera_scan_qrcode_request_sent_failed_for_reach_population_limit));

                                        break;
                                    case 1220026:
                                        ToastUtil.showShortToast(getContext(),getResources().getString(R.string.share_camera_scan_qrcode_request_sent_failed_for_already_sharer));

                                        break;
                                    default:
                                        ToastUtil.showShortToast(getContext(),getResources().getString(R.string.share_camera_scan_qrcode_request_sent_failed));

                                        break;
                                }
                                ((CaptureActivity)getContext()).dismissLoadingDialog();
                                // dismissAllowingStateLoss is used because the response may arrive
                                // after the activity saved its state, where plain dismiss would
                                // throw an IllegalStateException.
                                ShareRequestByQRcodeScanningDialog.this.dismissAllowingStateLoss();
                                ((CaptureActivity)getContext()).restartScanning();
                            }
                            @Override
                            public void onFailedListener(VolleyError error) {
                                //获取errorCode
                                error.printStackTrace();
                                // An HttpDataError with code 1220021 shows the share-limit message
                                // in a ShareInviteResponseErrorDialog. Every other HttpDataError,
                                // and any other VolleyError, shows the network-error message. All
                                // three branches use the same fragment tag.
                                if(error instanceof HttpDataError){
                                    HttpDataError errorData = (HttpDataError) error;
                                    if(errorData.getErrorCode() == 1220021){//达到分享限制
                                        ShareInviteResponseErrorDialog mAskSharerResponseErrorDialog = new ShareInviteResponseErrorDialog();
                                        mAskSharerResponseErrorDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_overflow_share_limit));
                                        mAskSharerResponseErrorDialog.show((CaptureActivity)getContext(),"shareRequestByQRcodeScanningDialogTag");
                                    }else{
                                        ShareInviteResponseErrorDialog mAskSharerResponseErrorDialog = new ShareInviteResponseErrorDialog();
                                        mAskSharerResponseErrorDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                                        mAskSharerResponseErrorDialog.show((CaptureActivity)getContext(),"shareRequestByQRcodeScanningDialogTag");
                                    }
                                }else{
                                    ShareInviteResponseErrorDialog mAskSharerResponseErrorDialog = new ShareInviteResponseErrorDialog();
                                    mAskSharerResponseErrorDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                                    mAskSharerResponseErrorDialog.show((CaptureActivity)getContext(),"shareRequestByQRcodeScanningDialogTag");
                                }
                                ((CaptureActivity)getContext()).dismissLoadingDialog();
                                // The failure path closes the same way as the success path, so the
                                // scanner resumes whatever the outcome.
                                ShareRequestByQRcodeScanningDialog.this.dismissAllowingStateLoss();
                                ((CaptureActivity)getContext()).restartScanning();
                            }
                        });

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs whenever the fragment's view is destroyed, not only after an explicit dismiss.
        if (null != mDismissCallback) {
            mDismissCallback.onDialogDismiss();
        }
        super.onDestroyView();
        if (null != mAskToWatchHostCameraAction) {
            mAskToWatchHostCameraAction.cancelAllRequest();
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss instead of DialogFragment.show, so calling it
     * after onSaveInstanceState does not throw. The added dialog can then be lost if that saved
     * state is restored.
     */
    public void show(FragmentActivity fa, String tag) {
        FragmentManager fm = fa.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

}
