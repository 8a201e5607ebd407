/*
 * Edits a device's name and saves it to the server. A TextWatcher reverts multi-character
 * insertions that contain characters outside an allowed set, and it enables the toolbar Save text
 * only while the field is non-empty. mItemShouldBeEnabled mirrors that state, survives recreation
 * and drives the Save color through changeRightTextView. Save calls asynUpdateDeviceName behind a
 * waiting view: success posts a DeviceNameChangedEvent on EventBus and then closes the screens
 * above the host main activity, while failure re-enables Save and may show a toast. Either back
 * path cancels the request and releases the action.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingDeviceNameAction;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DeviceSettingHostDeviceNameActivity extends BaseActivity {
	
	private TextView mSaveTextView;
	private EditText mDevicenameEditText;
	private String mDeviceIdStr;
	
	private DeviceSettingDeviceNameAction mDeviceSettingDeviceNameAction;
	
	
	/**
	 * Static entry point; "deviceId" and "name" are the extra keys that onCreate reads back.
	 */
	public static void launchDeviceSettingHostDeviceNameActivity(Context mContext,
			String mDeviceID, String mDeviceName) {
		Intent mIntent = new Intent(mContext,
				DeviceSettingHostDeviceNameActivity.class);
		mIntent.putExtra("deviceId", mDeviceID);
		mIntent.putExtra("name",
				mDeviceName);
		mContext.startActivity(mIntent);
	}

	/**
	 * Mirrors whether Save is enabled; it is written to the saved state under "enable" and
	 * re-applied as a text color after recreation.
	 */
	private boolean mItemShouldBeEnabled = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_device_setting_device_name);
		enableCustomToolbar();
		setCustomTitleText(R.string.setting_devicename_activityname);
		setCustomRightText(R.string.save);
		mSaveTextView = getCustomRightText();
		
		mDevicenameEditText = (EditText) findViewById(R.id.device_setting_device_name_edittext);

		mDevicenameEditText.addTextChangedListener(new TextWatcher() {
			// resetText blocks re-entry. The revert calls setText, which fires this watcher again;
			// while the flag is set, the snapshot is kept and the next onTextChanged only clears
			// the flag.
			private boolean resetText;
			private int cursorPosBegin, cursorPosEnd;
			private String inputAfterText;
			private Context mContext;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					// Records the replaced range and the full previous text before each edit, e.g.
					// typing over chars 3 to 5 stores begin 3, end 5, for a possible revert.
					cursorPosBegin = start;
					cursorPosEnd = start + count;
					inputAfterText = s.toString();

				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!resetText) {
					// Only insertions of two or more chars are scanned, so pastes and surrogate
					// pairs (two chars) are checked, but a single typed char is not.
					if (count >= 2) {// 调用去掉表情方法
						String Cstr = s.subSequence(start, start + count)
								.toString();
						if (containsEmoji(Cstr)) {
							resetText = true;

							// 是表情符号就将文本还原为输入表情符号之前的内容
							String notSupportEmoji = getString(R.string.notsupport_emoji);
							Toast.makeText(
									mDevicenameEditText.getContext(),
									notSupportEmoji, Toast.LENGTH_SHORT)
									.show();

							// Restores the snapshot and places the cursor at cursorPosEnd, the end
							// of the range the rejected edit replaced in the old text.
							mDevicenameEditText.setText(inputAfterText);
							CharSequence text = mDevicenameEditText.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, cursorPosEnd);
							}
						}
					}
				} else {
					resetText = false;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including the revert, so Save follows the final text:
				// enabled for any non-empty name, disabled and grey when empty.
				if(mSaveTextView != null){
					if (s.toString().length() > 0) {
						mSaveTextView.setEnabled(true);
						mItemShouldBeEnabled = true;
					} else {
						mSaveTextView.setEnabled(false);
						mItemShouldBeEnabled = false;
					}
					changeRightTextView(mItemShouldBeEnabled);
				}
			}

			public boolean containsEmoji(String source) {

				// Returns true at the first char that isEmojiCharacter rejects; an empty or fully
				// accepted string gives false.
				int len = source.length();

				for (int i = 0; i < len; i++) {
					char codePoint = source.charAt(i);
					if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
						return true;
					}
				}
				return false;
			}

			/**
			 * 判断是否是普通字符(非Emoji)
			 * 
			 * @param codePoint
			 *            比较的单个字符
			 * @return 普通字符返回true,Emoji返回false
			 */
			private boolean isEmojiCharacter(char codePoint) {
				// The argument is a single UTF-16 char, so characters above 0xFFFF arrive as
				// surrogate halves in 0xD800–0xDFFF. These fall outside every range and are
				// rejected, as are control chars other than tab, LF and CR, plus 0xFFFE and
				// 0xFFFF.
				return (codePoint == 0x0) || (codePoint == 0x9)
						|| (codePoint == 0xA) || (codePoint == 0xD)
						|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
						|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
						|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));

			}

		});
		
		mDeviceIdStr = getIntent().getStringExtra("deviceId");
		// Only a fresh start pre-fills the name from the intent and shows the keyboard; the
		// action is created in both cases.
		if (savedInstanceState == null) {
			String mDeviceNameStr = getIntent().getStringExtra("name");
			if (mDeviceNameStr != null) {
				mDevicenameEditText.setText(mDeviceNameStr);
				mDevicenameEditText.setSelection(mDeviceNameStr.length());
			}
			showKeyboardDelayed(mDevicenameEditText);
			if (mDeviceSettingDeviceNameAction == null) {
				mDeviceSettingDeviceNameAction = new DeviceSettingDeviceNameAction();
			}
		} else {
			if (mDeviceSettingDeviceNameAction == null) {
				mDeviceSettingDeviceNameAction = new DeviceSettingDeviceNameAction();
			}
			// On recreation the name is not pre-filled from the intent; instead a waiting view is
			// shown and Save is disabled, and onRestoreInstanceState, which runs after onCreate,
			// then re-applies the saved color.
			showWaiting(new ShowWaitingCallBack() {

				@Override
				public void doSomething() {
					mSaveTextView.setEnabled(false);
					mItemShouldBeEnabled = false;
					changeRightTextView(mItemShouldBeEnabled);
				}

			});
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("enable", mItemShouldBeEnabled);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the flag saved under "enable" and recolors Save to match.
		mItemShouldBeEnabled = savedInstanceState.getBoolean("enable");
		changeRightTextView(mItemShouldBeEnabled);
	}
	
	@Override
	public void onCustomRightClicked(View v) {
		super.onCustomRightClicked(v);
		// A disabled Save ignores clicks; the waiting callback disables it, which keeps a second
		// request from starting while one is pending.
		if(v.isEnabled()){
			Map<String,String> properties=new HashMap<String,String>();
			properties.put("ifOwner", TrackInfo.getIfOwner());
			trackEventWithOpenIDAndTime("saveName", "setting", properties);
			showWaiting(new ShowWaitingCallBack() {

				@Override
				public void doSomething() {
					mSaveTextView.setEnabled(false);
					mItemShouldBeEnabled = false;
					changeRightTextView(mItemShouldBeEnabled);
				}

			});
			// The name is sent as typed, with no trimming.
			String devicename = mDevicenameEditText.getText().toString();
			mDeviceSettingDeviceNameAction.asynUpdateDeviceName(mDeviceIdStr,
					devicename, new CommonResponseListener<SimpleResponseData>() {

						@Override
						public void onSuccessListener(SimpleResponseData result) {
							// Notifies other screens through EventBus before this one closes.
							EventBus.getDefault().post(
									new DeviceNameChangedEvent(mDeviceIdStr,
											mDevicenameEditText.getText()
													.toString()));
							ToastUtil.showToast(
									DeviceSettingHostDeviceNameActivity.this,
									getString(R.string.savesuccess),
									200);

							dismissWaiting(new DismissWaitingCallBack() {

								@Override
								public void doSomething() {
									mSaveTextView.setEnabled(false);
									mItemShouldBeEnabled = false;
									changeRightTextView(mItemShouldBeEnabled);
								}

							});
							

							// After 200 ms, the same value given to the toast call,
							// ActivityManager is asked to finish the activities above
							// DeviceSettingHostViewMainActivity, located by its simple class name.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ActivityManager.getInstance().finishAboveActivity(DeviceSettingHostViewMainActivity.class.getSimpleName());	
									
								}
							}, 200);
							
							
						}

						@Override
						public void onFailedListener(VolleyError error) {
							dismissWaiting(new DismissWaitingCallBack() {

								@Override
								public void doSomething() {
									mSaveTextView.setEnabled(true);
									mItemShouldBeEnabled = true;
									changeRightTextView(mItemShouldBeEnabled);
								}

							});
							// Only an HttpDataError produces a toast: code 406 shows the
							// rejected-name message, and any other code shows the processed error
							// text. Other VolleyError types only re-enable Save.
							if(error instanceof HttpDataError){
								HttpDataError err = (HttpDataError)error;
								if(err.getErrorCode() == 406){
									ToastUtil.showToast(DeviceSettingHostDeviceNameActivity.this,
											getString(R.string.setting_devicename_rubbish),
											3000);
								}else{
									ToastUtil.showToast(DeviceSettingHostDeviceNameActivity.this,
											ErrorProcessor.getErrorMsg(error),
											3000);
								}
								
							}
							
						}

					});
		}
	}
	
	public void onClickForDel(View v) {
		// Clearing the text already disables Save through afterTextChanged; the explicit calls set
		// the same state directly.
		mDevicenameEditText.setText("");
		mSaveTextView.setEnabled(false);
		mItemShouldBeEnabled = false;
		changeRightTextView(mItemShouldBeEnabled);
	}

	private void back() {
		
		
		// Cancels a pending rename, releases the action and nulls it, so a later call does
		// nothing.
		if (mDeviceSettingDeviceNameAction != null) {
			mDeviceSettingDeviceNameAction.cancelUpdateDeviceName();
			mDeviceSettingDeviceNameAction.clearResource();
			mDeviceSettingDeviceNameAction = null;
		}
	}
	
	@Override
	protected void onCustomLeftClicked(View v) {
		super.onCustomLeftClicked(v);
		back();
		finish();
	}

	@Override
	public void onBackPressed(MenuItem item) {
		back();
		super.onBackPressed(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the text color changes here: opaque white when enabled, the grey resource otherwise.
	 * Clickability is set separately on mSaveTextView.
	 */
	private void changeRightTextView(boolean shouldBeEnabled) {
		if (shouldBeEnabled) {
			mRightTextView.setTextColor(0xFFFFFFFF);
		} else {
			mRightTextView.setTextColor(getResources().getColor(
					R.color.color_9b9b9b));
		}
	}

}
