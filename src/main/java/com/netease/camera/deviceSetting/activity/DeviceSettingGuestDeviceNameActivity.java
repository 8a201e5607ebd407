/*
 * Lets a guest rename a camera, using an EditText for the name and the toolbar's right-hand text
 * as the save button. A TextWatcher enables saving only while the field is non-empty. It also
 * undoes any edit of two or more chars that holds a char outside the accepted ranges, restoring
 * the previous text. Saving calls DeviceSettingDeviceNameAction.asynUpdateDeviceName; success
 * posts DeviceNameChangedEvent and closes screens after 200 ms, while failure re-enables saving
 * and shows an error. mItemShouldBeEnabled mirrors the save state for the right-text colour and is
 * kept across recreation under the key "enable", and each exit path calls back() to cancel the
 * pending request.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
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

/**
 * Description : 贵宾修改设备名界面
 */
public class DeviceSettingGuestDeviceNameActivity extends BaseActivity {

    /**
     * 保存按钮
     */
    private TextView mSaveTextView = null;
    /**
     * 摄像机名称输入框
     */
    private EditText mDevicenameEditText = null;
    /**
     * 设置项是否可用，若用getEnable()判别有问题
     */
    private boolean mItemShouldBeEnabled = false;
    /**
     * 设备ID字符串
     */
    private String mDeviceIdStr = null;
    /**
     * 修改设备名Action类
     */
    private DeviceSettingDeviceNameAction mDeviceSettingDeviceNameAction = null;

    /**
     * Creates the screen, wires the emoji filter, and pre-fills the name on a fresh start (no saved
     * state); the update action is created in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_setting_device_name);
        enableCustomToolbar();
        setCustomTitleText(R.string.setting_devicename_activityname);
        setCustomRightText(R.string.save);
        // Fetched before the TextWatcher is attached, so afterTextChanged finds it non-null and
        // can toggle it from the first edit.
        mSaveTextView = getCustomRightText();

        mDevicenameEditText = (EditText) findViewById(R.id.device_setting_device_name_edittext);
        // Attached before the name is pre-filled below, so that setText runs afterTextChanged and
        // enables saving for a non-empty starting name.
        mDevicenameEditText.addTextChangedListener(new TextWatcher() {
            // 存放字符串变化前的状态
            private String inputAfterText;
            // 記录游标当前的位置
            private int cursorPosBegin;
            private int cursorPosEnd;
            // 避免重复调用
            private boolean resetText;
            private Context mContext;

            // Returns true as soon as one char fails isEmojiCharacter, that is, the string holds
            // at least one char outside the accepted ranges; an empty string returns false.
            public boolean containsEmoji(String source) {
                int len = source.length();
                boolean isEmoji = false;
                for (int i = 0; i < len; i++) {
                    char hs = source.charAt(i);
                    if (!isEmojiCharacter(hs)) {
                        isEmoji = true;
                        break;
                    }
                }
                return isEmoji;
            }

            /**
             * 判断是否为非表情的普通字符
             */
            private boolean isEmojiCharacter(char codePoint) {
                // Accepts NUL, tab, newline, carriage return and the listed ranges. A char is one
                // UTF-16 unit, so a character above U+FFFF arrives as two surrogates in
                // 0xD800–0xDFFF, which match no range and make containsEmoji report true.
                return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                        || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                        || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                        || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 记录变化前的状态
                if (!resetText) {
                    cursorPosBegin = start; //开始要替换的字符的位置
                    cursorPosEnd = start + count; //开始+字符替换的长度
                    // Snapshot of the whole text before the edit; onTextChanged puts it back if
                    // the inserted run is rejected.
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While resetText is set, this call comes from the restoring setText below, so the
                // check is skipped and the flag is cleared in the else branch; beforeTextChanged
                // also skipped recording for that call.
                if (!resetText) {
                    // 有变化；
                    if (count >= 2) {//表情符号的字符长度最小为2 start=要替换的字符的开始位置 +count 总长度
                        // Only the inserted run is checked, and single-char edits are never
                        // checked. Example: pasting "ab" passes, while pasting a run that holds a
                        // surrogate pair is rejected whole.
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            // Set before setText so the nested watcher callbacks fired by setText
                            // neither overwrite the snapshot nor check the restored text again.
                            resetText = true;
                            String tip = getString(R.string.notsupport_emoji);
                            Toast.makeText(mDevicenameEditText.getContext(), tip, Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            mDevicenameEditText.setText(inputAfterText);
                            CharSequence text = mDevicenameEditText.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // Places the cursor at start + count from beforeTextChanged, just
                                // after the span the rejected edit was replacing; e.g. typing at
                                // position 3 with nothing selected puts it back at 3.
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
                // 控制确认按钮的状态
                if (mSaveTextView != null) {
                    // An empty field disables saving; any non-empty text, even only spaces,
                    // enables it.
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
        });

        // Reads the keys "deviceId" and "name", which
        // DeviceSettingGuestViewMainActivity.onClickForDeviceName sets.
        mDeviceIdStr = getIntent().getStringExtra("deviceId");
        // Only a fresh start pre-fills the name, with the cursor at its end, and opens the
        // keyboard; after recreation only the waiting state with saving disabled is applied.
        if (savedInstanceState == null) {
            String nameStr = getIntent().getStringExtra("name");
            if (nameStr != null) {
                mDevicenameEditText.setText(nameStr);
                mDevicenameEditText.setSelection(nameStr.length());
            }
            // 延迟弹出输入法
            showKeyboardDelayed(mDevicenameEditText);
            if (mDeviceSettingDeviceNameAction == null) {
                mDeviceSettingDeviceNameAction = new DeviceSettingDeviceNameAction();
            }
        } else {
            if (mDeviceSettingDeviceNameAction == null) {
                mDeviceSettingDeviceNameAction = new DeviceSettingDeviceNameAction();
            }
            // On recreation the screen starts waiting with saving disabled; onRestoreInstanceState
            // runs later and repaints the colour from the saved flag.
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
        // Only the save flag is stored; the action and any pending request are not.
        outState.putBoolean("enable", mItemShouldBeEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag saved under "enable" and repaints the right text to match it.
        mItemShouldBeEnabled = savedInstanceState.getBoolean("enable");
        changeRightTextView(mItemShouldBeEnabled);
    }

    @Override
    public void onCustomRightClicked(View v) {
        super.onCustomRightClicked(mSaveTextView);
        // Saving is disabled while the field is empty and during a request, so this blocks empty
        // names and double submits.
        if (!mSaveTextView.isEnabled()) {
            return;
        }

        // Tracks the save with the ifOwner value before the request is sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("saveName", "setting", map);

        // Disables saving while the request is in flight.
        showWaiting(new ShowWaitingCallBack() {
            @Override
            public void doSomething() {
                mSaveTextView.setEnabled(false);
                mItemShouldBeEnabled = false;
                changeRightTextView(mItemShouldBeEnabled);
            }
        });
        String deviceNameStr = mDevicenameEditText.getText().toString();
        mDeviceSettingDeviceNameAction.asynUpdateDeviceName(mDeviceIdStr, deviceNameStr, new CommonResponseListener<SimpleResponseData>() {
            @Override
            public void onSuccessListener(SimpleResponseData responseData) {
                // Reads the field again at success time for the event, alongside the device id.
                EventBus.getDefault().post(new DeviceNameChangedEvent(mDeviceIdStr, mDevicenameEditText.getText().toString()));
                ToastUtil.showToast(DeviceSettingGuestDeviceNameActivity.this, getString(R.string.savesuccess), 200);
                // Saving stays disabled after success because the screen is about to close.
                dismissWaiting(new DismissWaitingCallBack() {
                    @Override
                    public void doSomething() {
                        mSaveTextView.setEnabled(false);
                        mItemShouldBeEnabled = false;
                        changeRightTextView(mItemShouldBeEnabled);
                    }
                });

                // Waits 200 ms, the same value passed to the toast above, then passes the guest
                // settings screen's simple class name to ActivityManager.finishAboveActivity.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ActivityManager.getInstance().finishAboveActivity(DeviceSettingGuestViewMainActivity.class.getSimpleName());
                    }
                }, 200);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // Re-enables saving so the user can retry.
                dismissWaiting(new DismissWaitingCallBack() {
                    @Override
                    public void doSomething() {
                        mSaveTextView.setEnabled(true);
                        mItemShouldBeEnabled = true;
                        changeRightTextView(mItemShouldBeEnabled);
                    }
                });

                // Only HttpDataError gets a toast; other VolleyError types just end the waiting
                // state.
                if (error instanceof HttpDataError) {
                    int errorCode = ((HttpDataError) error).getErrorCode();
                    if (errorCode == 406) {//包含敏感词
                        ToastUtil.showToast(DeviceSettingGuestDeviceNameActivity.this, getString(R.string.setting_devicename_rubbish), 3000);
                    } else {
                        ToastUtil.showToast(DeviceSettingGuestDeviceNameActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
                    }
                }
            }
        });
    }

    public void onClickForDel(View v) {
        // Clearing the text also fires afterTextChanged, which disables saving; the explicit calls
        // below set the same state.
        mDevicenameEditText.setText("");
        mSaveTextView.setEnabled(false);
        mItemShouldBeEnabled = false;
        changeRightTextView(mItemShouldBeEnabled);
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        super.onCustomLeftClicked(v);
        // Cancels any pending update before the screen finishes.
        back();
        finish();
    }

    private void back() {
        // The null check turns later calls into no-ops, since back() can run from the toolbar, the
        // menu back and the hardware back key.
        if (mDeviceSettingDeviceNameAction != null) {
            mDeviceSettingDeviceNameAction.cancelUpdateDeviceName();
            mDeviceSettingDeviceNameAction.clearResource();
            mDeviceSettingDeviceNameAction = null;
        }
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

    private void changeRightTextView(boolean enable) {
        if (enable) {
            // Enabled shows white (0xffffffff) and disabled shows the grey color_9b9b9b resource;
            // only the colour changes here, not the enabled state.
            mRightTextView.setTextColor(0xffffffff);
        } else {
            mRightTextView.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        }
    }
}
