/*
 * Screen where the user enters an activation code for one camera and activates a recording
 * package, in two steps. A tap first calls checkActiveCode, and its success opens a confirm dialog
 * with the package's record days and duration. Confirming calls activeCode, which sends
 * activeDevice and, on success, posts RecordInfoRefreshEvent(true) so a listening screen reloads.
 * Both steps map known server error codes to local strings and otherwise fall back to
 * ErrorProcessor. A second link opens the cloud purchase page from SquareLinkManager, and
 * onDestroy cancels any pending requests.
 */
package com.netease.camera.buyRecord.actvity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.buyRecord.action.BuyRecordAction;
import com.netease.camera.buyRecord.datainfo.ActiveCodeInfo;
import com.netease.camera.buyRecord.datainfo.ActiveDeviceInfo;
import com.netease.camera.buyRecord.event.RecordInfoRefreshEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class ActiveDeviceActivity extends BaseActivity{

    private Button mActiveButton;

    private TextView mBuyRecordTextView;

    private BuyRecordAction mBuyRecordAction;

    private EditText mActiveEditText;

    /**
     * Camera id from the launching intent, sent with both requests; it is null if the extra was
     * absent.
     */
    private String deviceId;

    /**
     * Puts the device id under the same key that onCreate reads, so the two key strings must
     * match.
     */
    public static void launchActiveDeviceActivity(Context context, String deviceId) {
        Intent intent = new Intent(context,ActiveDeviceActivity.class);
        intent.putExtra("deviceId",deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_activedevice);
        setToolbarTitle(getString(R.string.activedevice_title));

        deviceId = getIntent().getStringExtra("deviceId");

        mActiveButton = (Button) findViewById(R.id.activedevice_active_button);

        mActiveEditText = (EditText) findViewById(R.id.activedevice_active_edittext);

        mBuyRecordTextView = (TextView) findViewById(R.id.activedevice_buy_textview);

        mActiveEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The gate checks length only. The button enables once the field holds more than 20
            // characters, so 20 characters keep it disabled and 21 enable it. The content itself
            // is not checked here.
            @Override
            public void afterTextChanged(Editable s) {
                String code = mActiveEditText.getText().toString();
                if(code.length() > 20){
                    mActiveButton.setEnabled(true);
                }else{
                    mActiveButton.setEnabled(false);
                }
            }
        });

        // Created with this activity as context. onDestroy cancels through this same instance.
        mBuyRecordAction = new BuyRecordAction(this);
        mActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until one of the callbacks below dismisses it.
                showLoadingDialog();
                mBuyRecordAction.checkActiveCode(deviceId, mActiveEditText.getText().toString(), new CommonResponseListener<ActiveCodeInfo>() {
                    @Override
                    public void onSuccessListener(ActiveCodeInfo response) {
                        dismissLoadingDialog();
                        // The dialog is final so the confirm callback can dismiss it before it
                        // starts activation.
                        final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
                        mNormalSelectDialog.setConfirmId(R.string.activedevice_dialog_sure);
                        mNormalSelectDialog.setCancelId(R.string.dialog_cancel);
                        // String.format fills the detail text with record days first and duration
                        // second, so the resource's placeholders must accept them in that order.
                        mNormalSelectDialog.setNormalSelectDialog(getString(R.string.activedevice_dialog_title),
                                String.format(getString(R.string.activedevice_dialog_detial),response.getResult().getRecordDay(),response.getResult().getDurationTime())
                                , new NormalSelectDialog.OnNormalSelectListener() {
                                    @Override
                                    public void OnNormalSelectConfirm() {
                                        mNormalSelectDialog.dismiss();
                                        // Reads the field again at confirm time, so activation
                                        // sends whatever the field holds then.
                                        activeCode();
                                    }

                                    @Override
                                    public void OnNormalSelectCancel() {

                                    }
                                });
                        mNormalSelectDialog.show(getSupportFragmentManager().beginTransaction(), "mNormalAlertDialog");
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        dismissLoadingDialog();

                        String errorMsg = null ;
                        // Known server error codes get their own strings. Any other error falls
                        // back to ErrorProcessor's text.
                        if(error instanceof HttpDataError){
                            // The same five codes and strings are mapped again in activeCode; keep
                            // both lists in step when either one changes.
                            if(((HttpDataError) error).getErrorCode() == 1220001){
                                errorMsg = getString(R.string.activedevice_errorcode_1220001);
                            }else if(((HttpDataError) error).getErrorCode() == 1220027){
                                errorMsg = getString(R.string.activedevice_errorcode_12200027);
                            }else if(((HttpDataError) error).getErrorCode() == 1220024){
                                errorMsg = getString(R.string.activedevice_errorcode_12200024);
                            }else if(((HttpDataError) error).getErrorCode() == 1220035){
                                errorMsg = getString(R.string.activedevice_errorcode_12200035);
                            }else if(((HttpDataError) error).getErrorCode() == 1220036){
                                errorMsg = getString(R.string.activedevice_errorcode_12200036);
                            }else{
                                errorMsg = ErrorProcessor.getErrorMsg(error);
                            }
                        }else {
                            errorMsg = ErrorProcessor.getErrorMsg(error);
                        }
                        ToastUtil.showToast(ActiveDeviceActivity.this,errorMsg);

                    }
                });
            }
        });

        // The cloud URL may not be loaded yet. In that case the user gets a try-later toast and
        // refreshDataFromServer is called, and a later tap opens the page once a URL is available.
        mBuyRecordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SquareLinkManager.getInstance().getClouds();
                if (url == null) {
                    ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
                    SquareLinkManager.getInstance().refreshDataFromServer();
                } else {
                    BuyCameraWebActivity.launchWebActivity(ActiveDeviceActivity.this, url, R.string.home_buycamera_title);
                }
            }
        });

    }

    /**
     * Second step, reached only from the confirm dialog. On success it shows a toast and posts the
     * refresh event; this screen does not close itself.
     */
    private void activeCode() {
        showLoadingDialog();
        mBuyRecordAction.activeDevice(deviceId, mActiveEditText.getText().toString(), new CommonResponseListener<ActiveDeviceInfo>() {
            @Override
            public void onSuccessListener(ActiveDeviceInfo response) {
                dismissLoadingDialog();
                ToastUtil.showToast(ActiveDeviceActivity.this,"激活成功");
                // BuyRecordActivty reloads its package info when it receives this event with a
                // true flag.
                EventBus.getDefault().post(new RecordInfoRefreshEvent(true));
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                String errorMsg = null ;
                // Same error mapping as the check step. Codes outside the list and failures that
                // are not HttpDataError use ErrorProcessor's text.
                if(error instanceof HttpDataError){
                    if(((HttpDataError) error).getErrorCode() == 1220001){
                        errorMsg = getString(R.string.activedevice_errorcode_1220001);
                    }else if(((HttpDataError) error).getErrorCode() == 1220027){
                        errorMsg = getString(R.string.activedevice_errorcode_12200027);
                    }else if(((HttpDataError) error).getErrorCode() == 1220024){
                        errorMsg = getString(R.string.activedevice_errorcode_12200024);
                    }else if(((HttpDataError) error).getErrorCode() == 1220035){
                        errorMsg = getString(R.string.activedevice_errorcode_12200035);
                    }else if(((HttpDataError) error).getErrorCode() == 1220036){
                        errorMsg = getString(R.string.activedevice_errorcode_12200036);
                    }else{
                        errorMsg = ErrorProcessor.getErrorMsg(error);
                    }
                }else {
                    errorMsg = ErrorProcessor.getErrorMsg(error);
                }
                ToastUtil.showToast(ActiveDeviceActivity.this,errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops in-flight callbacks from dismissing dialogs or showing toasts for
        // an activity that is gone.
        mBuyRecordAction.cancelRequest();
    }
}
