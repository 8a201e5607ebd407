/*
 * Shows a camera device's hardware details: model, firmware version, device ID and service
 * package. onCreate reads the device ID from the "deviceId" extra, binds the text views, builds a
 * DeviceSettingHardwareInfoAction for that ID and starts an asynchronous load behind a loading
 * view. On success fillParams reads the values back from the action, formats them into the views
 * and shows the content; on failure an error tip is shown instead. Leaving through the toolbar or
 * the back key cancels the request and releases the action.
 */
package com.netease.camera.deviceSetting.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingHardwareInfoAction;
import com.netease.camera.deviceSetting.datainfo.DeviceSettingHardwareInfoTransferData;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.LanguageUtil;

public class DeviceSettingHardwareInfoActivity extends BaseActivity{

	private ImageView mLogoImageView = null;
	private TextView mModelTextView = null;
	private TextView mVersionTextView = null;
	private TextView mDeviceIDTextView = null;
	private TextView mPksTextView = null;
	
	private String mDeviceIdStr;

	private DeviceSettingHardwareInfoAction mDeviceSettingHardwareInfoAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_device_setting_hardware_info);
		setToolbarTitle(R.string.setting_hardware_activityname);
		// May be null if the launching intent lacks the extra; it is handed to the action and used
		// in the ID label.
		mDeviceIdStr = getIntent().getStringExtra("deviceId");
		initView();
		// The field is private and has no initializer, so on a new instance it is null here and
		// the else branch runs: create the action, then load.
		if (mDeviceSettingHardwareInfoAction != null) {
			fillParams();
		} else {
			mDeviceSettingHardwareInfoAction = new DeviceSettingHardwareInfoAction(
					mDeviceIdStr);
			loadParams();
		}
		initView();

	}
	
	/**
	 * The four text views must exist in the content layout, because fillParams calls setText on
	 * them without null checks.
	 */
	private void initView(){
		mLogoImageView = (ImageView) findViewById(R.id.device_setting_hardware_logo_imageview);
		mModelTextView = (TextView)findViewById(R.id.device_setting_hardware_info_model_textview) ;
		mVersionTextView = (TextView)findViewById(R.id.device_setting_hardware_info_version_textview) ;
		mDeviceIDTextView = (TextView)findViewById(R.id.device_setting_hardware_info_id_textview) ;
		mPksTextView = (TextView)findViewById(R.id.device_setting_hardware_info_pks_textview);
	}

	/**
	 * The success callback ignores its result argument; fillParams reads the loaded values from
	 * the action's getters, so the action must still be held when the callback fires.
	 */
	private void loadParams() {
		showLoading();
		mDeviceSettingHardwareInfoAction
				.asynloadDeviceSettingHandwareInfo(new CommonResponseListener<DeviceSettingHardwareInfoTransferData>() {

					@Override
					public void onSuccessListener(DeviceSettingHardwareInfoTransferData result) {
						fillParams();
					}

					@Override
					public void onFailedListener(VolleyError error) {
						setTipMessage(ErrorProcessor.getErrorMsg(error));
						showTip();
					}

				});
	}

	private void fillParams() {

		String modelStr;
		String deviceidStr;
		String pksStr;
		// The English getters are used only when LanguageUtil reports "en", compared without case;
		// the device ID label is built the same way in both branches.
		if (LanguageUtil.getLanguage().equalsIgnoreCase("en")) {
			modelStr = CamApplication.Instance().getApplicationContext().getResources()
					.getString(R.string.device_setting_hardware_model, mDeviceSettingHardwareInfoAction.getModelEn());
			deviceidStr = CamApplication.Instance().getApplicationContext().getResources()
					.getString(R.string.device_setting_hardware_id, mDeviceIdStr);
			pksStr = CamApplication.Instance().getApplicationContext().getResources()
					.getString(R.string.device_setting_hardware_pks, mDeviceSettingHardwareInfoAction.getServicePkgEn());
		} else {
			modelStr = CamApplication.Instance().getApplicationContext().getResources()
					.getString(R.string.device_setting_hardware_model, mDeviceSettingHardwareInfoAction.getModel());
			deviceidStr = CamApplication.Instance().getApplicationContext().getResources()
					.getString(R.string.device_setting_hardware_id, mDeviceIdStr);
			pksStr = CamApplication.Instance().getApplicationContext().getResources()
					.getString(R.string.device_setting_hardware_pks, mDeviceSettingHardwareInfoAction.getServicePkg());
		}
		String version = mDeviceSettingHardwareInfoAction.getDeviceVersion();
		// A missing version can be null, the literal text "null" in any case (for example "NULL"),
		// or an empty string; all three show the no-version string instead.
		if(version == null || version.equalsIgnoreCase("null") || version.equalsIgnoreCase("")){
			version = CamApplication.Instance().getApplicationContext().getResources()
						.getString(R.string.device_setting_hardware_noversion);
		}
		String versionStr = CamApplication.Instance().getApplicationContext().getResources()
		.getString(R.string.device_setting_hardware_version,version);
		mModelTextView.setText(modelStr);
		mPksTextView.setText(pksStr);
		mVersionTextView.setText(versionStr);
		mDeviceIDTextView.setText(deviceidStr);
		showContent();
	}
	

	private void back() {

		// The null check makes a second call a no-op once the action has been cancelled, cleared
		// and dropped.
		if (mDeviceSettingHardwareInfoAction != null) {
			mDeviceSettingHardwareInfoAction.cancelLoadDeviceSettingHandwareInfo();
			mDeviceSettingHardwareInfoAction.clearResource();
			mDeviceSettingHardwareInfoAction = null;
		}
	}

	@Override
	public void onBackPressed(MenuItem item) {
		back();
		super.onBackPressed(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key tears down the action; every key is still passed to the base class and
		// its result returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
