/*
 * Runs the phone login: it prefills the last phone account, keeps the login button enabled only
 * while both fields hold text, checks the number against the area code on submit and hands number,
 * code and password to LoginBaseActivity's onLoginButtonClicked. Area code and country come back
 * from CountryCodeActivity as an activity result, and the avatar follows the typed number through
 * UserCenterInfoManager. A soft keyboard listener added in addAllViewListener hides the footer
 * while typing and is removed in onDestroy.
 */
package com.netease.camera.loginRegister.activity.login;

import android.app.Activity;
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
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.global.view.RoundImageView;
import com.netease.camera.loginRegister.activity.CountryCodeActivity;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordPhoneAuthActivity;
import com.netease.camera.loginRegister.activity.register.RegisterTelActivity;
import com.netease.camera.loginRegister.view.SoftKeyboardRelativeLayout;

/**
 * Phone login screen, the default login entry. The area code is shown with a leading "+" and is
 * sent without it, e.g. "+86" is sent as "86".
 */
public class LoginTelActivity extends LoginBaseActivity {

    /**
     * Marks the country picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_COUNTRY = 100;

    private ImageView mCloseThisPageImageView;
    private RoundImageView mHeadPortraitImgView;
    private TextView mAreaCodeTextView;
    private TextView mCountryTextView;
    private ClearEditText mTelNumberEditText;
    private ClearEditText mPasswordEditText;
    private Button mLoginButton;
    private TextView mRegisterTextView;
    private TextView mForgetPasswordTextView;
    private TextView mLoginTipsTextView;
    private LinearLayout mUseMailToLoginLayout;
    private TextView mCopyRightTextView;
    private SoftKeyboardRelativeLayout mSoftKeyboardRLayout;
    /**
     * The login button is enabled only while both fields are non-empty. The number format is
     * checked on click.
     */
    private boolean mIsTelNumberValid = false;
    private boolean mIsPasswordValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up the views, and initView must run before
        // addAllViewListener, which uses them.
        setContentView(R.layout.activity_tellogin);

        initView();
        addAllViewListener();
    }

    private void initView() {
        mHeadPortraitImgView = (RoundImageView) findViewById(R.id.tel_login_headPortrait_imageView);
        mAreaCodeTextView = (TextView) findViewById(R.id.tel_login_areaCode_textView);
        mCountryTextView = (TextView) findViewById(R.id.tel_login_country_textView);
        mTelNumberEditText = (ClearEditText) findViewById(R.id.tel_login_telNumber_editText);
        mPasswordEditText = (ClearEditText) findViewById(R.id.tel_login_password_editText);
        mLoginButton = (Button) findViewById(R.id.tel_login_login_button);
        mRegisterTextView = (TextView) findViewById(R.id.tel_login_register_textView);
        mForgetPasswordTextView = (TextView) findViewById(R.id.tel_login_forgetPassword_textView);
        mLoginTipsTextView = (TextView) findViewById(R.id.tel_login_tips_textView);
        mUseMailToLoginLayout = (LinearLayout) findViewById(R.id.tel_login_userMailToLogin_layout);
        mCloseThisPageImageView = (ImageView) findViewById(R.id.tel_login_close_this_page_iv);
        mCopyRightTextView = (TextView) findViewById(R.id.tel_login_end_privacy);
        mSoftKeyboardRLayout = (SoftKeyboardRelativeLayout) findViewById(R.id.tel_login_container_relativeLayout);

        // Masks the password while keeping the default typeface rather than any face the layout
        // applies.
        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        // The tip is shown until the first successful login on this device.
        mLoginTipsTextView.setVisibility(RegisterLoginPrefeHelper.getLoginTipsIsShowed(this) ? View.GONE : View.VISIBLE);

        // Only a phone account is prefilled, together with its area code and saved country name.
        UserCenterInfoManager.UserInfo lastUserInfo = UserCenterInfoManager.getInstance().getLastUser();
        if (lastUserInfo != null) {
            String userName = lastUserInfo.getAccountName();
            String areaCode = lastUserInfo.getAreaCode();
            // The @ test separates mail accounts, so a name containing @ keeps the fields empty
            // even when an area code is stored.
            if (!userName.contains("@") && areaCode != null) {
                mTelNumberEditText.setText(userName);
                // The text watcher is added later, in addAllViewListener, so it never sees this
                // setText and the flag is set by hand.
                mIsTelNumberValid = true;
                // Stored codes lack the plus, so it is added back for display; getAreaCode strips
                // it again.
                mAreaCodeTextView.setText("+" + areaCode);
                String countryName = RegisterLoginPrefeHelper.getCountryName(this, areaCode);
                // An empty or missing saved name leaves the layout's country text in place.
                if (countryName != null && countryName.length() > 0) {
                    mCountryTextView.setText(countryName);
                }
                showUserImage(userName, areaCode);
            }
        }

        // Starts disabled even with a prefilled number, since no password has been typed yet; the
        // password watcher enables it.
        mLoginButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the same listener instance that addAllViewListener added, so the layout stops
        // calling into this finished activity.
        mSoftKeyboardRLayout.removeKeyboardStateChangedListener(mSoftKeyboardListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, keeps the current code and country.
        if (requestCode == REQUEST_CODE_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            // The picker's code is shown as given, so getAreaCode relies on it starting with the +
            // that substring(1) removes; for example, +44 is sent as 44.
            mCountryTextView.setText(bundle.getString(CountryCodeActivity.COUNTRY_NAME));
            mAreaCodeTextView.setText(bundle.getString(CountryCodeActivity.COUNTRY_CODE));
        }
    }

    private void addAllViewListener() {
        // The code and the country name both open the same picker.
        mAreaCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCountryListener();
            }
        });

        mCountryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCountryListener();
            }
        });

        mTelNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forwards to the field's own onFocusChange, which setting this listener would
                // otherwise bypass.
                mTelNumberEditText.onFocusChange(v, hasFocus);

                // On leaving the field, a known account shows its saved avatar, any other number
                // the default one.
                if (!hasFocus) {
                    // The number is trimmed and paired with the shown code, since known accounts
                    // are looked up by both.
                    showUserImage(mTelNumberEditText.getText().toString().trim(), getAreaCode());
                }
            }
        });

        mTelNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tests only for emptiness, untrimmed, so a number of spaces enables the button;
                // loginButtonClicked trims it and rejects it then.
                mIsTelNumberValid = mTelNumberEditText.getText().toString().length() > 0;
                // Each watcher recomputes its own flag and then ANDs both, so emptying either
                // field disables the button.
                mLoginButton.setEnabled(mIsPasswordValid && mIsTelNumberValid);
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
                mIsPasswordValid = mPasswordEditText.getText().toString().length() > 0;
                mLoginButton.setEnabled(mIsPasswordValid && mIsTelNumberValid);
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
                // Returns true in every case, consuming the action so the keyboard's default
                // handling, such as closing, does not run.
                return true;
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonClicked();
            }
        });

        mRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap through trackEventWithOpenIDAndTime from the base class before
                // opening registration; this screen stays in the back stack.
                trackEventWithOpenIDAndTime("clickRegisteredAccount", "login", null);

                Intent intent = new Intent(LoginTelActivity.this, RegisterTelActivity.class);
                startActivity(intent);
            }
        });

        mForgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEventWithOpenIDAndTime("clickForgotPassword", "login", null);

                Intent intent = new Intent(LoginTelActivity.this, ForgotPasswordPhoneAuthActivity.class);
                startActivity(intent);
            }
        });

        mUseMailToLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished so back does not return to it, as the mail screen does
                // when it switches to this one.
                Intent intent = new Intent(LoginTelActivity.this, LoginMailActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mSoftKeyboardRLayout.addKeyboardStateChangedListener(mSoftKeyboardListener);

        mCloseThisPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });
    }

    /**
     * Held in a field so the same instance is added in addAllViewListener and removed in
     * onDestroy.
     */
    private SoftKeyboardRelativeLayout.OnSoftKeyboardListener mSoftKeyboardListener = new SoftKeyboardRelativeLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
            mCopyRightTextView.setVisibility(View.GONE);
            mUseMailToLoginLayout.setVisibility(View.GONE);
        }

        @Override
        public void onHidden() {
            mCopyRightTextView.setVisibility(View.VISIBLE);
            mUseMailToLoginLayout.setVisibility(View.VISIBLE);
        }
    };

    private void clickCountryListener() {
        Intent intent = new Intent(LoginTelActivity.this, CountryCodeActivity.class);
        // The result arrives in onActivityResult under REQUEST_CODE_COUNTRY.
        startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }

    /**
     * The area code as sent to the server: the shown text without its leading "+".
     */
    private String getAreaCode() {
        // Requires shown text of at least one character whose first is the +; substring(1) on
        // empty text throws StringIndexOutOfBoundsException.
        return mAreaCodeTextView.getText().toString().substring(1);
    }

    /**
     * Loads the saved avatar only for an account already known by this name and code; an unknown
     * account, or a known one without a stored image, gets the default picture.
     * getRoundedImageDrawable comes from the base class.
     */
    private void showUserImage(String userName, String areaCode) {
        Bitmap bitmap = null;
        if (UserCenterInfoManager.getInstance().findByAccount(userName, areaCode) != null) {
            bitmap = UserCenterInfoManager.getInstance().getUserImage(userName, areaCode);
        }
        if (bitmap != null) {
            mHeadPortraitImgView.setImageDrawable(getRoundedImageDrawable(bitmap));
        } else {
            mHeadPortraitImgView.setImageResource(R.drawable.personalcenter_default_headportrait);
        }
    }

    /**
     * Stores the shown country name under the area code in the form sent with requests. Called
     * by LoginBaseActivity after a successful phone login.
     */
    void saveCountryName() {
        // Uses getAreaCode so the key has the same form that initView passes to getCountryName for
        // a stored account's code.
        RegisterLoginPrefeHelper.putCountryName(LoginTelActivity.this, getAreaCode(),
                mCountryTextView.getText().toString());
    }

    /**
     * The checks run in order: empty number, number format for the area code, empty password. The
     * first failure toasts and stops. The number is trimmed; the password is sent as typed.
     */
    private void loginButtonClicked() {
        String telNumber = mTelNumberEditText.getText().toString().trim();
        String areaCode = getAreaCode();
        if (telNumber.length() == 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.tel_number_null_error));
            return;
        }
        // Code 86 goes to the Chinese mobile format check and every other code to the general one;
        // for example, code 1 goes to checkPhoneNumberCorrect.
        boolean isNumberCorrect = areaCode.equals("86") ? StringUtil.checkChinaPhoneNumberCorrect(telNumber)
                : StringUtil.checkPhoneNumberCorrect(telNumber);
        if (!isNumberCorrect) {
            ToastUtil.showToast(this, getResources().getString(R.string.Invalid_phoneNumber));
            return;
        }
        // Only the exact empty string fails; a password of spaces passes this check.
        if (mPasswordEditText.getText().toString().equals("")) {
            ToastUtil.showToast(this, getResources().getString(R.string.password_null_error));
            return;
        }
        // Hands off to LoginBaseActivity's onLoginButtonClicked with the trimmed number, the code
        // without its + and the raw password.
        onLoginButtonClicked(telNumber, areaCode, mPasswordEditText.getText().toString());
    }
}
