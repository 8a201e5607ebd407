/*
 * Shows the final add-device screen with the new camera's id, and its model and service package
 * when present, and asks the user to accept an agreement before continuing. Callers open it
 * through launch, which puts the three strings into the Intent. onCreate reads them back into
 * fields and initViews fills and hides views from them. Pressing start while the checkbox is
 * checked records an event, posts a refresh, closes the activities above the home tab and then
 * opens the camera's view. The back key is swallowed, so start is the only forward path.
 */
package com.netease.camera.addDevice.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.homePage.event.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AddDeviceStepFourActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by launch and onCreate; onCreate repeats these values as literals, so
     * changing a key here alone breaks the lookup.
     */
    private static final String INTENT_DEVICEID = "deviceId";
    private static final String INTENT_MODEL = "model";
    private static final String INTENT_SERVICEPAK = "servicePkg";

    private String deviceId;
    private String model;
    private String servicePkg;

    private ImageView cameraImage;
    private Button startButton;
    private CheckBox agreementCheckBox;

    private TextView policyTextView;
    private TextView deviceIdTextView;
    private TextView modelTextView;
    private TextView servicePkgTextView;

    private LinearLayout servicePkgLayout;
    private LinearLayout modelLayout;
    private LinearLayout policyLayout;

    /**
     * Any of the three values may be null; initViews hides the model and service-package rows in
     * that case.
     */
    public static void launch(Context context,String deviceId,String model, String servicePkg) {

        Intent intent = new Intent(context, AddDeviceStepFourActivity.class);
        intent.putExtra(INTENT_DEVICEID, deviceId);
        intent.putExtra(INTENT_MODEL, model);
        intent.putExtra(INTENT_SERVICEPAK, servicePkg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_adddevicefour);
        enableCustomToolbar();
        setCustomTitleText("5.摄像机安装成功");
        deviceId = getIntent().getStringExtra("deviceId");
        model = getIntent().getStringExtra("model");
        servicePkg = getIntent().getStringExtra("servicePkg");
        initViews();
    }

    private void initViews() {

        cameraImage = (ImageView) findViewById(R.id.adddevicefour_camera_imageview);
        startButton = (Button) findViewById(R.id.adddevicefour_start_button);
        agreementCheckBox = (CheckBox) findViewById(R.id.adddevicefour_checkbox);

        policyTextView = (TextView) findViewById(R.id.adddevicefour_policy_textview);
        modelTextView = (TextView) findViewById(R.id.adddevicefour_model_textview);
        deviceIdTextView = (TextView) findViewById(R.id.adddevicefour_deviceId_textview);
        servicePkgTextView = (TextView) findViewById(R.id.adddevicefour_servicePkg_textview);

        servicePkgLayout = (LinearLayout) findViewById(R.id.adddevicefour_servicePkg_layout);
        modelLayout = (LinearLayout) findViewById(R.id.adddevice_model_layout);
        policyLayout = (LinearLayout) findViewById(R.id.adddevicefour_policy_layout);

        startButton.setOnClickListener(this);
        policyTextView.setOnClickListener(this);
        /**
         * 设置摄像机样式
         **/
        if(SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.NOT_SWJ)
        cameraImage.setImageResource(R.drawable.adddevice_step3_outside_camera);

        // Registered before setChecked(true) below. If the checkbox starts unchecked, that call
        // fires this listener and gives the button its active style. Unchecking swaps in a flat
        // color as the button's background.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // setBackground exists only from API 16; older devices fall back to the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        startButton.setBackground(getResources().getDrawable(R.drawable.selector_adddevice_nextstep_button));
                    } else {
                        startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_adddevice_nextstep_button));
                    }
                } else {

                    if (Build.VERSION.SDK_INT >= 16) {
                        startButton.setBackground(getResources().getDrawable(R.color.color_BF12A76B));
                    } else {
                        startButton.setBackgroundDrawable(getResources().getDrawable(R.color.color_BF12A76B));
                    }
                }
            }
        });
        agreementCheckBox.setChecked(true);

        // The literal text "null" is treated like a missing value, so either one hides the whole
        // row instead of showing an empty or "null" label.
        if (model != null && !model.equals("null")) {
            modelTextView.setText(model);
        } else {
            modelLayout.setVisibility(View.GONE);
        }

        if (servicePkg != null && !servicePkg.equals("null")) {
            // Example: servicePkg "7" shows "7 " followed by the adddevice_videohistory string.
            servicePkgTextView.setText(servicePkg + " " + getResources().getString(R.string.adddevice_videohistory));
        } else {
            servicePkgLayout.setVisibility(View.GONE);
        }

        deviceIdTextView.setText(deviceId);
        // English locales get no policy row, and the box is forced checked so the start button
        // still works without any visible agreement.
        if (LanguageUtil.getLanguage().equals("en")) {
            policyLayout.setVisibility(View.GONE);
            agreementCheckBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.adddevicefour_start_button:

                // With the box unchecked the click does nothing, so no event, refresh or
                // navigation happens.
                if (agreementCheckBox.isChecked()) {

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("deviceId", deviceId);
                    this.trackEventWithOpenIDAndTime("experienceImmediately","addSuccess", map);
                    // Screens listening for RefreshEvent can reload before the user returns to the
                    // home tab.
                    EventBus.getDefault().post(new RefreshEvent(true));
                    // Closes every activity stacked above the home tab, which can include this
                    // one.
                    ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());

                    // The Handler is created on the UI thread, so the Runnable runs on the main
                    // looper after at least 10 ms, once this click handling has returned. It still
                    // uses this activity as the Context for the launch.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            PersonalCameraActivity.launchPersonalCamera(AddDeviceStepFourActivity.this, deviceId, "", 0, 0, 0, "", false, false, false, true, 0);
                        }
                    }, 10);

                }

                break;

            case R.id.adddevicefour_policy_textview:

                // Mirrors initViews: English hides the policy row, and this guard ignores the
                // click if the view is still reached.
                if (!LanguageUtil.getLanguage().equals("en")) {
                    WebActivity.launchWebActivity(this, WebActivity.TYPE_SERVICEAGREEMEN, null, R.string.adddevice_policy);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes Back, so the user cannot go back into the earlier add-device
        // steps from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
