/*
 * Phone-number registration screen that gates its two buttons on three flags: phone number valid
 * for the chosen area code, password non-empty, and verification code non-empty. Text watchers and
 * the country-picker result recompute these flags and refresh the buttons after every edit.
 * Tapping the verify button starts a countdown, checks the user name through UserNameCheckAction
 * and, only if the result is true, requests an SMS code. Any failure or a taken name cancels the
 * countdown and runs its onFinish by hand. mTimeCountUtil is non-null only while a countdown runs,
 * and back navigation reads it to decide whether to ask before leaving.
 */
package com.netease.camera.loginRegister.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.TimeCountUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.loginRegister.action.SMSVerifyCodeAction;
import com.netease.camera.loginRegister.action.UserNameCheckAction;
import com.netease.camera.loginRegister.activity.CountryCodeActivity;
import com.netease.camera.loginRegister.datainfo.CheckUserNameData;
import com.netease.camera.loginRegister.view.SoftKeyboardRelativeLayout;

public class RegisterTelActivity extends RegisterBaseActivity{

    /**
     * Holds the area code with a one-character prefix; every reader calls substring(1) on its
     * text, so "+86" yields "86", and an empty text would make substring(1) throw.
     */
    private TextView mAreaCodeTextView;
    private TextView mCountryTextView;
    private ClearEditText mTelNumberEditView;
    private ClearEditText mPasswordEditView;
    private EditText mVerifyCodeEditView;
    private Button mVerifyRequestButton;
    private Button mRegisterButton;
    /**
     * Non-null only between the verify tap and the countdown's onFinish, which nulls it;
     * onBackPressed and the failure handlers test it for null.
     */
    private TimeCountUtil mTimeCountUtil;

    private TextView mPrivacyTextView;
    private TextView mMailRegisterTextView;
    private TextView mCopyRightTextView;
    private SoftKeyboardRelativeLayout mSoftKeyboardRLayout;

    private UserNameCheckAction mUserNameCheckAction;

    /**
     * Set only by checkPhoneNumber; callers must refresh both buttons afterwards, because the flag
     * alone changes no view.
     */
    private boolean mIsUseNameValid = false;
    private boolean mIsPasswordValid = false;
    /**
     * True when the trimmed code is non-empty; the code's content is not validated here.
     */
    private boolean mIsVerifyCodeValid = false;

    /**
     * Matched in onActivityResult to tell the CountryCodeActivity result apart from other results.
     */
    private static final int REQUEST_CODE_COUNTRY=100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_telregister);
        // Created before initView and the listeners, because the verify-button handler and
        // onDestroy both use it.
        mUserNameCheckAction=new UserNameCheckAction();

        setToolbarTitle(R.string.register_title);
        enableToolbar();
        initView();
        addAllViewListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops countdown callbacks from writing to the button after the activity
        // is gone.
        if (null != mTimeCountUtil) {
            mTimeCountUtil.cancel();
            mTimeCountUtil = null;
        }
        // Cancels any pending user-name check, so its callbacks cannot open dialogs or start the
        // SMS request after destroy.
        mUserNameCheckAction.cancel();
        // Undoes the registration made at the end of addAllViewListener.
        mSoftKeyboardRLayout.removeKeyboardStateChangedListener(mSoftKeyboardListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the country request is handled; a cancelled picker leaves the
        // current area code in place.
        if(requestCode==REQUEST_CODE_COUNTRY&&resultCode== Activity.RESULT_OK){
            Bundle bundle=data.getExtras();
            String mCountryName=bundle.getString("countryName");
            String mCode=bundle.getString("countryCode");
            mCountryTextView.setText(mCountryName);
            mAreaCodeTextView.setText(mCode);
            // Validity depends on the area code, so a number valid for "86" may become invalid
            // after the country changes; the buttons are refreshed for that reason.
            checkPhoneNumber();
            setVerifyButtonIsEnable(mIsUseNameValid);
            setRegisterButtonIsEnable(mIsUseNameValid&&mIsVerifyCodeValid&&mIsPasswordValid);
        }
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        // Tracks the event before deciding, so it is recorded whether or not the exit dialog
        // appears.
        trackEventWithOpenIDAndTime("clickBackFromRegister",
                "login",null);
        // A live countdown means a code request is in progress; the user is asked before the page
        // is closed.
        if(mTimeCountUtil!=null){
            showVerifyCodeExitDialog(getString(R.string.register_accout_verifyCode_exit_dialog));
        }else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same path as the toolbar back, so both paths
        // track and both can show the dialog.
        onBackPressed(null);
    }

    private void initView(){
        mAreaCodeTextView=(TextView)findViewById(R.id.telRegister_areaCode_TextView);
        mCountryTextView=(TextView)findViewById(R.id.telRegister_country_TextView);
        mTelNumberEditView=(ClearEditText)findViewById(R.id.telRegister_telNumber_editText);
        mPasswordEditView=(ClearEditText)findViewById(R.id.telRegister_password_editText);
        mVerifyCodeEditView=(EditText)findViewById(R.id.telRegister_verifyCode_editText);
        mVerifyRequestButton=(Button)findViewById(R.id.telRegister_verifyCode_Button);
        mRegisterButton=(Button)findViewById(R.id.telRegister_register_button);
        mPrivacyTextView=(TextView)findViewById(R.id.telRegister_privacy_TextView);
        mMailRegisterTextView=(TextView)findViewById(R.id.telRegister_mailRegister_TextView);
        mCopyRightTextView=(TextView)findViewById(R.id.telRegister_copyRight_textView);
        mSoftKeyboardRLayout=(SoftKeyboardRelativeLayout)findViewById(R.id.telRegister_telRegisterContainer);

        mPrivacyTextView.setText(getPrivacySpannableStr());
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both buttons start disabled because every flag starts false.
        setVerifyButtonIsEnable(false);
        setRegisterButtonIsEnable(false);

        // Resets the typeface and then masks the input, so the hidden password uses the same font
        // as the other fields.
        mPasswordEditView.setTypeface(Typeface.DEFAULT);
        mPasswordEditView.setTransformationMethod(new PasswordTransformationMethod());
    }

    private void addAllViewListener(){
        mAreaCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCountryListener();
            }
        });

        mCountryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCountryListener();
            }
        });
        //账号框失去焦点时，做检查是否合法
        mTelNumberEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field; an empty field also fails and
                // shows the toast.
                if (!hasFocus) {
                    checkPhoneNumber();
                    if(!mIsUseNameValid){
                        ToastUtil.showToast(RegisterTelActivity.this,R.string.Invalid_phoneNumber);
                    }
                }
            }
        });


        //向刷新验证码按钮和注册按钮的激活发生条件添加监听
        mTelNumberEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit recomputes the phone flag, and both buttons then follow the flags.
                checkPhoneNumber();
                setVerifyButtonIsEnable(mIsUseNameValid);
                setRegisterButtonIsEnable(mIsUseNameValid&&mIsVerifyCodeValid&&mIsPasswordValid);

            }
        });

        //电话验证
        mVerifyRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userinfName=mTelNumberEditView.getText().toString().trim();
                // Passes the trimmed number and the area code without its first character.
                telVerifyCodeButtonClicked(userinfName,
                        mAreaCodeTextView.getText().toString().substring(1));
            }
        });

        //添加验证码输入变化监听
        mVerifyCodeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so a code made only of spaces counts as empty.
                String verifyCode=mVerifyCodeEditView.getText().toString().trim();
                if(verifyCode.length()>0){
                    mIsVerifyCodeValid=true;
                }else {
                    mIsVerifyCodeValid=false;
                }
                setVerifyButtonIsEnable(mIsUseNameValid);
                setRegisterButtonIsEnable(mIsUseNameValid&&mIsVerifyCodeValid&&mIsPasswordValid);
            }
        });

        mPasswordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Not trimmed, unlike the phone and code fields: spaces alone make the password
                // non-empty here, and the stricter rule is applied only at submit in
                // registerButtonClicked.
                String password=mPasswordEditView.getText().toString();
                if(password.length()>0){
                    mIsPasswordValid=true;
                }else {
                    mIsPasswordValid=false;
                }
                setVerifyButtonIsEnable(mIsUseNameValid);
                setRegisterButtonIsEnable(mIsUseNameValid&&mIsVerifyCodeValid&&mIsPasswordValid);
            }
        });
        mPasswordEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action submits only when the button is enabled, and a hardware key
                // only on its down event. Returning true consumes every action, so the IME default
                // never runs.
                if (mRegisterButton.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    registerButtonClicked();
                }
                return true;
            }
        });

        //注册按钮点击
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerButtonClicked();
            }
        });
        // mSoftKeyboardListener is a field initializer, so it already exists when this runs inside
        // onCreate.
        mSoftKeyboardRLayout.addKeyboardStateChangedListener(mSoftKeyboardListener);
}

    private void clickCountryListener(){
        Intent intent=new Intent(RegisterTelActivity.this,CountryCodeActivity.class);
        startActivityForResult(intent,REQUEST_CODE_COUNTRY);

    }

    public void telVerifyCodeButtonClicked(final String userName, final String areaCode){
        // The button is marked selected and made unclickable at once, before any network reply,
        // which blocks repeated taps during the countdown.
        setVerifyButtonIsSelected(true);
        //设置计数
        mVerifyRequestButton.setClickable(false);
        mTimeCountUtil=new TimeCountUtil(60000L,1000,
                new TimeCountUtil.CountDownListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 59500 ms left shows as "59s".
                        mVerifyRequestButton.setText(millisUntilFinished/1000+"s");
                    }

                    @Override
                    public void onFinish() {
                        mVerifyRequestButton.setText(R.string.smsVerifyCode_Button_resend);
                        setVerifyButtonIsSelected(false);
                        mVerifyRequestButton.setClickable(true);
                        // Clearing the reference marks the countdown as over; onBackPressed then
                        // closes without the dialog.
                        mTimeCountUtil=null;
                    }
                });
        mTimeCountUtil.start();
        mUserNameCheckAction.requestUserNameCheck(userName, areaCode, new CommonResponseListener<CheckUserNameData>() {
            @Override
            public void onSuccessListener(CheckUserNameData response) {
                // A false result ends the flow with a dialog, and no SMS is requested.
                if(!response.getResult()){
                    showUserNameExistDialog(userName,areaCode);
                    if(mTimeCountUtil!=null){
                        // cancel stops further ticks, but it is the explicit onFinish call that
                        // restores the resend text and colour, clickability and the null
                        // reference. The null check covers a countdown that already ended on its
                        // own.
                        mTimeCountUtil.cancel();
                        mTimeCountUtil.onFinish();
                    }
                }else {
                    //账号未被使用，向SMS接口发请求
                    new SMSVerifyCodeAction().requestSMSVerifyCode(userName, areaCode, new CommonResponseListener<DefaultData>() {
                        @Override
                        public void onSuccessListener(DefaultData response) {
                        }

                        @Override
                        public void onFailedListener(VolleyError error) {
                            //SMS接口返回错误，则恢复刷新验证码按钮
                            String errorTip=ErrorProcessor.getErrorMsg(error);
                            ToastUtil.showToast(RegisterTelActivity.this,errorTip);
                            //SMS接口返回错误，恢复刷新按钮
                            if(mTimeCountUtil!=null){
                                mTimeCountUtil.cancel();
                                mTimeCountUtil.onFinish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                String errorTip=ErrorProcessor.getErrorMsg(error);
                // A failed name check shows a dialog, while a failed SMS request shows only a
                // toast.
                showErrorDialog(errorTip);

                //账号验证接口返回错误，恢复刷新按钮
                if(mTimeCountUtil!=null){
                    mTimeCountUtil.cancel();
                    mTimeCountUtil.onFinish();
                }
            }
        });
    }

    /**
     * Stores the area-code digits, without the first character, together with the displayed
     * country name.
     */
    void saveCountryName(){
        RegisterLoginPrefeHelper.putCountryName(RegisterTelActivity.this,
                mAreaCodeTextView.getText().toString().substring(1),
                mCountryTextView.getText().toString());
    }

    /**
     * Selected state shows grey text during the countdown, and deselecting restores green.
     */
    private void setVerifyButtonIsSelected(boolean isSelected){
        mVerifyRequestButton.setSelected(isSelected);
        if(isSelected){
            mVerifyRequestButton.setTextColor(getResources().getColor(R.color.color_666666));
        }else{
            mVerifyRequestButton.setTextColor(getResources().getColor(R.color.color_12a76b));
        }
    }

    /**
     * Enabled shows green text and disabled shows light grey. This call also overwrites the colour
     * set by setVerifyButtonIsSelected.
     */
    private void setVerifyButtonIsEnable(boolean isEnable) {
        mVerifyRequestButton.setEnabled(isEnable);
        if (isEnable) {
            mVerifyRequestButton.setTextColor(getResources().getColor(R.color.color_12a76b));
        } else {
            mVerifyRequestButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
    }

    private void setRegisterButtonIsEnable(boolean isEnable){
        mRegisterButton.setEnabled(isEnable);
    }

    /**
     * Area code "86" uses the China-specific number check, and every other code uses the general
     * check. Both branches also require a non-empty trimmed number.
     */
    private void checkPhoneNumber(){
        String account=mTelNumberEditView.getText().toString().trim();

        if(mAreaCodeTextView.getText().toString().substring(1).equals("86")){
            if(StringUtil.checkChinaPhoneNumberCorrect(account)&&account.length()>0){
                mIsUseNameValid=true;
            }else {
                mIsUseNameValid=false;
            }
        }else {
            if(StringUtil.checkPhoneNumberCorrect(account)&&account.length()>0){
                mIsUseNameValid=true;
            }else {
                mIsUseNameValid=false;
            }
        }

    }

    /**
     * Reached from the button and from the password field's editor action; the flags are checked
     * again here because they can be reached by both paths.
     */
    private void registerButtonClicked(){
        trackEventWithOpenIDAndTime("clickRegister",
                "login",null);
        if(mIsPasswordValid&&mIsUseNameValid&&mIsVerifyCodeValid){
            // Password format is enforced only at this point, so a non-empty but malformed
            // password enables the button and then gets a toast.
            if(!StringUtil.checkPasswordCorrect(mPasswordEditView.getText().toString())){
                String failedTip=getResources().getString(R.string.Invalid_Password);
                ToastUtil.showToast(RegisterTelActivity.this, failedTip);
            }else {
                String userName=mTelNumberEditView.getText().toString().trim();
                // Passes the trimmed number, the area-code digits, the raw password and the
                // untrimmed verification code.
                telRegisterButtonClicked(userName, mAreaCodeTextView.getText().toString().substring(1),
                        mPasswordEditView.getText().toString(), mVerifyCodeEditView.getText().toString());
            }

        }
    }

    protected void showVerifyCodeExitDialog(String tip){
        NormalSelectDialog selectDialog=new NormalSelectDialog();
        // Cancel is the "wait" label and does nothing, so the countdown keeps running; confirm is
        // the "back" label and closes the activity.
        selectDialog.setCancelId(R.string.dialog_wait);
        selectDialog.setConfirmId(R.string.dialog_back);
        selectDialog.setNormalSelectDialog(null,tip,new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                RegisterTelActivity.this.finish();
            }

            @Override
            public void OnNormalSelectCancel() {
            }
        });
        // The string is the tag under which the dialog is shown.
        selectDialog.show(RegisterTelActivity.this,"registerVerifyCodeExit");
    }

    private SoftKeyboardRelativeLayout.OnSoftKeyboardListener mSoftKeyboardListener = new SoftKeyboardRelativeLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
            mCopyRightTextView.setVisibility(View.GONE);
        }

        @Override
        public void onHidden() {
            mCopyRightTextView.setVisibility(View.VISIBLE);
        }
    };

}
