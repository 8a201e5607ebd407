/*
 * Shows the Wi-Fi list stored on a device and lets the user add, edit, delete and reorder entries
 * locally, sending the whole list to the server only on save. onCreate fetches the list with the
 * device ID and the session user token and loads it into the adapter. The add button and row
 * clicks open the add and edit screens for a result, and onActivityResult merges what they return
 * into the adapter. Every local change, including order changes reported through the adapter
 * delegate, sets mHasDataChanged. That flag decides whether save uploads and whether leaving asks
 * to save first.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingWiFiAction;
import com.netease.camera.deviceSetting.adapter.DeviceSettingWifiListAdapter;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.itemTouchHelper.SimpleItemTouchHelperCallback;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *@ClassName DeviceSettingWiFiMainActivity
 *@Description 设备WIFI信息列表页
 */

public class DeviceSettingWiFiMainActivity extends BaseActivity implements DeviceSettingWifiListAdapter.DeviceSettingWifiListAdapterDelegate {

    /**
     * The request codes let onActivityResult tell an add result from an edit result.
     */
    public static final int REQUEST_CODE_WIFI_ADD = 1;//跳转到添加wifi页
    public static final int REQUEST_CODE_WIFI_EDIT = 2;//跳转到编辑wifi页

    public static final String INTENT_DEVICE_ID_KEY = "deviceIdKey";     //intent传参时，数据的标识
    private String mDeviceId;//该设备的ID

    private RecyclerView mWifiRecyclerView;//wifi数据列表
    private DeviceSettingWifiListAdapter mAdapter;//recyclerView的适配器
    private ItemTouchHelper mItemTouchHelper;//recyclerView的item点击和滑动删除

    private LinearLayout mWifiListContainer;//列表容器
    private LinearLayout mNoWifiDataContainer;//当列表数据为空时显示

    private DeviceSettingWiFiAction mWiFiAction;//网络请求类
    /**
     * Nothing here sets it back to false, so once a change is made it stays set for the life of
     * this screen.
     */
    private boolean mHasDataChanged = false;//wifi列表的数据是否有变化过，如果有，退出时则会弹窗让用户确认

    private Button mAddWifiButton;//添加WIFI信息的按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_setting_wi_fi_main);
        setToolbarTitle(R.string.device_setting_wifi_mainTitle);
        mDeviceId = getIntent().getStringExtra(INTENT_DEVICE_ID_KEY);
        mWiFiAction = new DeviceSettingWiFiAction();

        initView();
        addListener();
        // The loading state is replaced by showContent on success or by the retry tip on failure.
        showLoading();
        requestWifiInfoList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results, such as Cancel on the edit screen, leave the list untouched.
        if (resultCode == RESULT_OK) {
            DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity wiFiEntity = null;
            switch (requestCode) {
                case REQUEST_CODE_WIFI_ADD:
                    // The add screen's result is read under this literal key rather than a
                    // constant from the edit screen.
                    wiFiEntity = (DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity) data.getSerializableExtra("resultAddWifi");
                    //add this wifi
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("ifOwner", TrackInfo.getIfOwner());
                    trackEventWithOpenIDAndTime("addMultiWIFI", "setting", extraMap);
                    mAdapter.addWiFiData(wiFiEntity);
                    // After an add the list is not empty, so the empty-list placeholder is swapped
                    // for the list.
                    mNoWifiDataContainer.setVisibility(View.INVISIBLE);
                    mWifiListContainer.setVisibility(View.VISIBLE);
                    mHasDataChanged = true;
                    break;
                case REQUEST_CODE_WIFI_EDIT:
                    // A missing flag defaults to false and the result is treated as an edit.
                    boolean isDeleted = data.getBooleanExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_RESULT_IS_DELETE, false);
                    int position = data.getIntExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_WIFI_POSITION, -1);
                    wiFiEntity = (DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity) data.getSerializableExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_RESULT_DATA_KEY);
                    if (isDeleted) {
                        mAdapter.deleteWifiData(wiFiEntity, position);
                        mHasDataChanged = true;
                    } else {
                        // A nonzero compareTo against the row now at that position marks the list
                        // as changed. The row is replaced whether or not it differs.
                        if (mAdapter.getWifiList().get(position).compareTo(wiFiEntity) != 0) {
                            mHasDataChanged = true;
                        }
                        mAdapter.updateWiFiData(wiFiEntity, position);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list requests still pending when the screen is destroyed.
        mWiFiAction.cancelAllRequest();
    }

    @Override
    protected void onBackPressed(MenuItem menuItem) {
        // With unsaved changes, back opens a dialog where OK uploads the list and Cancel discards
        // the changes and finishes.
        if (mHasDataChanged) {
            showExistConfirmDialog(this.getResources().getString(R.string.device_setting_wifi_confirmToSave));
        } else {
            super.onBackPressed(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the menu-item overload with null, so both back paths
        // share the unsaved-changes check.
        onBackPressed(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean returnValue = true;
        switch (menuItem.getItemId()) {
            case R.id.action_save:
                // Saving uploads only when something changed; otherwise the screen just closes.
                if (mHasDataChanged) {
                    showLoadingDialog();
                    sendWifiList();
                } else {
                    DeviceSettingWiFiMainActivity.this.finish();
                }

                break;
            default:
                returnValue = super.onOptionsItemSelected(menuItem);
                break;
        }
        return returnValue;
    }

    private void initView() {
        mWifiRecyclerView = (RecyclerView) findViewById(R.id.wifiSetting_wifiRecyclerView);
        mWifiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, which is filled when the fetch succeeds.
        ArrayList<DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity> list = new ArrayList<>();
        mAdapter = new DeviceSettingWifiListAdapter(this, list, this);
        mWifiRecyclerView.setAdapter(mAdapter);
        // The touch callback drives drag and swipe on the adapter's rows; reorders come back
        // through onItemOrderChanged.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mWifiRecyclerView);

        mWifiListContainer = (LinearLayout) findViewById(R.id.wifiSetting_listContainer_linearLayout);
        mNoWifiDataContainer = (LinearLayout) findViewById(R.id.wifiSetting_noData_linearLayout);

        mAddWifiButton = (Button) findViewById(R.id.wifiSetting_addWifi_button);
    }

    private void addListener() {
        mAddWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sixth entry is refused. The test is exact equality with 5, and adds only
                // happen from this button.
                if (mAdapter.getWifiList().size() == 5) {//不允许超过五个wifi
                    ToastUtil.showToast(DeviceSettingWiFiMainActivity.this, R.string.device_setting_wifi_maxWifiNumber);
                } else {
                    Intent intent = new Intent(DeviceSettingWiFiMainActivity.this, DeviceSettingWiFiAddActivity.class);
                    // Passes the current list to the add screen.
                    intent.putExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_WIFI_LIST_DATA_KEY, mAdapter.getWifiList());
                    startActivityForResult(intent, REQUEST_CODE_WIFI_ADD);
                }
            }
        });
    }

    @Override
    public void onItemClicked(DeviceSettingWiFiAction.WifiDataInfo.WiFiEntity wiFiEntity, int position) {
        Intent intent = new Intent(DeviceSettingWiFiMainActivity.this, DeviceSettingWiFiEditActivity.class);
        intent.putExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_WIFI_DATA_KEY, wiFiEntity);
        intent.putExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_WIFI_POSITION, position);
        // The position and the full list let the edit screen skip its own row when it checks for a
        // duplicate name.
        intent.putExtra(DeviceSettingWiFiEditActivity.INTENT_EDIT_WIFI_LIST_DATA_KEY, mAdapter.getWifiList());
        startActivityForResult(intent, REQUEST_CODE_WIFI_EDIT);
    }

    @Override
    public void onItemOrderChanged(boolean isChanged) {
        // Any call marks the list as changed, whatever the value of isChanged.
        mHasDataChanged = true;
    }

    /**
     * 获取WIFI信息列表
     */
    private void requestWifiInfoList() {
        mWiFiAction.requestGetWiFiListInfo(mDeviceId, GlobalSessionManager.getInstance().getUserToken(), new CommonResponseListener<DeviceSettingWiFiAction.WifiDataInfo>() {
            @Override
            public void onSuccessListener(DeviceSettingWiFiAction.WifiDataInfo responseData) {
                showContent();
                // An empty response shows the placeholder instead of the list.
                if (responseData.getList().size() == 0) {
                    mNoWifiDataContainer.setVisibility(View.VISIBLE);
                    mWifiListContainer.setVisibility(View.INVISIBLE);
                } else {
                    mNoWifiDataContainer.setVisibility(View.INVISIBLE);
                    mWifiListContainer.setVisibility(View.VISIBLE);
                }
                // The adapter's list is emptied before the response is loaded, so a retried fetch
                // starts from a clean list.
                mAdapter.getWifiList().clear();
                mAdapter.initWiFiData(responseData.getList());
            }

            @Override
            public void onFailedListener(VolleyError error) {
                showTip();
                setTipMessage(ErrorProcessor.getErrorMsg(error));
                // Tapping the error tip shows loading again and repeats the same fetch.
                setTipOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        requestWifiInfoList();
                    }
                });
            }
        });
    }

    /**
     * 点击保存后，将变更后的WIFI信息列表发给服务器
     */
    private void sendWifiList() {
        // Sends the adapter's full current list, in its displayed order, for this device.
        mWiFiAction.requestSetWiFiListInfo(mDeviceId, GlobalSessionManager.getInstance().getUserToken(),
                mAdapter.getWifiList(), new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData defaultData) {
                        dismissLoadingDialog();
                        // The screen closes only after the server accepts the list. On failure it
                        // stays open, so the user can save again.
                        DeviceSettingWiFiMainActivity.this.finish();
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(DeviceSettingWiFiMainActivity.this, ErrorProcessor.getErrorMsg(error));
                    }
                });
    }

    /**
     * 当WIFI数据有变化，用户要退出时，提示用户是否保存
     */
    private void showExistConfirmDialog(String msg) {
        NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setCancelId(R.string.cancel);
        dialog.setConfirmId(R.string.dialog_ok);
        dialog.setNormalSelectDialog(null, msg, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {//用户选择保存时，将WIFI数据发送给服务器
                showLoadingDialog();
                sendWifiList();
            }

            @Override
            public void OnNormalSelectCancel() {
                // Declining closes the screen and discards the local changes.
                DeviceSettingWiFiMainActivity.this.finish();
            }
        });
        dialog.show(this, "confirmExistWifiDialog");
    }

}
