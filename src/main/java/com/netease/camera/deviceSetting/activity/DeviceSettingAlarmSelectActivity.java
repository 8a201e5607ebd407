/*
 * Full-screen editor where the user draws the alarm area over the device's snapshot. The device
 * id, snapshot location and current area arrive as intent extras. The snapshot is loaded into the
 * background image with Glide, and the area is handed to AreaSelectView. Without an area, the
 * selector starts hidden behind a guide overlay that either of two views dismisses. Saving reads
 * the area back from the view, posts it in a DeviceAlarmAreaChangedEvent for this device and
 * closes. Quitting closes without posting, and no result is set, so listeners learn of a change
 * only through EventBus.
 */
package com.netease.camera.deviceSetting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;
import com.netease.camera.deviceSetting.event.DeviceAlarmAreaChangedEvent;
import com.netease.camera.deviceSetting.view.AreaSelectView;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class DeviceSettingAlarmSelectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mScreenShotImageView;
    private View mGuideLayout;
    private View mGuideButton;
    private AreaSelectView mAreaSelectView;

    private  View mAlarmQuitTextView;
    private  View mAlarmSaveTextView;
    private String mDeviceSnapshot;
    private String mDeviceId;
    private AreaCooridateInfo mAreaInfo;
    public static final int ALARM_AREA_REQUEST_CODE = 607;

    /**
     * Uses the same three extra keys as the area setting screen, so a caller can pass its values
     * straight through.
     */
    public static void startAlarmSelectActivity(Activity activity, String deviceId, String deviceSnapshot, AreaCooridateInfo areaInfo){
        Intent intent = new Intent(activity, DeviceSettingAlarmSelectActivity.class);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("deviceSnapshot",deviceSnapshot);
        intent.putExtra("area_info",areaInfo);
        activity.startActivityForResult(intent,ALARM_AREA_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so the no-title and
        // full-screen settings come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_area_select);
        mDeviceId = getIntent().getStringExtra("deviceId");
        mDeviceSnapshot = getIntent().getStringExtra("deviceSnapshot");
        mAreaInfo = (AreaCooridateInfo) getIntent().getSerializableExtra("area_info");
        // initView must run first, because initEvent and the lines below use the views it looks
        // up.
        initView();
        initEvent();
        // getBaseContext is not an Activity, so this load is not tied to this screen's lifecycle.
        // The snap_default placeholder shows until the snapshot is ready.
        Glide.with(getBaseContext())
                .load(mDeviceSnapshot)
                .crossFade()
                .placeholder(R.drawable.snap_default)
                .into(mScreenShotImageView);
        mAreaSelectView.setAreaCooridate(mAreaInfo);
        judgeShowAreaSelectView();
    }

    /**
     * A null area means none is set yet, so the guide overlay is shown first. Otherwise the
     * selector appears at once with the area already given to it.
     */
    private void judgeShowAreaSelectView(){
        if(mAreaInfo == null){
            mAreaSelectView.setVisibility(View.GONE);
            mGuideLayout.setVisibility(View.VISIBLE);
        }else {
            mAreaSelectView.setVisibility(View.VISIBLE);
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    private void initView(){
        mScreenShotImageView = (ImageView) findViewById(R.id.screenshot_imageView);
        mGuideLayout = findViewById(R.id.device_setting_alarm_area_select_guide_view);
        mGuideButton = findViewById(R.id.device_setting_alarm_area_select_guide_button);
        mAlarmQuitTextView =  findViewById(R.id.device_setting_alarm_area_select_quit_view);
        mAlarmSaveTextView = findViewById(R.id.device_setting_alarm_area_select_save_view);
        mAreaSelectView = (AreaSelectView) findViewById(R.id.device_setting_alarm_area_select_view);
    }

    private void initEvent(){
        mGuideLayout.setOnClickListener(this);
        mGuideButton.setOnClickListener(this);
        mAlarmQuitTextView.setOnClickListener(this);
        mAlarmSaveTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Either the overlay itself or its button dismisses the guide and reveals the selector,
        // with whatever area onCreate gave it.
        if (i == R.id.device_setting_alarm_area_select_guide_view || i == R.id.device_setting_alarm_area_select_guide_button) {
            mGuideLayout.setVisibility(View.GONE);
            mAreaSelectView.setVisibility(View.VISIBLE);

        } else if (i == R.id.device_setting_alarm_area_select_quit_view) {
            finish();

        } else if (i == R.id.device_setting_alarm_area_select_save_view) {
            // The area is read from the view at save time, so the user's drawing at that moment is
            // what gets saved.
            mAreaInfo = mAreaSelectView.getAreaCooridate();
            Log.i("cxy", "result=  " + mAreaInfo.toString());
            commitAreaResult(mAreaInfo);
        }
    }

    /**
     * The toast comes before the post. Subscribers such as the area setting screen handle the
     * event synchronously inside post, and only then does this screen finish.
     */
    private void commitAreaResult(AreaCooridateInfo areaCooridateInfo){
        this.mAreaInfo = areaCooridateInfo;
        ToastUtil.showToast(this,getString(R.string.device_setting_main_alarm_area_set_success), 200);
        EventBus.getDefault ().post(new DeviceAlarmAreaChangedEvent(mDeviceId,mAreaInfo));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
