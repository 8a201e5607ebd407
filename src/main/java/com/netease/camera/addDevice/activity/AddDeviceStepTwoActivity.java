/*
 * Collects the Wi-Fi password and camera name for the second step of adding a camera, then asks
 * the server whether the name is acceptable before moving to step three. The device id, location
 * and Wi-Fi name come in through start(), and the Wi-Fi name is re-read from the current
 * connection on every resume. A tap on the next button runs a length check, then a Wi-Fi
 * connection check, then the name check through AddDeviceAction, and each failing stage stops with
 * a dialog or toast. Leaving by the toolbar back icon or the back key copies the name and password
 * into AddConstant's static fields, which onCreate reads to prefill the form the next time this
 * screen opens.
 */
package com.netease.camera.addDevice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.addDevice.action.AddDeviceAction;
import com.netease.camera.addDevice.constant.AddConstant;
import com.netease.camera.addDevice.datainfo.CheckCameraData;
import com.netease.camera.addDevice.util.DeviceIdHelper;
import com.netease.camera.addDevice.util.SoundPlayer;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.KeyboradUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加摄像机第二步（相机信息设置）
 */
public class AddDeviceStepTwoActivity extends BaseActivity {

    private Button nextStepButton;
    private EditText wifiEdit;
    private EditText passEdit;
    private EditText camNameEdit;
    private RelativeLayout rootLayout;
    private ImageView showPassImage;
    private ImageView deleteImage;
    private TextView supportWifiText;

    /**
     * When true, the next tap on showPassImage reveals the password text; when false, the next tap
     * masks it again.
     */
    private Boolean passVisible = true;
    //下一页需要传递的参数
    private String deviceId;
    private String wifiName;
    /**
     * Passed through untouched to step three.
     */
    private double[] location;

    private AddDeviceAction addDeviceAction;
    private SoundPlayer voicePlayer;
    /**
     * 启动此Act跳转
     *
     * @param context
     * @param deviceId
     */
    public static void start(Context context, String deviceId, double[] location, String wifiName) {
        // These extra keys must match the ones read in onCreate, or the values arrive as null.
        Intent intent = new Intent(context, AddDeviceStepTwoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("location", location);
        intent.putExtra("wifiname", wifiName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_adddevicetwo);
        this.enableCustomToolbar();
        this.setCustomTitleText(R.string.adddevice_step2title);
        this.setCustomLeftDrawable(R.drawable.icon_back_white);
        this.addDeviceAction = new AddDeviceAction(this);
        this.voicePlayer = new SoundPlayer(this);

        this.deviceId = getIntent().getStringExtra("deviceId");
        this.location = getIntent().getDoubleArrayExtra("location");
        this.wifiName = getIntent().getStringExtra("wifiname");

        initViews();

        //初始化控件数值
        if (!AddConstant.ADD_CAMNAME.equals("")) {
            camNameEdit.setText(AddConstant.ADD_CAMNAME);
        }
        if (!AddConstant.ADD_PASS.equals("")) {
            passEdit.setText(AddConstant.ADD_PASS);
        }

        // The voice prompt plays only for devices whose category is NOT_SWJ.
        if (SWJCatagoryUtil.getCatagory(this.deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
            this.voicePlayer.play(R.raw.voice_3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the Wi-Fi name that came with the intent, so the name shown and later submitted
        // matches the network connected when the screen returns, for example after the user
        // switches networks in system settings.
        this.wifiName = NetUtil.getWifiName();
        updateWifiName();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the voice prompt so it does not keep playing while the screen is hidden.
        this.voicePlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.addDeviceAction != null) {
            // Cancels any step-two request still pending; nulling the field keeps the guard from
            // cancelling twice.
            this.addDeviceAction.cancelStepTwo();
            this.addDeviceAction = null;
        }

        this.voicePlayer.release();
    }

    /**
     * Only the text shown is shortened; this.wifiName keeps the full name for the length check and
     * for step three. A 25-character name shows as its first 20 characters plus "...". An empty
     * name leaves the field unchanged.
     */
    private void updateWifiName() {

        if (!this.wifiName.equals("")) {
            String wifiName = this.wifiName;
            //过长的截断并且加……
            if (this.wifiName.length() > 20) {
                wifiName = this.wifiName.substring(0, 20) + "...";
            }
            wifiEdit.setText(wifiName);
        }
    }

    private void initViews() {
        nextStepButton = (Button) this.findViewById(R.id.adddevicetwo_nextstep_button);
        wifiEdit = (EditText) this.findViewById(R.id.adddevicetwo_wifi_edt);
        passEdit = (EditText) this.findViewById(R.id.adddevicetwo_pass_edt);
        camNameEdit = (EditText) this.findViewById(R.id.adddevicetwo_camname_edt);
        deleteImage = (ImageView) this.findViewById(R.id.adddevice_input_delete_imageview);
        showPassImage = (ImageView) this.findViewById(R.id.adddevice_input_show_imageview);
        rootLayout = (RelativeLayout) this.findViewById(R.id.adddevicetwo_layout);
        supportWifiText = (TextView) this.findViewById(R.id.adddevicetwo_supportwifi_txv);


        //点击显示弹窗确定
        wifiEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final NormalAlertDialog dialog = new NormalAlertDialog();
                dialog.setIsBack(false);
                dialog.setNormalAlertDialog(R.string.adddevicestep2_wifiseting_dialog_title, R.string.adddevicestep2_wifiseting_dialog_detail, R.string.adddevicestep2_wifiseting_dialog_setting, new NormalAlertDialog.OnNormalAlertListener() {
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                        // FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started
                        // from the base context rather than from the activity itself.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getBaseContext().startActivity(intent);
                    }
                });
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "mNormalAlertDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, instead of throwing.
                ft.commitAllowingStateLoss();
            }
        });

        //点击删除按钮，清空输入框
        deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空
                camNameEdit.setText("");
            }
        });

        supportWifiText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("WiFiSupport", "camConfigAdd", map);

                final NormalAlertDialog dialog = new NormalAlertDialog();
                dialog.setNormalAlertDialog(R.string.adddevicestep2_wifisupport_dialog_title, R.string.adddevicestep2_wifisupport_dialog_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                    }
                });
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "mNormalAlertDialog");
                ft.commitAllowingStateLoss();
            }
        });

        // 点击显示密码按钮
        showPassImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //如果当前输入框处于可见，则不可见；如果处于不可见，则可见。
                if (passVisible) {
                    showPassImage.setImageResource(R.drawable.adddevice_step2_input_show);
                    passVisible = false;
                    // With an empty field only the icon and the flag change; the input type is
                    // updated on a later tap once text exists.
                    if (passEdit.getText().length() > 0) {
                        passEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Puts the cursor back at the end of the text after the input type
                        // changes.
                        passEdit.setSelection(passEdit.getText().toString().length());
                    }
                } else {
                    showPassImage.setImageResource(R.drawable.adddevice_step2_input_unshow);
                    passVisible = true;
                    if (passEdit.getText().length() > 0) {
                        passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passEdit.setSelection(passEdit.getText().toString().length());
                    }
                }
            }
        });

        // 点击跳往下一部按钮
        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("sendTheConfigurationInformation", "camConfigAdd", map);

                String wifiPass = passEdit.getText().toString();

                // The full Wi-Fi name from this.wifiName is checked here, not the possibly
                // truncated text in wifiEdit.
                if (DeviceIdHelper.isWithinLengthLimit(wifiName, wifiPass)) {
                    checkWifiAndSubmit();
                } else {
                    final NormalAlertDialog dialog = new NormalAlertDialog();
                    dialog.setNormalAlertDialog(R.string.adddevice_wifipasstoolong_title, R.string.adddevice_wifipasstoolong_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                        public void onNormalAlertComplete() {
                            dialog.dismiss();
                        }
                    });
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, "mNormalAlertDialog");
                    ft.commitAllowingStateLoss();
                }

            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboradUtil.closeKeyborad(AddDeviceStepTwoActivity.this);
            }
        });
    }

    /**
     * 检测Wi-Fi
     */
    private void checkWifiAndSubmit() {
        // Submission needs an active Wi-Fi connection; without one only the error dialog is shown
        // and no request is made.
        if (!NetUtil.isWifiConnect(this)) {
            // wifi 连接错误弹窗提示

            final NormalAlertDialog dialog = new NormalAlertDialog();
            dialog.setNormalAlertDialog(R.string.adddevice_wifierror_title, R.string.adddevice_wifierror_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                public void onNormalAlertComplete() {
                    dialog.dismiss();
                }
            });

            dialog.show(this, "addDeviceStepTwo");
        } else {
            submitCamName();
        }
    }

    private void submitCamName() {
        // The loading dialog is dismissed in both the success and the failure callback.
        this.showLoadingDialog();

        final String camName;
        if (camNameEdit.getText().toString().length() > 0) {
            camName = camNameEdit.getText().toString();
        } else {
            // An empty name field falls back to the hint text, so a name is always sent.
            camName = camNameEdit.getHint().toString();
        }

        this.addDeviceAction.checkCamName(this.deviceId, camName, new CommonResponseListener() {

            @Override
            public void onSuccessListener(Object arg0) {
                onCheckResult((CheckCameraData) arg0);
            }

            @Override
            public void onFailedListener(VolleyError error) {

                dismissLoadingDialog();
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(AddDeviceStepTwoActivity.this, errorMsg);
            }

            public void onCheckResult(CheckCameraData obj) {
                dismissLoadingDialog();

                // The password is read from passEdit when the response arrives, so edits made
                // while waiting are what step three receives.
                if (obj.isResult()) {
                    // 跳转到第三步
                    AddDeviceStepThreeActivity.start(AddDeviceStepTwoActivity.this, deviceId, wifiName, passEdit.getText().toString(), camName, location);
                } else {
                    ToastUtil.showToast(AddDeviceStepTwoActivity.this, R.string.adddevice_devicename_error);
                    // A rejected name is cleared, so the next attempt sends the hint text unless
                    // the user types a new one.
                    camNameEdit.setText("");
                }
            }

        });

    }


    @Override
    protected void onCustomLeftClicked(View v) {
        super.onCustomRightClicked(v);
        // Saved into the shared static fields so that onCreate can prefill them when this step is
        // opened again.
        AddConstant.ADD_CAMNAME = camNameEdit.getText().toString();
        AddConstant.ADD_PASS = passEdit.getText().toString();

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        trackEventWithOpenIDAndTime("cameraSecondStepBack", "camConfigAdd", map);

        this.finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AddConstant.ADD_CAMNAME = camNameEdit.getText().toString();
            AddConstant.ADD_PASS = passEdit.getText().toString();

            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            trackEventWithOpenIDAndTime("cameraSecondStepBack", "camConfigAdd", map);
        }
        // The back key is still passed to the superclass after the fields are saved, which keeps
        // the default back handling.
        return super.onKeyDown(keyCode, event);
    }

}
