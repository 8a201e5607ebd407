/*
 * Lets the user set the alarm area for one device, either as a fixed preset or by drawing it by
 * hand. Callers start it for result with the device id, snapshot location and current area as
 * extras, which onCreate reads back under the same keys. The auto option posts a
 * DeviceAlarmAreaChangedEvent with the preset and closes the screen. The manual option opens
 * DeviceSettingAlarmSelectActivity with the same extras. This activity stays registered on
 * EventBus from onCreate to onDestroy, so a change event for its device from either path reaches
 * onEvent and closes it.
 */
package com.netease.camera.deviceSetting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;
import com.netease.camera.deviceSetting.event.DeviceAlarmAreaChangedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DeviceSettingAlarmAreaSettingActivity extends BaseActivity {
    private String mDeviceId;
    private String mDeviceSnapshot;
    private AreaCooridateInfo mAreaInfo;

    private View mAlarmAreaAutoSettingTextView;
    private View mAlarmAreaManualSettingTextView;

    public static final String ALARM_AREA_RESULT = "ALARM_AREA_RESULT";
    public static final int ALARM_AREA_REQUEST_CODE = 606;
    private Map<String,String> mAttrMap = new HashMap<>();

    /**
     * The extra keys must match the ones onCreate reads. areaInfo may be null, and it is read back
     * with getSerializableExtra.
     */
    public static void startAlarmSettingActivity(Activity activity, String deviceId, String deviceSnapshot, AreaCooridateInfo areaInfo){
        Intent intent = new Intent(activity, DeviceSettingAlarmAreaSettingActivity.class);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("deviceSnapshot",deviceSnapshot);
        intent.putExtra("area_info",areaInfo);
        activity.startActivityForResult(intent,ALARM_AREA_REQUEST_CODE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_alarm_area_settings);
        // Paired with the unregister in onDestroy; without that, EventBus would keep a reference
        // to this activity after it closes.
        EventBus.getDefault().register(this);
        initActionBar();
        mDeviceId = getIntent().getStringExtra("deviceId");
        mDeviceSnapshot = getIntent().getStringExtra("deviceSnapshot");
        mAreaInfo = (AreaCooridateInfo) getIntent().getSerializableExtra("area_info");
        mAlarmAreaAutoSettingTextView = findViewById(R.id.tv_auto_setting);
        mAlarmAreaManualSettingTextView = findViewById(R.id.tv_manual_setting);
        mAlarmAreaAutoSettingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons share one attribute map, so it is cleared before each event to drop
                // whatever the previous click put in it.
                mAttrMap.clear();
                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("autoAlarm","setting",mAttrMap);
                // Uses a fixed preset area with four constant values rather than any user input,
                // and passes it straight into the event.
                commitAutoSetting(new AreaCooridateInfo(0,0,22,15));
            }
        });
        mAlarmAreaManualSettingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAttrMap.clear();
                mAttrMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("areaAlarm","setting",mAttrMap);
                // The current area is drawn on the select screen; with none (null) it starts with
                // its guide overlay. That screen posts the event on save, and onEvent here then
                // closes this one.
                DeviceSettingAlarmSelectActivity.startAlarmSelectActivity(DeviceSettingAlarmAreaSettingActivity.this,mDeviceId,mDeviceSnapshot,mAreaInfo);
            }
        });
    }

    private void initActionBar(){
        setToolbarTitle(R.string.device_setting_main_alarm_area_settring);
    }

    /**
     * This activity is itself subscribed and the event carries its own device id. So onEvent runs
     * during this post, stores the area and calls finish. The toast and the finish below still run
     * afterwards.
     */
    private void commitAutoSetting(AreaCooridateInfo areaCooridateInfo){
        this.mAreaInfo = areaCooridateInfo;
        EventBus.getDefault().post(new DeviceAlarmAreaChangedEvent(mDeviceId,this.mAreaInfo));
        ToastUtil.showToast(this,getString(R.string.device_setting_main_alarm_area_set_success), 200);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mAreaInfo = null;
    }

    /**
     * Events for other devices are ignored by comparing device ids. A match stores the new area
     * and closes this screen, which is how the manual path, after a save on the select screen,
     * ends here too.
     */
    public void onEvent(DeviceAlarmAreaChangedEvent event){
        Log.i("cxy","areaSettAing收到区域数据");
        if(event.getDeviceId().equals(mDeviceId)){
            mAreaInfo = event.getAreaCooridateInfo();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        super.onBackPressed(item);
    }

    /**
     * The left toolbar button closes without posting anything, so the alarm area stays as it was.
     */
    @Override
    protected void onCustomLeftClicked(View view) {
        finish();
    }
}
