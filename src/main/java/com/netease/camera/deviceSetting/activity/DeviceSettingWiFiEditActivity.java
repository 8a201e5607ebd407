/*
 * Lets the user edit or remove one saved Wi-Fi entry handed over by the list screen, and reports
 * the outcome through the activity result. onCreate reads the entry, its row position and the
 * whole list from the intent extras and fills the name and password fields. Save checks the input
 * and returns RESULT_OK with the updated entry and the same position, Cancel returns
 * RESULT_CANCELED with no data, and a confirmed remove returns RESULT_OK with the entry, the
 * position and a delete flag set to true. The caller uses that flag to tell an edit from a delete,
 * and the position to find the row.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingWiFiAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;

import java.util.ArrayList;

/**
 *@ClassName DeviceSettingWiFiEditActivity
 *@Description wifi修改页
 */

public class DeviceSettingWiFiEditActivity extends BaseActivity {

    public static final String INTENT_EDIT_WIFI_DATA_KEY = "wifiData";      //intent传参时，数据的标识
    public static final String INTENT_EDIT_WIFI_LIST_DATA_KEY = "wifiListData"; //intent传参时，数据的标识
    /**
     * The same key is used for the position on the way in and in the result, so the caller reads
     * the row index back under one name.
     */
    public static final String INTENT_EDIT_WIFI_POSITION = "position";      //intent传参时，数据的标识
    /**
     * Only the remove path puts this flag; when it is absent the result is an edit.
     */
    public static final String INTENT_EDIT_RESULT_IS_DELETE = "isWifiDeleted"; //intent传参时，是否删除的标识
    public static final String INTENT_EDIT_RESULT_DATA_KEY = "resultWifiData"; //intent传参时，数据的标识


    /**
     * Used only to reject a name that matches another row.
     */
    private ArrayList<DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity> mAlreadyWiFiList;//已经读取的WIFI列表
    /**
     * Defaults to -1 when the caller passes no position; then no row is skipped in the duplicate
     * check.
     */
    private int mPosition;//当前编辑行所在的位置
    private DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity mWiFiEntity;//当前选中的WIFI

    private ClearEditText mWifiNameEditText;//wifi名称
    private ClearEditText mPasswordEditText;//wifi密码
    private Button mRemoveButton;//移除按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_setting_wi_fi_edit);
        // The caller must supply all three extras: the entry's SSID is read at once for the title
        // and the list is scanned on save.
        mWiFiEntity = (DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity) getIntent().getSerializableExtra(INTENT_EDIT_WIFI_DATA_KEY);
        mAlreadyWiFiList = (ArrayList<DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity>) getIntent().getSerializableExtra(INTENT_EDIT_WIFI_LIST_DATA_KEY);
        mPosition = getIntent().getIntExtra(INTENT_EDIT_WIFI_POSITION, -1);
        enableCustomToolbar();
        setCustomTitleText(mWiFiEntity.getSsid());
        setCustomLeftText(R.string.cancel);
        setCustomRightText(R.string.save);

        mWifiNameEditText = (ClearEditText) findViewById(R.id.editWifiSetting_wifiName_editText);
        mPasswordEditText = (ClearEditText) findViewById(R.id.editWifiSetting_password_editText);
        mRemoveButton = (Button) findViewById(R.id.editWifiSetting_okButton);

        mWifiNameEditText.setText(mWiFiEntity.getSsid());
        // Puts the cursor after the last character of the name.
        mWifiNameEditText.setSelection(mWiFiEntity.getSsid().length());
        mPasswordEditText.setText(mWiFiEntity.getPwd());
        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveConfirmDialog();
            }
        });

    }
    @Override
    protected void onCustomLeftClicked(View view){
        // No data is attached, and the caller only acts on RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCustomRightClicked(View view) {
        saveButtonPressed();
    }

    /**
     * Checks run in order: empty name, duplicate name, then combined length. The first check that
     * fails shows a message and returns without finishing, so the user stays on the screen to
     * correct the input.
     */
    private void saveButtonPressed(){
        String wifiNameStr = mWifiNameEditText.getText().toString();
        String passwordStr = mPasswordEditText.getText().toString();

        if (wifiNameStr.equals("")) {
            ToastUtil.showToast(this, R.string.device_setting_wifi_wifiNameShouldNotNull);
            return;
        }
        if (checkWifiIsExist(wifiNameStr)) {
            ToastUtil.showToast(this, R.string.device_setting_wifi_wifiAlreadyExist);
            return;
        }
        // A 30-character name with a 21-character password totals 51, which is over 50, so the
        // dialog opens. A 30-character name with a 20-character password totals 50 and passes.
        if (wifiNameStr.length() + passwordStr.length() > 50) {
            showWifiTooLongDialog();
            return;
        }

        // The received entry is updated in place and returned together with the position it came
        // with.
        mWiFiEntity.setSsid(wifiNameStr);
        mWiFiEntity.setPwd(passwordStr);
        Intent intent = new Intent();
        intent.putExtra(INTENT_EDIT_RESULT_DATA_KEY, mWiFiEntity);
        intent.putExtra(INTENT_EDIT_WIFI_POSITION, mPosition);
        setResult(RESULT_OK, intent);
        finish();


    }
    /**
     * Linear scan with exact, case-sensitive String.equals on the SSIDs. The row at mPosition is
     * skipped so that keeping the current name is not a duplicate. With list [A, B] and position
     * 0, the name "A" passes while "B" is rejected.
     */
    private boolean checkWifiIsExist(String wifiNameStr) {
        boolean isExist = false;
        for (int i=0; i<mAlreadyWiFiList.size();i++) {
            if (i!=mPosition) {
                if (mAlreadyWiFiList.get(i).getSsid().equals(wifiNameStr)) {
                    isExist = true;
                    break;
                }
            }

        }
        return isExist;
    }

    private void showWifiTooLongDialog() {
        final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
        mNormalAlertDialog.setNormalAlertDialog(R.string.adddevice_wifipasstoolong_title,
                R.string.adddevice_wifipasstoolong_detail, R.string.dialog_confim,
                new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        // Only closes the dialog; the user remains on the edit screen to shorten
                        // the input.
                        mNormalAlertDialog.dismiss();
                    }
                });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(mNormalAlertDialog, "wifiTooLongDialog");
        // Unlike commit, commitAllowingStateLoss does not throw if the activity has already saved
        // its state.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * 是否要删除该WIFI信息
     */
    private void showRemoveConfirmDialog() {
        NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setCancelId(R.string.cancel);
        dialog.setConfirmId(R.string.dialog_ok);
        dialog.setNormalSelectDialog(null, this.getResources().getString(R.string.device_setting_wifi_conformToRemoveThisWifi),
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        // The entry goes back as it was received; text typed into the fields
                        // before removing is not applied.
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_EDIT_RESULT_DATA_KEY, mWiFiEntity);
                        intent.putExtra(INTENT_EDIT_WIFI_POSITION, mPosition);
                        intent.putExtra(INTENT_EDIT_RESULT_IS_DELETE, true);
                        setResult(RESULT_OK, intent);
                        DeviceSettingWiFiEditActivity.this.finish();
                    }

                    @Override
                    public void OnNormalSelectCancel() {

                    }
                });
        dialog.show(this, "confirmRemoveWifiDialog");
    }
}
