package com.netease.camera.loginRegister.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.global.view.RoundImageView;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordMailActivity;
import com.netease.camera.loginRegister.activity.register.RegisterMailActivity;
import com.netease.camera.loginRegister.view.SoftKeyboardRelativeLayout;

public class LoginMailActivity extends LoginBaseActivity {

    private ImageView mCloseThisPageImageView;
    private RoundImageView mHeadPortraitImgView;
    private ClearEditText mUserNameEditText;
    private ClearEditText mPasswordEditText;
    private Button mLoginButton;
    private TextView mRegisterTextView;
    private TextView mForgetPasswordTextView;
    private LinearLayout mUseTelToLoginTextView;
    private TextView mCopyRightTextView;
    private SoftKeyboardRelativeLayout mSoftKeyboardRLayout;
    /**
     * Set by the text watchers and by the prefill in initView. The login button is enabled only
     * when both flags are true.
     */
    private boolean mIsUseNameValid = false;
    private boolean mIsPasswordValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before initView looks up views with findViewById.
        setContentView(R.layout.activity_maillogin1);

        // Views are found before any listener is attached, because the listeners use those fields.
        initView();
        andAllViewListener();
    }

    private void initView() {
        mHeadPortraitImgView = (RoundImageView) findViewById(R.id.mail_login_headPortrait_imageView);
        mUserNameEditText = (ClearEditText) findViewById(R.id.mail_login_username_editText);
        mPasswordEditText = (ClearEditText) findViewById(R.id.mail_login_password_editText);
        mLoginButton = (Button) findViewById(R.id.mail_login_login_button);
        mRegisterTextView = (TextView) findViewById(R.id.mail_login_register_textView);
        mForgetPasswordTextView = (TextView) findViewById(R.id.mail_login_forgetPassword_textView);
        mUseTelToLoginTextView = (LinearLayout) findViewById(R.id.mail_login_userTelToLogin_textView);
        mCloseThisPageImageView = (ImageView) findViewById(R.id.mail_login_close_this_page_iv);
        mCopyRightTextView = (TextView) findViewById(R.id.mail_login_end_privacy);
        mSoftKeyboardRLayout = (SoftKeyboardRelativeLayout) findViewById(R.id.mail_login_container_relativeLayout);

        // Sets the regular typeface, then masks the characters with PasswordTransformationMethod,
        // so the field shows hidden characters in the same font as the user name field.
        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        UserCenterInfoManager.UserInfo lastUserInfo = UserCenterInfoManager.getInstance().getLastUser();
        if (lastUserInfo != null) {
            String userName = lastUserInfo.getAccountName();
            // A "@" marks the saved account as an email account. Other account names are not
            // prefilled here.
            if (userName.contains("@")) {//如果是邮箱
                mUserNameEditText.setText(userName);
                // Set by hand because the text watchers are not attached yet, so setText above
                // does not update this flag.
                mIsUseNameValid = true;

                Bitmap bitmap = UserCenterInfoManager.getInstance().getUserImage(userName, null);
                if (bitmap != null) {
                    mHeadPortraitImgView.setImageBitmap(bitmap);
                }
            }
        }

        // The password starts empty, so a prefilled name alone does not enable the button; the
        // password watcher has to see text first.
        mLoginButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the keyboard listener added in andAllViewListener.
        mSoftKeyboardRLayout.removeKeyboardStateChangedListener(mSoftKeyboardListener);
    }

    private void andAllViewListener() {
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Passes the focus change on to the ClearEditText's own handler before the avatar
                // logic runs.
                mUserNameEditText.onFocusChange(v, hasFocus);

                // On blur, the trimmed name is looked up. A known account shows its stored image
                // if there is one; every other case shows the default avatar.
                if (!hasFocus) {
                    String userName = mUserNameEditText.getText().toString().trim();
                    if(UserCenterInfoManager.getInstance().findByAccount(userName, null) != null){
                        Bitmap bitmap = UserCenterInfoManager.getInstance().getUserImage(userName, null);
                        if ((bitmap != null)) {
                            mHeadPortraitImgView.setImageBitmap(bitmap);
                        } else {
                            mHeadPortraitImgView.setImageResource(R.drawable.personalcenter_default_headportrait);
                        }
                    }else{
                        mHeadPortraitImgView.setImageResource(R.drawable.personalcenter_default_headportrait);
                    }
                }
            }
        });

        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loginButtonClicked();
                return true;
            }
        });

        // Button taps go through the same checks in loginButtonClicked as the keyboard action
        // does.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonClicked();
            }
        });

        mRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the register click, then opens the email registration screen without
                // closing this one.
                trackEventWithOpenIDAndTime("clickRegisteredAccount", "login", null);

                //进入注册页面使用邮箱
                Intent intent = new Intent(LoginMailActivity.this, RegisterMailActivity.class);
                startActivity(intent);
            }
        });

        mForgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEventWithOpenIDAndTime("clickForgotPassword", "login", null);

                Intent intent = new Intent(LoginMailActivity.this, ForgotPasswordMailActivity.class);
                startActivity(intent);
            }
        });

        mUserNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length above zero counts, so a name of only spaces enables the button.
                // Example: "  " enables it, but loginButtonClicked trims it to "" and shows the
                // empty-email toast.
                if (mUserNameEditText.getText().toString().length() > 0) {
                    mIsUseNameValid = true;
                } else {
                    mIsUseNameValid = false;
                }

                mLoginButton.setEnabled(mIsPasswordValid && mIsUseNameValid ? true : false);
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is not trimmed, so a single space counts as text and enables the
                // button.
                if (mPasswordEditText.getText().toString().length() > 0) {
                    mIsPasswordValid = true;
                } else {
                    mIsPasswordValid = false;
                }

                mLoginButton.setEnabled(mIsPasswordValid && mIsUseNameValid ? true : false);
            }
        });
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on the password field logs in only when both fields are non-empty; a
                // hardware key logs in only on its down event.
                if (mLoginButton.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    loginButtonClicked();
                }
                return true;
            }
        });

        // Opens phone login and finishes this screen, so only one login screen stays on the back
        // stack.
        mUseTelToLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginMailActivity.this, LoginTelActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The listener field is set when the object is constructed, so it already has a value when
        // this runs during onCreate.
        mSoftKeyboardRLayout.addKeyboardStateChangedListener(mSoftKeyboardListener);

        mCloseThisPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });
    }

    private SoftKeyboardRelativeLayout.OnSoftKeyboardListener mSoftKeyboardListener = new SoftKeyboardRelativeLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
            mCopyRightTextView.setVisibility(View.GONE);
            mUseTelToLoginTextView.setVisibility(View.GONE);
        }

        @Override
        public void onHidden() {
            mCopyRightTextView.setVisibility(View.VISIBLE);
            mUseTelToLoginTextView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Checks run in order and stop at the first failure, each showing a toast: empty trimmed
     * email, format rejected by StringUtil.checkMailCorrect, empty password. The password is not
     * trimmed, so spaces count as content.
     */
    private void loginButtonClicked() {
        String userMail = mUserNameEditText.getText().toString().trim();
        if (userMail.length() == 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.email_address_null_error));
            return;
        }
        if (!StringUtil.checkMailCorrect(userMail)) {
            ToastUtil.showToast(this, getResources().getString(R.string.Invalid_Email));
            return;
        }
        if (mPasswordEditText.getText().toString().equals("")) {
            ToastUtil.showToast(this, getResources().getString(R.string.password_null_error));
            return;
        }
        // The name is trimmed again and the password passed as typed. The null area code keeps
        // LoginBaseActivity from calling saveCountryName.
        onLoginButtonClicked(mUserNameEditText.getText().toString().trim(), null, mPasswordEditText.getText().toString());
    }
}
