/*
 * Lets the user pick one of three permission codes (0, 1 or 2) for a device and submit it. The
 * starting code arrives as a string extra from LiveSettingActivity and is parsed to highlight its
 * row. Each row click updates the highlight and permissionIndex, and the button sends the current
 * code through LiveSettingAction.setPublicType. On success it posts a LiveSettingChangeEvent with
 * that code and finishes. On failure it shows an alert dialog for error code 408 or a toast
 * otherwise.
 */
package com.netease.camera.liveSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.liveSetting.action.LiveSettingAction;
import com.netease.camera.liveSetting.datainfo.AbstractRecData;
import com.netease.camera.liveSetting.event.LiveSettingChangeEvent;

import de.greenrobot.event.EventBus;

public class PermissionSettingActivity extends BaseActivity {

    private RelativeLayout permission1Layout;
    private RelativeLayout permission2Layout;
    private RelativeLayout permission3Layout;
    private ImageView permission1Image;
    private ImageView permission2Image;
    private ImageView permission3Image;
    private TextView permission2Tip;
    private Button settingButton;

    private String deviceId;
    /**
     * The selected code is kept as a string and parsed again when submitting and when posting the
     * result.
     */
    private String permissionIndex;
    private LiveSettingAction liveSettingAction;

    /**
     * The index must be a decimal code string such as "2", because onCreate parses it.
     */
    public static void start(Context context, String index, String deviceId) {
        Intent starter = new Intent(context, PermissionSettingActivity.class);
        starter.putExtra("index", index);
        starter.putExtra("deviceId", deviceId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_permissionsetting);
        setToolbarTitle(R.string.live_setting_permisson);
        liveSettingAction = new LiveSettingAction(this);
        permissionIndex = getIntent().getStringExtra("index");
        deviceId = getIntent().getStringExtra("deviceId");
        permission1Layout = (RelativeLayout) findViewById(R.id.permission1_layout);
        permission2Layout = (RelativeLayout) findViewById(R.id.permission2_layout);
        permission3Layout = (RelativeLayout) findViewById(R.id.permission3_layout);
        permission1Image = (ImageView) findViewById(R.id.permission1_img);
        permission2Image = (ImageView) findViewById(R.id.permission2_img);
        permission3Image = (ImageView) findViewById(R.id.permission3_img);
        permission2Tip = (TextView) findViewById(R.id.permission2_tip);
        settingButton = (Button) findViewById(R.id.permission_setting_button);
        permission1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row updates the highlight first, then records the code that the button will
                // send.
                updatePermissionSelection(0);
                permissionIndex = "0";
            }
        });
        permission2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePermissionSelection(1);
                permissionIndex = "1";
            }
        });
        permission3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePermissionSelection(2);
                permissionIndex = "2";
            }
        });
        // Highlights the starting row; parseInt throws if the extra is missing or not numeric.
        updatePermissionSelection(Integer.parseInt(permissionIndex));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交修改后的权限类型
                showLoadingDialog();
                // Sends whichever code was last selected; the loading dialog stays until either
                // callback runs.
                liveSettingAction.setPublicType(deviceId, Integer.parseInt(permissionIndex), new CommonResponseListener() {
                    @Override
                    public void onSuccessListener(Object response) {
                        onPublicTypeSaved((AbstractRecData) response);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        dismissLoadingDialog();
                        // Only an HttpDataError with code 408 gets the forbid-public alert; every
                        // other failure shows ErrorProcessor's message as a toast.
                        if (error instanceof HttpDataError) {
                            if (((HttpDataError) error).getErrorCode() == 408) {
                                final NormalAlertDialog alertDialog = new NormalAlertDialog();
                                alertDialog.setNormalAlertDialog(R.string.forbid_set_camera_public_title_error, R.string.forbid_set_camera_public_detail_error, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                                    @Override
                                    public void onNormalAlertComplete() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show(PermissionSettingActivity.this, "CameraSetPublicForbid");
                            }else{
                                ToastUtil.showShortToast(PermissionSettingActivity.this, ErrorProcessor.getErrorMsg(error));
                            }
                        }else{
                            ToastUtil.showShortToast(PermissionSettingActivity.this, ErrorProcessor.getErrorMsg(error));
                        }
                    }

                    public void onPublicTypeSaved(AbstractRecData response) {
                        dismissLoadingDialog();
                        // The event carries the saved code, which LiveSettingActivity.onEvent uses
                        // to update its label, publicType and needVerify.
                        EventBus.getDefault().post(new LiveSettingChangeEvent(Integer.parseInt(permissionIndex)));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding requests are cancelled when the screen is destroyed.
        if (liveSettingAction != null) {
            liveSettingAction.cancelRequest();
        }
    }

    /**
     * Marks one of the three rows as selected and the other two as normal. Code 1 shows the tip
     * and disables the button, so it cannot be submitted; 0 and 2 hide the tip and enable it.
     * Other values change nothing. Example: opening with "1" leaves the button disabled until row
     * 0 or 2 is tapped.
     */
    private void updatePermissionSelection(int index) {
        switch (index) {
            case 0:
                permission1Image.setImageResource(R.drawable.icon_live_set2_selected);
                permission2Image.setImageResource(R.drawable.icon_live_set2_normal);
                permission3Image.setImageResource(R.drawable.icon_live_set2_normal);
                permission2Tip.setVisibility(View.INVISIBLE);
                settingButton.setEnabled(true);
                break;
            case 1:
                permission2Image.setImageResource(R.drawable.icon_live_set2_selected);
                permission1Image.setImageResource(R.drawable.icon_live_set2_normal);
                permission3Image.setImageResource(R.drawable.icon_live_set2_normal);
                permission2Tip.setVisibility(View.VISIBLE);
                settingButton.setEnabled(false);
                break;
            case 2:
                permission3Image.setImageResource(R.drawable.icon_live_set2_selected);
                permission2Image.setImageResource(R.drawable.icon_live_set2_normal);
                permission1Image.setImageResource(R.drawable.icon_live_set2_normal);
                permission2Tip.setVisibility(View.INVISIBLE);
                settingButton.setEnabled(true);
                break;
        }
    }
}
