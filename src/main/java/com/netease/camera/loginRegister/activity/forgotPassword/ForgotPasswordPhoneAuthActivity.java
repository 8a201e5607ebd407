/*
 * First step of phone-based password recovery: the user picks an area code, enters a phone number,
 * asks for an SMS code and submits it for server verification. Asking for a code starts a
 * 60-second TimeCountUtil countdown on the send button. UserNameCheckAction then checks the number
 * and, depending on its result, SMSVerifyCodeAction sends the SMS. Every failure path cancels the
 * countdown and restores the button. Submitting calls ResetPasswordAction.requestGetAuth and, on
 * success, opens ForgotPasswordPhoneResetActivity with the phone number and area code. Every read
 * of the area code label drops its first character with substring(1).
 */
package com.netease.camera.loginRegister.activity.forgotPassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.TimeCountUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.loginRegister.action.ResetPasswordAction;
import com.netease.camera.loginRegister.action.SMSVerifyCodeAction;
import com.netease.camera.loginRegister.action.UserNameCheckAction;
import com.netease.camera.loginRegister.activity.CountryCodeActivity;
import com.netease.camera.loginRegister.datainfo.CheckUserNameData;

public class ForgotPasswordPhoneAuthActivity extends BaseActivity {

	private TextView mAreaCodeTextView;
	private ClearEditText mPhoneNumberEditText;
	private EditText mVerifyCodeEditText;
	private Button mGetVerifyCodeButton;
	private Button mSubmitButton;
	private TextView mUseMailToFindTextView;

	/**
	 * Created anew on each code request and null until the first one, which is why onDestroy
	 * checks it before cancelling.
	 */
	private TimeCountUtil mTimeCountUtil;

	/**
	 * Matched in onActivityResult so that only a result from the country picker updates the area
	 * code label.
	 */
	private static final int REQUEST_CODE_COUNTRY = 1001;

	/**
	 * Held as fields so that onDestroy can cancel their pending requests.
	 */
	UserNameCheckAction mCheckAction = new UserNameCheckAction();
	ResetPasswordAction mResetPasswordAction = new ResetPasswordAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.activity_forgotpassword_phone_auth);
		setToolbarTitle(R.string.forgotPassword_title);

		mPhoneNumberEditText = (ClearEditText) findViewById(R.id.forgotpassword_phone_auth_phoneNumber_editText);
		mAreaCodeTextView = (TextView) findViewById(R.id.forgotpassword_phone_auth_country_code_textview);
		mVerifyCodeEditText = (EditText) findViewById(R.id.forgotpassword_phone_auth_vericode_edittext);
		mGetVerifyCodeButton = (Button) findViewById(R.id.forgotpassword_phone_auth_send_button);
		mSubmitButton = (Button) findViewById(R.id.forgotpassword_phone_auth_confirm_button);
		mUseMailToFindTextView = (TextView) findViewById(R.id.forgotpassword_phone_auth_use_email);
		// 如果UserCenter有用户信息，则加载上次登录用户的信息
		UserCenterInfoManager.UserInfo userInfo = UserCenterInfoManager.getInstance().getLastUser();

		// The area code is prefilled only when a previous user exists, the account name has no '@'
		// and an area code is stored. For example, a stored area code of 44 shows "+44". Otherwise
		// the layout's default text stays.
		if (userInfo != null) {
			String accountName = userInfo.getAccountName();
			String areaCode = userInfo.getAreaCode();
			if (!accountName.contains("@") && areaCode != null) { // @:非手机号登录
				mAreaCodeTextView.setText("+" + areaCode);
			}
		}

		andAllViewListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_COUNTRY && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String countryName = bundle.getString("countryName");
			String countryCode = bundle.getString("countryCode");
			// The returned code replaces the label text as-is, and later reads still drop its
			// first character.
			mAreaCodeTextView.setText(countryCode);
		}
	}

	@Override
	protected void onCustomLeftClicked(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from writing to the button after the screen is gone.
		if (mTimeCountUtil != null) {
			mTimeCountUtil.cancel();
		}
		mCheckAction.cancel();
		mResetPasswordAction.cancelGetAuthRequest();
	}

	private void andAllViewListener() {
		mAreaCodeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgotPasswordPhoneAuthActivity.this, CountryCodeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_COUNTRY);
			}
		});

		mGetVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed number must be non-empty. The area code passed on is the label text
				// minus its first character, so "+44" becomes "44".
				if (mPhoneNumberEditText.getText().toString().trim().length() > 0) {
					requestVerifyCode((Button) v, mPhoneNumberEditText.getText().toString().trim(), mAreaCodeTextView.getText()
							.toString().substring(1));
				} else {
					ToastUtil.showToast(ForgotPasswordPhoneAuthActivity.this,
							getResources().getString(R.string.tel_number_null_error));
				}
			}
		});

		// The keyboard action on the code field submits just as the button does, whatever the
		// actionId.
		mVerifyCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				submitButtonClick();
				return true;
			}
		});

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitButtonClick();
			}
		});

		mUseMailToFindTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgotPasswordPhoneAuthActivity.this, ForgotPasswordMailActivity.class);
				startActivity(intent);
				// Because this screen finishes, going back from the mail screen does not return
				// here.
				finish();
			}
		});

	}

	/**
	 * Checks the phone number first, then the code, and shows one toast for the first empty field.
	 * The request is sent only when both are non-empty, and the code is sent without trimming.
	 */
	private void submitButtonClick() {
		if (mPhoneNumberEditText.getText().toString().trim().equals("")) {
			ToastUtil.showToast(ForgotPasswordPhoneAuthActivity.this,
					getResources().getString(R.string.tel_number_null_error));
		} else if (mVerifyCodeEditText.getText().toString().trim().equals("")) {
			ToastUtil.showToast(ForgotPasswordPhoneAuthActivity.this,
					getResources().getString(R.string.verifycode_null_error));
		} else {
			requestForgotPasswordAuth(mPhoneNumberEditText.getText().toString().trim(), mVerifyCodeEditText.getText()
					.toString(), mAreaCodeTextView.getText().toString().substring(1));
		}
	}

	/**
	 * 获取验证码，先请求用户名是否存在，如果存在，再发送验证码
	 */
	private void requestVerifyCode(final Button button, final String phoneNumber, final String areaCode) {
		// The button stays disabled until the countdown ends or a failure path calls onFinish
		// directly.
		button.setEnabled(false);
		// The countdown runs 60,000 ms and ticks every 1,000 ms. Integer division turns 58,999 ms
		// left into "58s".
		mTimeCountUtil = new TimeCountUtil(60 * 1000, 1000, new TimeCountUtil.CountDownListener() {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setText((millisUntilFinished / 1000) + "s");
				button.setSelected(true);
			}

			@Override
			public void onFinish() {
				button.setText(R.string.smsVerifyCode_Button_resend);
				button.setSelected(false);
				button.setEnabled(true);
			}
		});

		// The countdown starts before the network check, so the button stays locked while both
		// requests run.
		mTimeCountUtil.start();

		mCheckAction.requestUserNameCheck(phoneNumber, areaCode, new CommonResponseListener<CheckUserNameData>() {
			@Override
			public void onSuccessListener(CheckUserNameData checkUserNameData) {
				// A true result means the name does not exist: a toast is shown, then the
				// countdown is reset so the user can try another number.
				if (checkUserNameData.getResult()) {
					ToastUtil.showToast(ForgotPasswordPhoneAuthActivity.this,
							getResources().getString(R.string.verifyCode_userName_not_exist));
					// onFinish() is called directly after cancel() to restore the resend text,
					// clear the selected state and re-enable the button without waiting for the
					// timer.
					mTimeCountUtil.cancel();
					mTimeCountUtil.onFinish();
				} else {
					// 发送验证码
					final SMSVerifyCodeAction mSMSAction = new SMSVerifyCodeAction();
					// The SMS is sent only when the check result is false. On success the
					// countdown keeps running; on failure the server message is toasted and the
					// button is reset.
					mSMSAction.requestSMSVerifyCode(phoneNumber, areaCode, new CommonResponseListener<DefaultData>() {
						@Override
						public void onSuccessListener(DefaultData defaultData) {
						}

						@Override
						public void onFailedListener(VolleyError error) {
							String message = ErrorProcessor.getErrorMsg(error);
							ToastUtil.showToast(ForgotPasswordPhoneAuthActivity.this, message);
							mTimeCountUtil.cancel();
							mTimeCountUtil.onFinish();
						}
					});
				}
			}

			@Override
			public void onFailedListener(VolleyError error) {
				// A failed check resets the button first, then shows the message in a dialog
				// rather than a toast.
				mTimeCountUtil.cancel();
				mTimeCountUtil.onFinish();
				String message = ErrorProcessor.getErrorMsg(error);
				showErrorDialog(message);
			}
		});
	}

	private void requestForgotPasswordAuth(String phoneNumber, String verifyCode, String areaCode) {
		// The loading dialog is dismissed in both callbacks.
		showLoadingDialog();
		mResetPasswordAction.requestGetAuth(phoneNumber, verifyCode, areaCode, new CommonResponseListener<DefaultData>() {
			@Override
			public void onSuccessListener(DefaultData defaultData) {
				dismissLoadingDialog();

				Intent intent = new Intent(ForgotPasswordPhoneAuthActivity.this, ForgotPasswordPhoneResetActivity.class);
				// The phone number and area code are read again from the views at success time,
				// not taken from the method's arguments.
				intent.putExtra(ForgotPasswordPhoneResetActivity.PHONE_NUMBER_KEY, mPhoneNumberEditText.getText()
						.toString().trim());
				intent.putExtra(ForgotPasswordPhoneResetActivity.AREA_CODE_KEY, mAreaCodeTextView.getText().toString()
						.substring(1));

				startActivity(intent);
			}

			@Override
			public void onFailedListener(VolleyError error) {
				dismissLoadingDialog();
				String message = ErrorProcessor.getErrorMsg(error);
				// HttpDataError messages go to a dialog; all other errors go to a toast.
				if (error instanceof HttpDataError) {
					showErrorDialog(message);
				} else {
					ToastUtil.showToast(ForgotPasswordPhoneAuthActivity.this, message);
				}
			}
		});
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
		transaction.add(dialog, "forgotPasswordSubmitDialogError");
		// commitAllowingStateLoss lets the dialog be added even when the callback arrives after
		// the activity state was saved, where commit() would throw.
		transaction.commitAllowingStateLoss();
	}

}
