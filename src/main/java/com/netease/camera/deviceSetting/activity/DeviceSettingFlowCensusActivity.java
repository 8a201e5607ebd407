/*
 * Shows the flow census of one device as an hourly or a daily view, switched by two checkable
 * tabs. The device id arrives as an intent extra and is passed to each fragment when that fragment
 * is first created. Fragments stay in the fragment manager under fixed tags and are hidden or
 * shown rather than replaced, so each is built at most once per activity instance. A help dialog
 * opens by itself on the first visit of the last logged-in user, and on demand from the options
 * menu item or the toolbar's right button. Each tab click records a tracking event.
 */
package com.netease.camera.deviceSetting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.netease.camera.R;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.deviceSetting.dialog.DeviceSettingFlowCencusHelpDialog;
import com.netease.camera.deviceSetting.fragment.DeviceSettingFlowCensusInDayFragment;
import com.netease.camera.deviceSetting.fragment.DeviceSettingFlowCensusInHourFragment;
import com.netease.camera.deviceSetting.view.CheckableRelativeLayout;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.preference.PrefeHelper;

import java.util.HashMap;
import java.util.Map;

public class DeviceSettingFlowCensusActivity extends BaseActivity{
    private static final String PREFS_NAME = "DeviceSettingFlowCensusActivity";
    /**
     * Index 0 is the hourly tag and index 1 the daily tag. showFragment builds the daily fragment
     * for any tag other than index 0.
     */
    private static final String[] FRAGMENT_TAG = {"FRAGMENT_HOUR_TAG","FRAGMENT_DAY_TAG"};
    private Fragment showFragment;

    FragmentManager fragmentManeger;

    private Fragment mHourFragment;
    private CheckableRelativeLayout mCensusByDay;
    private CheckableRelativeLayout mCensusByHour;
    private String deviceId;
    private static final String DEVICE_ID_KEY = "DEVICE_ID_KEY";

    public static void startFlowCensusActivity(Activity activity,String deviceId){
        Intent intent = new Intent(activity, DeviceSettingFlowCensusActivity.class);
        intent.putExtra(DEVICE_ID_KEY,deviceId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_flow_census);
        setToolbarTitle(R.string.device_setting_main_flow_cencus_switch_title);
        fragmentManeger = getSupportFragmentManager();
        initView();
        // deviceId must be read before the tab click at the end of onCreate, because showFragment
        // passes it to the fragment it creates.
        deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);
        initEvent();
        judgeShowHelpDialog();
        // Clicking the hourly tab through its own listener checks it and adds the hourly fragment,
        // so the screen opens on hourly data. It also logs the QCountByHour tracking event on
        // every open.
        mCensusByHour.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the help item as handled; every other item is passed to the base
        // class.
        boolean result = true;
        switch (item.getItemId()){
            case R.id.action_flow_census_help:
                showHelpDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The show flag is stored per user, under a fixed prefix plus the user's getYixinId value, and
     * defaults to true when nothing is stored. It is written false before the dialog opens. So a
     * user's first visit shows the dialog and each later visit skips it: the first read finds
     * nothing and gets true, writes false and shows; the next read gets false. With no last user
     * there is no key and nothing is stored, so the dialog shows on every visit.
     */
    private void judgeShowHelpDialog(){
        boolean isShowHelpDialog = true;
        String flowCencusDialogShownFlag = null;
        UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance().getLastUser ();
        if(userInfo != null){
            flowCencusDialogShownFlag = "flow census dialog not open?"+userInfo.getYixinId();
            isShowHelpDialog = PrefeHelper.getBoolean(getApplicationContext(),flowCencusDialogShownFlag,true);
        }
        if(isShowHelpDialog){
            if(!TextUtils.isEmpty(flowCencusDialogShownFlag)) {
                PrefeHelper.putBoolean (getApplicationContext(), flowCencusDialogShownFlag, false);
            }
            showHelpDialog();
        }
    }

    private void showHelpDialog(){
        DeviceSettingFlowCencusHelpDialog.newInstance().show(getSupportFragmentManager(),"flow cencus switch");
    }

    private void initView(){
        mCensusByDay = (CheckableRelativeLayout) findViewById(R.id.flow_census_by_day);
        mCensusByHour = (CheckableRelativeLayout) findViewById(R.id.flow_census_by_hour);
    }

    private void initEvent(){
        // The two tabs act as a pair. Each click unchecks the other tab, checks itself, swaps the
        // visible fragment and logs a tracking event carrying the ifOwner attribute.
        mCensusByDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCensusByHour.setChecked(false);
                mCensusByDay.setChecked(true);
                showFragment(FRAGMENT_TAG[1]);
                Map<String,String> attrMap = new HashMap<>();
                attrMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("QCountByDay","count",attrMap);
            }
        });

        mCensusByHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCensusByDay.setChecked(false);
                mCensusByHour.setChecked(true);
                showFragment(FRAGMENT_TAG[0]);
                Map<String,String> attrMap = new HashMap<>();
                attrMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("QCountByHour","count",attrMap);
            }
        });
    }

    /**
     * Hides each other tagged fragment that is currently visible, then shows the requested one, or
     * creates it and adds it under its tag, all in one transaction. For example, the first daily
     * click hides the hourly fragment and adds a new daily one. A later hourly click hides the
     * daily one and shows the existing hourly one again.
     */
    private void showFragment(String fragmentTag) {
        FragmentTransaction transaction = fragmentManeger.beginTransaction();
        for (String tag : FRAGMENT_TAG) {
            Fragment fragment = fragmentManeger.findFragmentByTag(tag);
            if (!fragmentTag.equals(tag)) {
                if(fragment!=null && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
        }

        showFragment = fragmentManeger.findFragmentByTag(fragmentTag);
        if (showFragment == null) {
            if(fragmentTag.equals(FRAGMENT_TAG[0])){
                showFragment = DeviceSettingFlowCensusInHourFragment.getInstance(deviceId);
            }else {
                showFragment = DeviceSettingFlowCensusInDayFragment.getInstance(deviceId);
            }
            transaction.add(R.id.flow_census_fragment_container, showFragment, fragmentTag);
        } else {
            transaction.show(showFragment);
        }
        // commitAllowingStateLoss does not throw when the activity state has already been saved,
        // but such a change can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCustomLeftClicked(View view) {
        finish();
    }

    /**
     * The toolbar's right button opens the same help dialog as the menu item, but only this path
     * records a tracking event.
     */
    @Override
    protected void onCustomRightClicked(View view) {
        showHelpDialog();
        Map<String,String> attrMap = new HashMap<>();
        attrMap.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("QCountHelpClick","count",attrMap);
    }
}
