/*
 * Post-registration screen for a mail account. It shows the registered address highlighted inside
 * a formatted message, lets the user request the activation mail again and leads to the home tab.
 * The user name arrives under USERNAME_BUNDLE_KEY, which RegisterBaseActivity sets. The back key
 * is swallowed, so the success button is the way forward.
 */
package com.netease.camera.loginRegister.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.actions.SendEmailAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.homePage.activity.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterMailSuccessActivity extends BaseActivity{
    /**
     * Key under which the caller puts the registered email address.
     */
    public static String USERNAME_BUNDLE_KEY = "userName_key";
    private Button mSuccessButton;
    private TextView mReActiveMailTextView;
    private TextView mAccountTextView;

    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_mailregister_success);

        enableCustomToolbar();
        setCustomTitleText(R.string.register_title);

        Intent intent = getIntent();
        mUserName = intent.getStringExtra(USERNAME_BUNDLE_KEY);

        initView();
        addAllViewListener();
    }

    private void initView() {
        mSuccessButton = (Button) findViewById(R.id.mailRegisterSuccess_success_button);
        mReActiveMailTextView = (TextView)findViewById(R.id.mailRegisterSuccess_mailResend);
        mAccountTextView = (TextView)findViewById(R.id.mailRegisterSuccess_account);

        String format = getResources().getString(R.string.register_success_mailAccount);

        // The start offset is counted on the unformatted template, and colouring runs from there
        // to the end of the formatted text. For example, a 20-character template gives start 16,
        // so everything from index 16 of the result onward is coloured, including any inserted
        // name that falls there.
        int start = format.length() - 4;
        String finalText = String.format(format, mUserName);

        SpannableString ss = new SpannableString(finalText);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_276bff)), start, finalText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAccountTextView.setText(ss);
    }

    private void addAllViewListener() {
        mSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否拥有摄像头
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("enterHome", "enter", extras);

                trackEventWithOpenIDAndTime("clickExperienceImmediately", "login", null);


                // Opens the home tab first, then finishAboveActivity closes the other activities,
                // keyed by the home class's simple name.
                TabHomeActivity.launchHomeActivity(RegisterMailSuccessActivity.this, 0);

                //清空所有之前的activity，如login页面
                ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
            }
        });

        mReActiveMailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greyed out and disabled before the request to block repeat taps. Only the
                // failure callback re-enables it, so after one successful resend the link stays
                // off for this screen.
                mReActiveMailTextView.setTextColor(getResources().getColor(R.color.colorLightGray));
                mReActiveMailTextView.setEnabled(false);

                SendEmailAction sendEmailAction = new SendEmailAction();
                sendEmailAction.requestSendActiveMail(mUserName, new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData data) {
                        ToastUtil.showToast(RegisterMailSuccessActivity.this, getResources().getString(R.string.send_active_email_success));
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        mReActiveMailTextView.setTextColor(getResources().getColor(R.color.color_12A76B));
                        mReActiveMailTextView.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes back so the user cannot return to the registration form; every other key
            // goes to the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
