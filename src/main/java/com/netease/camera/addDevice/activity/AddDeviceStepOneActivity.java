/*
 * Runs the first screen of adding a camera. It takes the device id from the launch intent, or asks
 * for it in a dialog and checks its version, then picks a layout by the id's SWJ category. The
 * screen has two states, kept in lightMode: first the user confirms the network, then confirms the
 * light is flashing. The second confirmation checks for Wi-Fi and location (skipped for SC18_B),
 * asks the server whether the camera already has an owner, and opens step two or step three. Back
 * navigation leaves the light state before it leaves the screen.
 */
package com.netease.camera.addDevice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.addDevice.action.AddDeviceAction;
import com.netease.camera.addDevice.constant.AddConstant;
import com.netease.camera.addDevice.datainfo.CheckCameraData;
import com.netease.camera.addDevice.dialog.EnterDeviceIdDialog;
import com.netease.camera.addDevice.dialog.LightRGDialog;
import com.netease.camera.addDevice.util.DeviceIdHelper;
import com.netease.camera.addDevice.util.SoundPlayer;
import com.netease.camera.addDevice.view.LightAniImageView;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.util.LocationUtil;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.SWJCatagoryUtil;
import com.netease.camera.global.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加摄像机配网第一步
 */
public class AddDeviceStepOneActivity extends BaseActivity implements
		View.OnClickListener {

	private Button nextStepButton;
	private TextView flashTipText;// 提示闪灯操作
	private TextView showTipText;// 更换文字
	private CharSequence wifiTipText;// 初始提示文字
	private ImageView phoneImage;
	private ImageView wifiImage;
	private LightAniImageView lightImage;

	private AddDeviceAction addDeviceAction;
	private SoundPlayer voicePlayer;

	private String deviceId;// 设备ID
	/**
	 * Filled only by fetchLocationAndCheck; the SC18_B path never fetches a location, so it passes
	 * on the initial {0, 0}.
	 */
	private double[] location = new double[2];// 经纬度
	/**
	 * Changed only by toggleLightMode; onClick, onCustomLeftClicked and onKeyDown all branch on
	 * it.
	 */
	private int lightMode = 0;// 灯光模式 0初始状态 1闪灯
	AnimationDrawable wifiAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_adddeviceone);
		enableCustomToolbar();
		setCustomTitleText(R.string.adddevice_step1title);
		setCustomLeftDrawable(R.drawable.icon_back_white);
		addDeviceAction = new AddDeviceAction(this);
		voicePlayer = new SoundPlayer(this);
		// An empty string here makes checkDeviceId open the manual entry dialog instead of playing
		// the first voice prompt.
		deviceId = getIntent().getStringExtra("deviceId");
		initViews();
	}

	/**
	 * Puts the id under the same "deviceId" key that onCreate reads back.
	 */
	public static void start(Context context, String deviceId) {
		Intent intent = new Intent(context, AddDeviceStepOneActivity.class);
		intent.putExtra("deviceId", deviceId);
		context.startActivity(intent);
	}

	private void initViews() {
		nextStepButton = (Button) findViewById(R.id.adddeviceone_nextstep_button);
		flashTipText = (TextView) findViewById(R.id.adddeviceone_showflash_txv);
		showTipText = (TextView) findViewById(R.id.adddeviceone_show_txv);
		// Captured before applyCategoryLayout can replace the text, so toggleLightMode can restore
		// the layout's original Wi-Fi tip for the non-SC18_B categories.
		wifiTipText = showTipText.getText();
		lightImage = (LightAniImageView) findViewById(R.id.adddeviceone_light_imageview);
		phoneImage = (ImageView) findViewById(R.id.adddeviceone_phone_imageview);
		wifiImage = (ImageView) findViewById(R.id.adddeviceone_wifi_imageview);
		wifiImage.setBackgroundResource(R.drawable.anim_wifi_drawable);
		// The animation runs for the life of the screen and is stopped and dropped in onDestroy.
		wifiAnimation = (AnimationDrawable) wifiImage.getBackground();
		wifiAnimation.start();

		// Runs once here with the launch id, which may be empty, and again after a manual id is
		// accepted, because the category comes from the id.
		applyCategoryLayout();

		nextStepButton.setOnClickListener(this);
		flashTipText.setOnClickListener(this);
		checkDeviceId();
	}

	private void applyCategoryLayout() {
		// Three layouts: SC18_B (4G) hides the Wi-Fi image and asks the user to confirm the
		// network, other SWJ categories use the outdoor light image, and NOT_SWJ uses the default
		// light image.
		if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
			if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {
				// 针对4G
				lightImage.sethScale(0.5f);
				lightImage.setvScale(0.570464793f);
				showTipText.setText(R.string.adddevice_confirm_4G_ready);
				phoneImage.setImageResource(R.drawable.adddevice_step1_phone_s18b);
				wifiImage.setVisibility(View.GONE);
				lightImage.setIsShouldShow(true);
				lightImage
						.setImageResource(R.drawable.adddevice_step1_light_s18b);
				nextStepButton
						.setText(R.string.adddevice_confirm_connected_to_net);
			} else {
				// 针对SWJ
				lightImage.setIsShouldShow(false);
				lightImage
						.setImageResource(R.drawable.adddevice_step1_out_light);
				nextStepButton.setText(R.string.adddevicestep1_wifi_out_btn);
			}
		} else {
			lightImage.setIsShouldShow(true);
			lightImage.setImageResource(R.drawable.adddevice_step1_light);
			nextStepButton.setText(R.string.adddevicestep1_wifi_btn);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void checkDeviceId() {
		// The entry dialog stays open until DeviceIdHelper accepts an id; a rejected id only shows
		// a toast, so the user can try again.
		if (deviceId.equals("")) {
			// 没有设备ID，手动输入
			final EnterDeviceIdDialog enterDialog = new EnterDeviceIdDialog();
			enterDialog.setListener(new EnterDeviceIdDialog.OnIdEnteredListener() {

				@Override
				public void onIdEntered(String editId) {
					if (DeviceIdHelper.isValidDeviceId(editId)) {
						enterDialog.dismiss();
						deviceId = editId;
						applyCategoryLayout();
						// The version check can reject the new id, clear it and come back here,
						// which reopens the dialog.
						checkVersion();
					} else {
						ToastUtil.showToast(AddDeviceStepOneActivity.this,
								R.string.adddevice_enterid_error);
					}
				}
			});
			enterDialog.show(getFragmentManager(), "mEnterDeviceIdDialog");
		} else {
			// 已有设备ID
			if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
				voicePlayer.play(R.raw.voice_1);
			}

		}
	}

	// 校验设备ID的版本
	private void checkVersion() {
		// The stored hand switch chooses the rule. When it is "off", an id is rejected if its
		// fourth character (index 3) is a digit below 3 or if it does not begin with "163". For
		// example "1632…" is rejected because 2 < 3, while "1635…" passes.
		if (CommonPrefeHelper.getHandSwitch(this).equals("off")) {
			// 版本信息的判断的开关没有打开
			if (Integer.parseInt(deviceId.substring(3, 4)) < 3
					|| deviceId.indexOf("163") != 0) {
				final NormalAlertDialog normalDialog = new NormalAlertDialog();
				normalDialog.setNormalAlertDialog(
						R.string.adddevice_version_title,
						R.string.adddevice_version_detail,
						R.string.dialog_confim,
						new NormalAlertDialog.OnNormalAlertListener() {
							@Override
							public void onNormalAlertComplete() {
								normalDialog.dismiss();
								// Clearing the id and calling checkDeviceId again sends the user
								// back to manual entry.
								deviceId = "";
								checkDeviceId();
							}
						});
				FragmentTransaction fm1 = getSupportFragmentManager()
						.beginTransaction();
				fm1.add(normalDialog, "mNormalAlertDialog");
				fm1.commitAllowingStateLoss();
			} else {
				if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
					voicePlayer.play(R.raw.voice_1);
				}
			}
		} else {
			// 版本信息打开开关
			if (DeviceIdHelper.isSwjPrefix16301(deviceId)) {
				final NormalAlertDialog normalDialog = new NormalAlertDialog();
				normalDialog.setNormalAlertDialog(
						R.string.adddevice_versionold_title,
						R.string.adddevice_versionold_detail,
						R.string.dialog_confim,
						new NormalAlertDialog.OnNormalAlertListener() {
							@Override
							public void onNormalAlertComplete() {
								normalDialog.dismiss();
								deviceId = "";
								checkDeviceId();
							}
						});
				FragmentTransaction fm1 = getSupportFragmentManager()
						.beginTransaction();
				fm1.add(normalDialog, "mNormalAlertDialog");
				fm1.commitAllowingStateLoss();
			} else {
				if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
					voicePlayer.play(R.raw.voice_1);
				}
			}
		}

	}

	/**
	 * 针对非4G要先判断wifi网络
	 */
	private void checkWifiConnected() {
		// Only with Wi-Fi connected does the screen move to the light state. NOT_SWJ devices then
		// swap the first voice prompt for the second. Without Wi-Fi an alert is shown and
		// lightMode stays 0.
		if (NetUtil.isWifiConnect(this)) {
			toggleLightMode();
			if (voicePlayer != null) {
				voicePlayer.stop();
				if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
					voicePlayer.play(R.raw.voice_2);
				}
			}
		} else {
			final NormalAlertDialog normalDialog = new NormalAlertDialog();
			normalDialog.setNormalAlertDialog(
					R.string.adddevice_wifierror_title,
					R.string.adddevice_wifierror_detail,
					R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
						@Override
						public void onNormalAlertComplete() {
							normalDialog.dismiss();
						}
					});
			FragmentTransaction fm = getSupportFragmentManager()
					.beginTransaction();
			fm.add(normalDialog, "mNormalAlertDialog");
			fm.commitAllowingStateLoss();
		}
	}

	/**
	 * 只判断wifi，用于获取地理位置
	 */
	private void checkWifiForLocation() {
		// Used from the light state for every category except SC18_B. Wi-Fi is required again
		// before the location step, and without it the flow stops at the alert.
		if (NetUtil.isWifiConnect(this)) {
			// Android 6.0 运行时权限,获取地理信息是需要授权
			checkLocationPermission();
		} else {
			final NormalAlertDialog normalDialog = new NormalAlertDialog();
			normalDialog.setNormalAlertDialog(
					R.string.adddevice_wifierror_title,
					R.string.adddevice_wifierror_detail,
					R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
						@Override
						public void onNormalAlertComplete() {
							normalDialog.dismiss();
						}
					});
			FragmentTransaction fm = getSupportFragmentManager()
					.beginTransaction();
			fm.add(normalDialog, "mNormalAlertDialog");
			fm.commitAllowingStateLoss();
		}
	}

	/**
	 * 切换灯光模式 针对4G 直接切换
	 */
	private void toggleLightModeForSc18b() {
		toggleLightMode();
	}

	/**
	 * 判读定位权限，23 以上需要判断
	 */
	private void checkLocationPermission() {
		// PermissionUtil reports a status: -1 shows a refusal message and stops, 0 starts a system
		// request with request code 1, and 1 means granted, so the location is fetched at once.
		// Any other value does nothing. Below API 23 there is no runtime check.
		if (Build.VERSION.SDK_INT >= 23) {
			switch (PermissionUtil.getFineLocationStoragePermissionStatus()) {
			case -1:
				final NormalAlertDialog normalDialog = new NormalAlertDialog();
				normalDialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE,
						R.string.no_fine_location_authority,
						R.string.dialog_confim,
						new NormalAlertDialog.OnNormalAlertListener() {
							@Override
							public void onNormalAlertComplete() {
								normalDialog.dismiss();
							}
						});
				normalDialog.show(this, "WriteExternalStoragePermissionRequest");
				break;
			case 0:
				PermissionUtil.requestAccessFineLocation(this, 1);
				break;
			case 1:
				fetchLocationAndCheck();
				break;
			}
		} else {
			fetchLocationAndCheck();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 matches the request made in checkLocationPermission. Only a grant
		// continues the flow; a denial leaves the user in the light state so they can press the
		// button again.
		if (requestCode == 1
				&& grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				fetchLocationAndCheck();
			}
		}
	}

	/**
	 * 获取地理位置
	 */
	private void fetchLocationAndCheck() {
		location = LocationUtil.getLocation(AddDeviceStepOneActivity.this);
		// A result of exactly (0, 0) counts as a failed lookup. After the alert is confirmed the
		// flow still goes on to the owner check, with the zero coordinates.
		if (location[0] == 0 && location[1] == 0) {
			final NormalAlertDialog normalDialog = new NormalAlertDialog();
			normalDialog.setNormalAlertDialog(
					R.string.adddevice_locationerror_title,
					R.string.adddevice_locationerror_detail,
					R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
						@Override
						public void onNormalAlertComplete() {
							normalDialog.dismiss();
							checkOwnerAndNext();
						}
					});
			FragmentTransaction fm1 = getSupportFragmentManager()
					.beginTransaction();
			fm1.add(normalDialog, "mNormalAlertDialog");
			fm1.commitAllowingStateLoss();
		} else {
			checkOwnerAndNext();
		}
	}

	/**
	 * 校验拥有者后进入下一步
	 */
	private void checkOwnerAndNext() {
		// The loading dialog is dismissed in both the success and the failure callback, so a
		// request cancelled through cancelStepOne in onDestroy could leave it unhandled only after
		// the screen is gone.
		showLoadingDialog();
		addDeviceAction
				.checkIsOwner(deviceId, new CommonResponseListener() {
					@Override
					public void onSuccessListener(Object t) {
						CheckCameraData data = (CheckCameraData) t;
						handleCheckResult(data);
					}

					public void handleCheckResult(CheckCameraData data) {
						dismissLoadingDialog();
						// A true result means the server reports the camera as already added, so
						// the user confirms before the flow goes on. Yes takes the same route as
						// the false branch; No closes every activity above TabHomeActivity and
						// ends the add flow.
						if (data.isResult()) {
							// 弹框提示是否重新添加
							final NormalSelectDialog selectDialog = new NormalSelectDialog();
							selectDialog
									.setNormalSelectDialog(
											R.string.adddevice_readd_title,
											SWJCatagoryUtil
													.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B ? R.string.adddevice_readd_detail_4g
													: R.string.adddevice_readd_detail,
											R.string.dialog_yes,
											R.string.dialog_no,
											new NormalSelectDialog.OnNormalSelectListener() {
												@Override
												public void OnNormalSelectConfirm() {
													// SC18_B skips the Wi-Fi step two and opens step
													// three with empty strings for the next two
													// arguments. Other categories pass the location and
													// the currently connected Wi-Fi name to step two.
													if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {

														// 针对4G
														AddDeviceStepThreeActivity.start(
																AddDeviceStepOneActivity.this,
																deviceId,
																"",
																"",
																"青果摄像机4G版",
																location);
													} else {
														// 非4G 流程
														AddDeviceStepTwoActivity
																.start(AddDeviceStepOneActivity.this,
																		deviceId,
																		location,
																		NetUtil.getWifiName());
													}
													selectDialog.dismiss();
												}

												@Override
												public void OnNormalSelectCancel() {
													ActivityManager
															.getInstance()
															.finishAboveActivity(
																	TabHomeActivity.class
																			.getSimpleName());
												}
											});

							FragmentTransaction fm = getSupportFragmentManager()
									.beginTransaction();
							fm.add(selectDialog, "mNormalAlertDialog");
							fm.commitAllowingStateLoss();

						} else {

							if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {

								// 针对4G
								AddDeviceStepThreeActivity.start(
										AddDeviceStepOneActivity.this, deviceId, "", "", "青果摄像机4G版", location);
							} else {
								AddDeviceStepTwoActivity.start(
										AddDeviceStepOneActivity.this,
										deviceId, location,
										NetUtil.getWifiName());
							}

						}
					}

					@Override
					public void onFailedListener(VolleyError error) {
						dismissLoadingDialog();
						// The failure is only reported as a toast. The user stays in the light
						// state and can press the button again to retry.
						String errorMsg = ErrorProcessor.getErrorMsg(error);
						ToastUtil.showToast(AddDeviceStepOneActivity.this,
								errorMsg);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.adddeviceone_showflash_txv:
			// The tracking event records the device id before the help dialog opens. The dialog
			// gets the category so it can choose what to show.
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceId", deviceId);
			trackEventWithOpenIDAndTime("noLightsRedAndBlueFlashing",
					"camConfigAdd", map);

			final LightRGDialog lightDialog = new LightRGDialog();
			lightDialog.setCategory(SWJCatagoryUtil.getCatagory(deviceId));
			lightDialog.setListener(new LightRGDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					lightDialog.dismissAllowingStateLoss();
				}
			});

			FragmentTransaction fm = getSupportFragmentManager()
					.beginTransaction();
			fm.add(lightDialog, "mLightRGDialog");
			fm.commitAllowingStateLoss();
			break;
		case R.id.adddeviceone_nextstep_button:
			// In state 0 the button confirms the network (SC18_B moves on directly, others need
			// Wi-Fi); in state 1 it confirms the flashing light and starts the owner check.
			if (lightMode == 0) {
				if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {
					// 针对4G
					toggleLightModeForSc18b();
				} else {
					map = new HashMap<String, String>();
					map.put("deviceId", deviceId);
					trackEventWithOpenIDAndTime("connectedToWiFiNetwork",
							"camConfigAdd", map);
					checkWifiConnected();
				}
			} else {
				// An empty id in the light state does nothing. This can happen only if the id was
				// cleared and no new one was entered.
				if (deviceId.length() > 0) {
					map = new HashMap<String, String>();
					map.put("deviceId", deviceId);
					trackEventWithOpenIDAndTime("lightsRedAndBlueFlashing",
							"camConfigAdd", map);
					if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {
						// 4G直接校验拥有者，不需要定位
						checkOwnerAndNext();
					} else {
						checkWifiForLocation();
					}
				}
			}
			break;
		}
	}

	/**
	 * Switches between the two states. Going to state 1 shows the light image and the flash tip
	 * and hides the phone and Wi-Fi images. NOT_SWJ leaves the flash tip's text as the layout set
	 * it, while the other categories set their own text.
	 */
	private void toggleLightMode() {
		// 初始状态
		if (lightMode == 0) {
			lightMode = 1;
			if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
				if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {
					showTipText
							.setText(R.string.adddevice_confirm_4g_adddevice_lightflashing);
					flashTipText
							.setText(R.string.adddevice_4g_adddevice_not_lightflashing);
					nextStepButton
							.setText(R.string.adddevice_4g_adddevice_lightflashing);
					setCustomTitleText(R.string.adddevice_check_state);
				} else {
					nextStepButton.setText(R.string.adddevicestep1_light_out_btn);
					showTipText.setText(R.string.adddevicestep1_light_out_txv);
					flashTipText.setText(R.string.adddevice_out_lightflashing);
				}
			} else {
				nextStepButton.setText(R.string.adddevicestep1_light_btn);
				showTipText.setText(R.string.adddevicestep1_light_txv);
			}

			flashTipText.setVisibility(View.VISIBLE);
			lightImage.setVisibility(View.VISIBLE);
			wifiImage.setVisibility(View.GONE);
			phoneImage.setVisibility(View.GONE);
		} else if (lightMode == 1) {
			lightMode = 0;
			// Stops any voice prompt when leaving the light state, since the prompt there belongs
			// to that state.
			voicePlayer.stop();
			if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.NOT_SWJ) {
				if (SWJCatagoryUtil.getCatagory(deviceId) == SWJCatagoryUtil.SWJCatagory.SC18_B) {
					showTipText.setText(R.string.adddevice_confirm_4G_ready);
					// 针对4G
					nextStepButton
							.setText(R.string.adddevice_confirm_connected_to_net);
					setCustomTitleText(R.string.adddevice_step1title);
				} else {
					// 针对非4G
					nextStepButton.setText(R.string.adddevicestep1_wifi_out_btn);
					showTipText.setText(wifiTipText);
				}
			} else {
				nextStepButton.setText(R.string.adddevicestep1_wifi_btn);
				showTipText.setText(wifiTipText);
			}

			flashTipText.setVisibility(View.GONE);
			lightImage.setVisibility(View.GONE);
			// SC18_B never shows the Wi-Fi image, matching applyCategoryLayout, so going back to
			// state 0 must not reveal it.
			if (SWJCatagoryUtil.getCatagory(deviceId) != SWJCatagoryUtil.SWJCatagory.SC18_B) {
				wifiImage.setVisibility(View.VISIBLE);
			}
			phoneImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCustomLeftClicked(View v) {
		// The toolbar back button and the hardware back key share one rule: in the light state
		// they return to state 0 instead of leaving, and otherwise they record a tracking event
		// and finish.
		if (lightMode == 1) {
			toggleLightMode();
			voicePlayer.stop();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceId", deviceId);
			trackEventWithOpenIDAndTime("cameraFirstStepBack",
					"camConfigAdd", map);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lightMode == 1) {
				toggleLightMode();
				voicePlayer.stop();
				// Returning true consumes the key, so the activity stays open after going back to
				// the network state.
				return true;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("deviceId", deviceId);
				trackEventWithOpenIDAndTime("cameraFirstStepBack",
						"camConfigAdd", map);
				finish();
			}
		}
		// Reached after finish() or for other keys; the base class then handles the event as well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here keeps a voice prompt from playing after the screen is hidden or when
		// another step is started.
		voicePlayer.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (addDeviceAction != null) {
			// Cancels pending step-one requests and drops the action, so no callback runs against
			// a destroyed screen.
			addDeviceAction.cancelStepOne();
			addDeviceAction = null;
		}
		if (wifiAnimation != null) {
			wifiAnimation.stop();
			wifiAnimation = null;
		}
		voicePlayer.release();
		// Clears the static camera name and password fields in AddConstant when this screen is
		// destroyed.
		AddConstant.ADD_CAMNAME = "";
		AddConstant.ADD_PASS = "";
	}

}
