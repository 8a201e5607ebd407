/*
 * Second step of phone password recovery: collects a new password twice, validates both and sends
 * the password encrypted, along with the phone number and area code handed over by
 * ForgotPasswordPhoneAuthActivity. Each field is validated when it loses focus, which sets its
 * validity flag. resetButtonClick clears focus first so those flags match the current text.
 * Sending needs encryption data from EncryptActionManager. That data is requested in onCreate if
 * absent, fetched in requestResetPassword if still missing, and fetched again before a retry when
 * the server returns one specific error code. On success LoginTelActivity opens and
 * ActivityManager.cleanAllActivity is called.
 */
package com.netease.camera.loginRegister.activity.forgotPassword;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.loginRegister.action.EncryptActionManager;
import com.netease.camera.loginRegister.action.ResetPasswordAction;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.loginRegister.datainfo.EncryptData;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordPhoneResetActivity extends BaseActivity {
	private ClearEditText mPasswordEditText;
	private TextView mPasswordErrorTipsTextView;
	private ClearEditText mPasswordAgainEditText;
	private TextView mPasswordAgainErrorTipsTextView;
	private Button mResetButton;

	/**
	 * Filled from the intent extras in onCreate. The area code arrives as the auth screen sent it,
	 * already without its first label character.
	 */
	private String mPhoneNumber;
	private String mAreaCode;

	/**
	 * Set only in the focus listeners and false by default. A flag is true only for non-empty text
	 * that passes checkPassword.
	 */
	private boolean mIsPasswordValid;
	private boolean mIsPasswordAgainValid;

	/**
	 * Extra keys that ForgotPasswordPhoneAuthActivity fills when it starts this screen.
	 */
	public static final String PHONE_NUMBER_KEY = "phoneNumberKey";
	public static final String AREA_CODE_KEY = "areaCodeKey";

	private EncryptActionManager mEncryptActionManager = EncryptActionManager.getInstance();

	ResetPasswordAction mResetPasswordAction = new ResetPasswordAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.activity_forgotpassword_phone_reset);
		setToolbarTitle(R.string.forgotPassword_title);

		mPasswordEditText = (ClearEditText) findViewById(R.id.forgotpassword_phone_reset_password1_edittext);
		mPasswordErrorTipsTextView = (TextView) findViewById(R.id.forgotpassword_phone_reset_password1_errorTips_textView);
		mPasswordAgainEditText = (ClearEditText) findViewById(R.id.forgotpassword_phone_reset_password2_edittext);
		mPasswordAgainErrorTipsTextView = (TextView) findViewById(R.id.forgotpassword_phone_reset_password2_errorTips_textView);
		mResetButton = (Button) findViewById(R.id.forgotpassword_phone_reset_button);

		// Both fields mask their input with PasswordTransformationMethod and use the default
		// typeface.
		mPasswordEditText.setTypeface(Typeface.DEFAULT);
		mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

		mPasswordAgainEditText.setTypeface(Typeface.DEFAULT);
		mPasswordAgainEditText.setTransformationMethod(new PasswordTransformationMethod());

		mEncryptActionManager = EncryptActionManager.getInstance();
		// The data is prefetched with no listener so it may already be cached when the user
		// submits. requestResetPassword handles the case where it is still null.
		if (mEncryptActionManager.getEncryptData() == null)
			mEncryptActionManager.requestEncryptData(null);

		Intent intent = getIntent();

		mPhoneNumber = intent.getStringExtra(PHONE_NUMBER_KEY);

		mAreaCode = intent.getStringExtra(AREA_CODE_KEY);

		andAllViewListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mResetPasswordAction.cancelResetPasswordRequest();
		mEncryptActionManager.cancel();
	}

	@Override
	protected void onCustomLeftClicked(View v) {
		finish();
	}

	private void andAllViewListener() {
		mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Forwards the event to the ClearEditText's own onFocusChange before validating.
				mPasswordEditText.onFocusChange(v, hasFocus);
				// When the field loses focus, an invalid non-empty value shows the tip; gaining
				// focus hides it again. Empty text passes checkPassword, so no tip appears, but
				// the length test still marks the field invalid.
				if (!hasFocus) {
					String password = mPasswordEditText.getText().toString();
					boolean matched = checkPassword(password);
					if (!matched) {
						mPasswordErrorTipsTextView.setVisibility(View.VISIBLE);
					}

					if (matched && password.length() > 0) {
						mIsPasswordValid = true;
					} else {
						mIsPasswordValid = false;
					}
				} else {
					mPasswordErrorTipsTextView.setVisibility(View.INVISIBLE);
				}
			}
		});

		mPasswordAgainEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mPasswordAgainEditText.onFocusChange(v, hasFocus);
				if (!hasFocus) {
					String passwordAgain = mPasswordAgainEditText.getText().toString();
					boolean matched = checkPassword(passwordAgain);
					if (!matched) {
						mPasswordAgainErrorTipsTextView.setVisibility(View.VISIBLE);
					}

					if (matched && passwordAgain.length() > 0) {
						mIsPasswordAgainValid = true;
					} else {
						mIsPasswordAgainValid = false;
					}
				} else {
					mPasswordAgainErrorTipsTextView.setVisibility(View.INVISIBLE);
				}
			}
		});

		mPasswordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions pass a null event, while a hardware Enter arrives as a
				// down event and an up event. Acting only on null or ACTION_DOWN submits once per
				// press.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					resetButtonClick();
				}
				return true;
			}
		});

		mResetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetButtonClick();
			}
		});
	}

	private void resetButtonClick() {
		// Clearing focus fires the focus listeners, so both validity flags are recomputed from the
		// current text before they are checked below.
		mPasswordEditText.clearFocus();
		mPasswordAgainEditText.clearFocus();

		if (!mIsPasswordValid || !mIsPasswordAgainValid) {
			ToastUtil.showToast(ForgotPasswordPhoneResetActivity.this,
					getResources().getString(R.string.forgotpassword_phone_password_error));
			return;
		}

		String password = mPasswordEditText.getText().toString();
		String passwordAgain = mPasswordAgainEditText.getText().toString();

		// Both passwords are already known to be valid here, so only an exact match is still
		// needed to proceed.
		if (!password.equals(passwordAgain)) {
			ToastUtil.showToast(ForgotPasswordPhoneResetActivity.this,
					getResources().getString(R.string.forgotpassword_phone_password_not_same));
			return;
		}
		requestResetPassword(mPhoneNumber, mAreaCode, password);
	}

	private void requestResetPassword(String phoneNumber, String areaCode, String password) {

		// The loading dialog stays up through any re-fetch and retry and is dismissed in each
		// final callback.
		showLoadingDialog();

		if (mEncryptActionManager.getEncryptData() != null) {
			resetPasswordFlow(phoneNumber, areaCode, password);
		} else {
			reGetEncryptDataFlow(phoneNumber, areaCode, password);
		}
	}

	private void resetPasswordFlow(final String phoneNumber, final String areaCode, final String password) {
		// Encrypts the password with the cached encryption data, giving an encrypted password and
		// a cnonce. The login token is also read from that data.
		Map<String, String> map = EncryptActionManager.encryptPasswordAndGetCNonce(mEncryptActionManager.getEncryptData(),
				password, false);
		final String encryptPassword = map.get("encryptPassword");
		final String encryptCNonce = map.get("encryptCNonce");
		String loginToken = EncryptActionManager.getInstance().getEncryptData().getResult().getLoginToken();

		mResetPasswordAction.requestResetPassword(phoneNumber, areaCode, encryptPassword, encryptCNonce, loginToken,
				new CommonResponseListener<DefaultData>() {
					@Override
					public void onSuccessListener(DefaultData defaultData) {
						dismissLoadingDialog();
						Intent intent = new Intent(ForgotPasswordPhoneResetActivity.this, LoginTelActivity.class);
						startActivity(intent);
						ActivityManager.getInstance().cleanAllActivity();

						ToastUtil.showToast(ForgotPasswordPhoneResetActivity.this,
								getResources().getString(R.string.forgotpassword_phone_resetSuccess));
					}

					@Override
					public void onFailedListener(VolleyError error) {
						String message = ErrorProcessor.getErrorMsg(error);
						if (error instanceof HttpDataError) {
							int errorCode = ((HttpDataError) error).getErrorCode();
							// Only this error code leads to a fresh encryption data request and
							// another reset attempt, with the loading dialog kept up. Other
							// HttpDataErrors show a dialog, and all other errors a toast.
							if (errorCode == 1220016) {// 重新获取加密数据
								reGetEncryptDataFlow(phoneNumber, areaCode, password);
							} else {
								dismissLoadingDialog();
								showErrorDialog(message);
							}
						} else {
							dismissLoadingDialog();
							ToastUtil.showToast(ForgotPasswordPhoneResetActivity.this, message);
						}

					}
				});
	}

	// 重新获取再次更换密码
	private void reGetEncryptDataFlow(final String phoneNumber, final String areaCode, final String password) {
		// On success the reset is tried again with the same arguments. On failure the loading
		// dialog closes and the message is shown as a toast.
		mEncryptActionManager.requestEncryptData(new CommonResponseListener<EncryptData>() {
			@Override
			public void onSuccessListener(EncryptData encryptData) {
				resetPasswordFlow(phoneNumber, areaCode, password);
			}

			@Override
			public void onFailedListener(VolleyError error) {
				dismissLoadingDialog();
				String message = ErrorProcessor.getErrorMsg(error);
				ToastUtil.showToast(ForgotPasswordPhoneResetActivity.this, message);
			}
		});
	}

	/**
	 * Empty text counts as matching so that a blank field shows no error tip. Otherwise the whole
	 * string must be 6 to 20 ASCII letters or digits: "abc123" passes, while "abc12" (five
	 * characters) and "abc_123" (underscore) fail.
	 */
	private boolean checkPassword(String password) {
		if (password.length() == 0) {
			return true;
		} else {
			Pattern pass = Pattern.compile("[a-zA-Z0-9]{6,20}");
			Matcher matcher = pass.matcher(password);
			return matcher.matches();
		}
	}

	private void showErrorDialog(String message) {
		final NormalAlertDialog dialog = new NormalAlertDialog();
		dialog.setNormalAlertDialog("", message, getResources().getString(R.string.forgotPassword_IKown),
				new NormalAlertDialog.OnNormalAlertListener() {
					@Override
					public void onNormalAlertComplete() {
						dialog.dismiss();
					}
				});
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(dialog, "resetPasswordDialogError");
		// Allows the dialog to be added after the activity state has been saved, instead of
		// throwing.
		transaction.commitAllowingStateLoss();
	}

}
