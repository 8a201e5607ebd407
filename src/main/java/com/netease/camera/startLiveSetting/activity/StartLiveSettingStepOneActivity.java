/*
 * Runs step one of starting a live stream: the user enters a stream name and an introduction,
 * accepts the service agreement, and then the next button asks the server to check both texts.
 * launch passes the device ID and current camera name as extras, and onCreate trims that name to
 * 20 characters and prefills it. A TextWatcher on the name undoes inserts of two or more
 * characters that contain a character outside the allowed set. It also enables the next button
 * only while the name is non-empty and the agreement box is checked. checkInputs runs the name and
 * introduction checks of StartLiveSettingOneAction in parallel, opens
 * StartLiveSettingStepTwoActivity once both pass, and shows a sensitive-words toast for each text
 * the server rejects.
 */
package com.netease.camera.startLiveSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.startLiveSetting.action.StartLiveSettingOneAction;
import com.netease.camera.startLiveSetting.datainfo.CheckRubbishData;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartLiveSettingStepOneActivity extends BaseActivity {
    private ImageView illustrationView;
    private TextView titleText;
    private EditText nameEdit;
    private EditText introduceEdit;
    private CheckBox agreeCheckBox;
    private TextView protocolText;
    private Button nextButton;
    private TextView subtitleText;
    private ScrollView scrollView;
    private Drawable backgroundDrawable;
    /**
     * Both toasts are static, recreated on every initViews and set to null in onDestroy. The
     * delayed TimerTasks in checkInputs read them afresh and skip showing when they are null.
     */
    private static Toast devicenameRubbishToast;
    private static Toast abstractRubbishToast;
    private String deviceId;
    private String initialName;
    /**
     * Sends both checks; created in onCreate after the views are set up.
     */
    private StartLiveSettingOneAction liveSettingAction;

    /**
     * The extra keys deviceId and name must match the ones onCreate reads back.
     */
    public static void launch(Context activity, String deviceId, String cameraName) {
        Intent intent = new Intent(activity, StartLiveSettingStepOneActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("name", cameraName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_live_setting_one);
        // initViews has to run before the extras are applied, since the prefill below writes into
        // nameEdit and fires its watcher.
        initViews();
        deviceId = getIntent().getStringExtra("deviceId");
        initialName = getIntent().getStringExtra("name");
        if (initialName != null) {
            // Example: a 25-character camera name keeps only its first 20 characters, and the
            // selection is then placed after the 20th.
            if (initialName.length() > 20) {
                initialName = initialName.substring(0, 20);
            }
            // setText fires the name TextWatcher. Its afterTextChanged enables nextButton when the
            // name is non-empty and the agreement box is checked.
            nameEdit.setText(initialName);
            nameEdit.setSelection(initialName.length());
        }
        if (liveSettingAction == null) {
            liveSettingAction = new StartLiveSettingOneAction();
        }
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.start_live_setting_step_one_srollview);
        illustrationView = (ImageView) findViewById(R.id.start_live_setting_image_view);
        titleText = (TextView) findViewById(R.id.start_live_setting_content_title);
        subtitleText = (TextView) findViewById(R.id.start_live_setting_content_subtitle);
        titleText.setText(R.string.start_live_setting_one_title);
        subtitleText.setText(R.string.start_live_setting_one_subtitle);
        // 设置图片
        illustrationView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_start_live_setting_one));
        nameEdit = (EditText) findViewById(R.id.start_live_setting_stepone_edittext_name);
        introduceEdit = (EditText) findViewById(R.id.start_live_setting_stepone_edittext_introduce);
        agreeCheckBox = (CheckBox) findViewById(R.id.start_live_setting_stepone_checkbox);
        protocolText = (TextView) findViewById(R.id.start_live_setting_stepone_protocol);
        protocolText.setText(createProtocolText());
        // LinkMovementMethod is what lets the ClickableSpan in the protocol text receive taps;
        // without it the span is drawn but does nothing.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        nextButton = (Button) findViewById(R.id.start_live_setting_content_bottom_button);
        nextButton.setText(R.string.start_live_setting_one_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点 进入下一界面
                Map<String, String> param = new HashMap<String, String>();
                param.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("introducedStepNext", "live", param);
                checkInputs();
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This follows the box alone and does not look at the name; the non-empty name
                // rule is applied again on the next text change in afterTextChanged.
                nextButton.setEnabled(isChecked);
            }
        });
        mLeftImageButton = (ImageButton) findViewById(R.id.start_live_setting_toolbar_left_btn);
        mLeftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点 离开当前界面
                Map<String, String> param = new HashMap<String, String>();
                param.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("exitLive", "live", param);

                onBackPressed();
            }
        });

        // 直播名称包含敏感词汇
        devicenameRubbishToast = Toast.makeText(this, getString(R.string.setting_devicename_rubbish), Toast.LENGTH_SHORT);
        devicenameRubbishToast.setGravity(Gravity.CENTER, 0, 0);

        // 简介包含敏感词汇
        abstractRubbishToast = Toast.makeText(this, getString(R.string.setting_abstract_rubbish), Toast.LENGTH_SHORT);
        abstractRubbishToast.setGravity(Gravity.CENTER, 0, 0);
        introduceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (view.getId() == R.id.start_live_setting_stepone_edittext_introduce) {
                    // Stops the ScrollView from intercepting drags while the finger is on the
                    // introduction field, so the field can scroll its own text; the hold is
                    // released on ACTION_UP.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // After 200 ms the ScrollView is scrolled to its bottom and focus is handed
                    // back to the introduction field, keeping the field in view after the touch.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!scrollView.hasFocus()) {
                                scrollView.requestFocus();
                            }
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            introduceEdit.requestFocus();
                        }
                    }, 200);
                }
                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement and selection keep working.
                return false;
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            private boolean ignoreChange; // skips the change caused by restoring the previous text
            // previousText and the changed range are saved in beforeTextChanged for each user
            // edit, so onTextChanged can undo that edit.
            private String previousText;
            private int changeStart, changeEnd;

            // Returns true as soon as one char fails isValidChar; an empty string returns false.
            public boolean hasUnsupportedChar(String str) {
                int strLength = str.length();
                boolean has4ByteSequence = false;
                for (int i = 0; i < strLength; i++) {
                    char c = str.charAt(i);
                    if (!isValidChar(c)) {
                        has4ByteSequence = true;
                        break;
                    }
                }
                return has4ByteSequence;
            }

            // true for characters allowed in XML 1.0 text
            private boolean isValidChar(char c) {
                // A supplementary character such as an emoji arrives as two surrogate chars in
                // 0xD800 to 0xDFFF, which none of these ranges cover, so both halves fail.
                return ((c == 0x0) ||
                        (c == 0x9) ||
                        (c == 0xA) ||
                        (c == 0xD) ||
                        ((c >= 0x20) && (c <= 0xD7FF)) ||
                        ((c >= 0xE000) && (c <= 0xFFFD)) ||
                        ((c >= 0x10000) && (c <= 0x10FFFF)));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Skipped while ignoreChange is set, so the restore done in onTextChanged does not
                // overwrite the saved text and range.
                if (!ignoreChange) {
                    changeStart = start;
                    // changeEnd is the end of the replaced range in the old text. For example,
                    // typing at index 3 with nothing selected gives start 3, count 0 and changeEnd
                    // 3.
                    changeEnd = start + count;
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    // Single-character inserts are never scanned. For a paste or an emoji, only
                    // the inserted slice from start to start + count is checked.
                    if (count >= 2) {//表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start + count);
                        if (hasUnsupportedChar(input.toString())) {
                            ignoreChange = true;
                            String mNotSupportEmoji = getString(R.string.notsupport_emoji);
                            Toast.makeText(nameEdit.getContext(), mNotSupportEmoji, Toast.LENGTH_SHORT).show();
                            // setText re-enters this watcher at once. With ignoreChange set,
                            // beforeTextChanged records nothing and onTextChanged takes the else
                            // branch, which clears the flag for the next edit.
                            nameEdit.setText(previousText);
                            Editable mEditable = nameEdit.getText();
                            if (mEditable instanceof Spannable) {
                                // The caret returns to changeEnd, for example index 3 for an emoji
                                // typed at index 3.
                                Selection.setSelection((Spannable) mEditable, changeEnd);
                            }
                        }
                    }
                } else {
                    ignoreChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Also runs after the restore above, so the button reflects the restored text.
                if (s.toString().length() > 0 && agreeCheckBox.isChecked()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
            }
        });
    }

    protected CharSequence createProtocolText() {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.start_live_setting_one_protocol));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // The page is loaded from the current server base URL, so it follows whatever
                // UrlConstant.getServerUrl returns.
                String urlPolicy = UrlConstant.getServerUrl() + "/src/html/serviceopenpublicapp.html";
                WebActivity.launchWebActivity(StartLiveSettingStepOneActivity.this, WebActivity.TYPE_DEFUALT, urlPolicy, R.string.start_live_setting_one_protocol);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // Both spans cover indices 1 to length - 1, leaving the first and last characters plain;
        // for example, a 10-character string gets spans on indices 1 through 8. A string shorter
        // than two characters would give setSpan an end before its start, which throws.
        spannableString.setSpan(clickableSpan, 1, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.color_f0eff5));
        spannableString.setSpan(foregroundColorSpan, 1, spannableString.toString().length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    protected void checkInputs() {
        // results[0] records the name check and results[1] the introduction check, with 1 meaning
        // passed; both start at 0. The second passing response opens step two. Example: the name
        // passes first and sets results to {1,0}; the introduction then passes and sees results[0]
        // == 1.
        final int[] results = new int[2];
        showLoadingDialog();
        // Both texts are captured now, so step two receives what was on screen at the tap even if
        // the user edits while the checks run.
        final String name = nameEdit.getText().toString();
        final String intro = introduceEdit.getText().toString();
        if (liveSettingAction != null) {
            liveSettingAction.checkDeviceName(deviceId, name, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object object) {

                    CheckRubbishData response = (CheckRubbishData) object;
                    handleCheckResult(response);
                }

                public void handleCheckResult(CheckRubbishData response) {
                    // The loading dialog is dismissed by whichever response comes first, not after
                    // both.
                    dismissLoadingDialog();
                    if (response.isResult()) {
                        results[0] = 1;
                        if (results[1] == 1) {
                            StartLiveSettingStepTwoActivity.start(StartLiveSettingStepOneActivity.this, deviceId, name, intro);
                        }
                    } else {
                        results[0] = 0;
                        // If the introduction toast is on screen, this toast is shown 2 seconds
                        // later so the two messages do not cover each other; otherwise it shows at
                        // once.
                        if (abstractRubbishToast.getView() == null || !abstractRubbishToast.getView().isShown())
                            devicenameRubbishToast.show();
                        else {
                            Timer mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    // Read into a local because onDestroy may null the static
                                    // field before the 2-second delay ends.
                                    Toast toast = devicenameRubbishToast;
                                    if (toast != null)
                                        toast.show();
                                }
                            }, 2000);
                        }
                    }
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    dismissLoadingDialog();
                    results[0] = 0;
                    ToastUtil.showToast(StartLiveSettingStepOneActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
                }
            });

            liveSettingAction.checkAbstract(deviceId, intro, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object object) {
                    SimpleResponseData response = (SimpleResponseData) object;
                    handleAbstractResult(response);
                }

                public void handleAbstractResult(SimpleResponseData response) {
                    dismissLoadingDialog();
                    // Only code 200 counts as passed; any other code in a successful response
                    // leaves results[1] unchanged and shows no message.
                    if (response.getCode() == 200) {
                        results[1] = 1;
                        if (results[0] == 1) {
                            StartLiveSettingStepTwoActivity.start(StartLiveSettingStepOneActivity.this, deviceId, name, intro);
                        }
                    }
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    dismissLoadingDialog();
                    if (error instanceof HttpDataError) {
                        // Only this error code is treated as a rejected introduction and gets the
                        // sensitive-words toast; any other HttpDataError, or any other
                        // VolleyError, shows the generic text from ErrorProcessor.
                        if (((HttpDataError) error).getErrorCode() == 1220032) {
                            results[1] = 0;
                            if (devicenameRubbishToast.getView() == null || !devicenameRubbishToast.getView().isShown())
                                abstractRubbishToast.show();
                            else {
                                Timer mTimer = new Timer();
                                mTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        Toast toast = abstractRubbishToast;
                                        if (toast != null)
                                            toast.show();
                                    }
                                }, 2000);
                            }
                        } else {
                            ToastUtil.showToast(StartLiveSettingStepOneActivity.this, ErrorProcessor.getErrorMsg(error), 3000);}
                    } else {
                        ToastUtil.showToast(StartLiveSettingStepOneActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**创建一个控制window渐变的background,并赋予窗口背景*/
        try {
            // The gradient is loaded only once per instance. If loading it runs out of memory, the
            // window gets a solid colour instead and backgroundDrawable stays null, so the next
            // onResume tries the gradient again.
            if (backgroundDrawable == null) {
                backgroundDrawable = getResources().getDrawable(R.drawable.shape_start_live_setting_step_one_bg_gradient);
                getWindow().setBackgroundDrawable(backgroundDrawable);
            }
        } catch (OutOfMemoryError e) {
            //内存不足，则使用单色给window填充
            getWindow().setBackgroundDrawableResource(R.color.colorOliveGreen);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //内存回收
        if (backgroundDrawable != null)
            backgroundDrawable.setCallback(null);
        // Clearing the callback above unhooks the drawable from the window's view, so it no longer
        // points back into this activity.
        backgroundDrawable = null;
        System.gc();
        // Nulling the static toasts drops their hold on this activity's context and makes any
        // pending delayed TimerTask skip its show.
        devicenameRubbishToast = null;
        abstractRubbishToast = null;
        super.onDestroy();
    }

}
