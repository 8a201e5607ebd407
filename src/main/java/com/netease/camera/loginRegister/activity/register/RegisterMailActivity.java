/*
 * Mail registration form that checks the email and the password each time their field loses focus
 * and stores each result in a flag. The register button, or any editor action in the password
 * field, clears focus so the flags are refreshed. It then either passes the trimmed email and the
 * raw password to mailRegisterButtonClicked or shows a format error dialog. A separate link
 * replaces this screen with phone registration.
 */
package com.netease.camera.loginRegister.activity.register;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.view.ClearEditText;

public class RegisterMailActivity extends RegisterBaseActivity {
    private ClearEditText mEmailAddressEditView;
    private ClearEditText mPasswordEditView;
    private TextView mEmailErrorTipsTextView;
    private TextView mPasswordErrorTipsTextView;
    private Button mRegisterButton;
    private TextView mPrivacyTextView;
    private TextView mTelRegisterTextView;

    /**
     * Set only by the focus listeners; both stay false until their field loses focus while holding
     * valid text.
     */
    private boolean mIsUseNameValid;
    private boolean mIsPasswordValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_mailregister);
        setToolbarTitle(R.string.register_title);

        initView();
        addAllViewListener();
    }

    private void initView() {
        mEmailAddressEditView = (ClearEditText) findViewById(R.id.mailRegister_email_editText);
        mEmailErrorTipsTextView = (TextView) findViewById(R.id.mailRegister_invalidEmailTips_TextView);
        mPasswordEditView = (ClearEditText) findViewById(R.id.mailRegister_password_editText);
        mPasswordErrorTipsTextView = (TextView) findViewById(R.id.mailRegister_invalidPasswordTips_TextView);
        mRegisterButton = (Button) findViewById(R.id.mailRegister_register_button);
        mPrivacyTextView = (TextView) findViewById(R.id.mailRegister_privacy_TextView);
        mTelRegisterTextView = (TextView) findViewById(R.id.mailRegister_telRegister_TextView);

        mPasswordEditView.setTypeface(Typeface.DEFAULT);
        // Masks the typed password while keeping the default typeface.
        mPasswordEditView.setTransformationMethod(new PasswordTransformationMethod());

        // The privacy text carries clickable spans, which need LinkMovementMethod to receive taps,
        // but the view starts hidden.
        mPrivacyTextView.setText(getPrivacySpannableStr());
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyTextView.setVisibility(View.INVISIBLE);
    }

    private void addAllViewListener() {

        mEmailAddressEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forwards the event to ClearEditText's own onFocusChange so its behaviour still
                // runs alongside this check.
                mEmailAddressEditView.onFocusChange(v, hasFocus);
                // On blur an invalid address shows the tip, which is hidden again when the field
                // regains focus. Empty text never counts as valid, whatever checkMailCorrect
                // returns.
                if (!hasFocus) {
                    String mail = mEmailAddressEditView.getText().toString().trim();

                    boolean isMailCorrect = StringUtil.checkMailCorrect(mail);
                    if (!isMailCorrect) {
                        mEmailErrorTipsTextView.setVisibility(View.VISIBLE);
                    }

                    if (mail.length() > 0 && isMailCorrect) {
                        mIsUseNameValid = true;
                    } else {
                        mIsUseNameValid = false;
                    }
                } else {
                    mEmailErrorTipsTextView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPasswordEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPasswordEditView.onFocusChange(v, hasFocus);

                if (!hasFocus) {
                    // Not trimmed, unlike the email, so spaces count as part of the password.
                    String password = mPasswordEditView.getText().toString();
                    boolean isPasswordCorrect = StringUtil.checkPasswordCorrect(password);
                    if (!isPasswordCorrect) {
                        mPasswordErrorTipsTextView.setVisibility(View.VISIBLE);
                    }

                    if (password.length() > 0 && isPasswordCorrect) {
                        mIsPasswordValid = true;
                    } else {
                        mIsPasswordValid = false;
                    }
                } else {
                    mPasswordErrorTipsTextView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPasswordEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action from the password field is consumed, whatever the actionId; a
                // hardware key submits only on its down event.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    registerButtonClicked();
                }
                return true;
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerButtonClicked();
            }
        });

        mTelRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens phone registration and finishes this screen, so back does not return to
                // the mail form.
                Intent intent = new Intent(RegisterMailActivity.this, RegisterTelActivity.class);
                startActivity(intent);
                RegisterMailActivity.this.finish();
            }
        });
    }

    private void registerButtonClicked() {
        trackEventWithOpenIDAndTime("clickRegister", "login", null);

        // Clearing focus fires the focused field's listener, so its flag matches the current text
        // before the check below. A field that was never focused keeps its false flag, which leads
        // to the error dialog.
        mEmailAddressEditView.clearFocus();
        mPasswordEditView.clearFocus();

        if (mIsPasswordValid && mIsUseNameValid) {
            mailRegisterButtonClicked(mEmailAddressEditView.getText().toString().trim(), mPasswordEditView.getText().toString());
        } else {
            showErrorDialog(getResources().getString(R.string.account_password_format_error));
        }
    }

}
