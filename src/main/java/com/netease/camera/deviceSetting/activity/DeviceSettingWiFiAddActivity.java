/*
 * Collects a network name and password, with the name either typed or picked from the phone's
 * current scan results, and returns the new entry to the caller with RESULT_OK. The existing list
 * comes in as a serializable extra under the edit screen's key; cancel returns RESULT_CANCELED
 * with no data. Save checks run in order (empty name, duplicate name, then combined length), and
 * the first failure stops the save.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingWiFiAction;
import com.netease.camera.deviceSetting.datainfo.WifiData;
import com.netease.camera.deviceSetting.dialog.WiFiListDialog;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName DeviceSettingWiFiAddActivity
 *@Description wifi添加页：输入（或从扫描到的网络中选择）名称和密码，返回给列表页
 */
public class DeviceSettingWiFiAddActivity extends BaseActivity {

    public static final String INTENT_ADD_RESULT_DATA_KEY = "resultAddWifi";

    private ArrayList<DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity> mAlreadyWiFiList;//已经读取的WIFI列表

    private ClearEditText mWifiNameEditText;//wifi名称
    private ClearEditText mPasswordEditText;//wifi密码
    private View mChooseWifiView;//从扫描列表选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_setting_wi_fi_add);
        // Unchecked cast of the serializable extra. A missing extra becomes an empty list, so the
        // duplicate check below then never matches.
        mAlreadyWiFiList = (ArrayList<DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity>) getIntent()
                .getSerializableExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_WIFI_LIST_DATA_KEY);
        if (mAlreadyWiFiList == null) {
            mAlreadyWiFiList = new ArrayList<>();
        }
        enableCustomToolbar();
        setCustomTitleText(R.string.device_setting_wifi_addTitle);
        setCustomLeftText(R.string.cancel);
        setCustomRightText(R.string.save);

        mWifiNameEditText = (ClearEditText) findViewById(R.id.addWifiSetting_wifiName_editText);
        mPasswordEditText = (ClearEditText) findViewById(R.id.addWifiSetting_password_editText);
        mChooseWifiView = findViewById(R.id.addWifiSetting_chooseWifi_layout);
        mChooseWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiListDialog();
            }
        });
    }

    @Override
    protected void onCustomLeftClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCustomRightClicked(View view) {
        saveButtonPressed();
    }

    /**
     * Same checks as the edit page (empty name, duplicate, length).
     */
    private void saveButtonPressed() {
        String wifiNameStr = mWifiNameEditText.getText().toString();
        String passwordStr = mPasswordEditText.getText().toString();

        // The name is not trimmed, so a name of only spaces passes this check; the password may be
        // empty.
        if (wifiNameStr.equals("")) {
            ToastUtil.showToast(this, R.string.device_setting_wifi_wifiNameShouldNotNull);
            return;
        }
        for (DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity entity : mAlreadyWiFiList) {
            // Exact, case-sensitive comparison: "Home" and "home" count as different networks.
            if (wifiNameStr.equals(entity.getSsid())) {
                ToastUtil.showToast(this, R.string.device_setting_wifi_wifiAlreadyExist);
                return;
            }
        }
        // The limit applies to the sum of both lengths in chars. A 20-char name with a 31-char
        // password gives 51 and is refused, while 20 and 30 pass.
        if (wifiNameStr.length() + passwordStr.length() > 50) {
            showWifiTooLongDialog();
            return;
        }

        DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity wiFiEntity = new DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity();
        wiFiEntity.setSsid(wifiNameStr);
        wiFiEntity.setPwd(passwordStr);
        // A newly added network is never marked as in use.
        wiFiEntity.setIsUsing(false);
        Intent intent = new Intent();
        intent.putExtra(INTENT_ADD_RESULT_DATA_KEY, wiFiEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Lists the networks the phone has scanned (without duplicates or hidden names); a pick fills
     * the name field.
     */
    private void showWifiListDialog() {
        List<WifiData> wifiDataList = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = null;
        try {
            // A missing Wi-Fi service or a SecurityException from a missing permission both leave
            // the results null, which ends in the no-scan-result toast rather than a crash.
            scanResults = wifiManager == null ? null : wifiManager.getScanResults();
        } catch (SecurityException e) {
            scanResults = null;
        }
        if (scanResults != null) {
            List<String> names = new ArrayList<>();
            for (ScanResult scanResult : scanResults) {
                // Results with an empty SSID, as hidden networks give, are skipped. The names list
                // keeps only the first result of each SSID, so several access points of one
                // network show once.
                if (!TextUtils.isEmpty(scanResult.SSID) && !names.contains(scanResult.SSID)) {
                    names.add(scanResult.SSID);
                    WifiData wifiData = new WifiData();
                    wifiData.SSID = scanResult.SSID;
                    wifiDataList.add(wifiData);
                }
            }
        }
        if (wifiDataList.isEmpty()) {
            ToastUtil.showToast(this, R.string.device_setting_wifi_noScanResult);
            return;
        }
        WiFiListDialog dialog = new WiFiListDialog();
        dialog.setWiFiListDialog(wifiDataList, new WiFiListDialog.WiFiListDialogListener() {
            @Override
            public void onItemClicked(WifiData wifiData) {
                mWifiNameEditText.setText(wifiData.SSID);
                // The cursor is put after the picked name, and the password field takes focus.
                mWifiNameEditText.setSelection(wifiData.SSID.length());
                mPasswordEditText.requestFocus();
            }
        });
        dialog.show(this, "wifiListDialog");
    }

    private void showWifiTooLongDialog() {
        // The dialog only closes itself on confirm and leaves the fields as they are, so the user
        // can shorten the input and save again.
        final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
        mNormalAlertDialog.setNormalAlertDialog(R.string.adddevice_wifipasstoolong_title,
                R.string.adddevice_wifipasstoolong_detail, R.string.dialog_confim,
                new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        mNormalAlertDialog.dismiss();
                    }
                });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(mNormalAlertDialog, "wifiTooLongDialog");
        // Allowing state loss keeps the commit from throwing if the activity has already saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
