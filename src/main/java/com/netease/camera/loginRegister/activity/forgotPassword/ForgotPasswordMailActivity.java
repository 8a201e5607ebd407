/*
 * Runs the email branch of password recovery: the user enters an email address and the text of a
 * picture code fetched from the server, and on success is told a reset mail was sent. onCreate
 * binds the views, fetches the first picture code and wires the listeners. Tapping the picture
 * fetches a new one, and both the submit button and the keyboard action on the code field go
 * through submitButtonClick, which validates locally before calling ResetPasswordAction. Server
 * replies are shown in dialogs, and the error and activation dialogs fetch a fresh picture code
 * when dismissed.
 */
package com.netease.camera.loginRegister.activity.forgotPassword;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.loginRegister.action.ImageVerifyCodeAction;
import com.netease.camera.loginRegister.action.ResetPasswordAction;
import com.netease.camera.loginRegister.activity.login.LoginMailActivity;

public class ForgotPasswordMailActivity extends BaseActivity{

    private ClearEditText mEmailEditText;         //邮箱编辑框
    private EditText mVerifyCodeEditText;   //验证码编辑框
    private ImageView mVerifyCodeImageView; //获取验证码按钮
    private Button mSubmitButton;       //提交按钮
    private TextView mUsePhoneToFindTextView;  //使用手机方式找回密码

    /**
     * Kept as a field so onDestroy can cancel the request it started.
     */
    ResetPasswordAction mResetPasswordAction = new ResetPasswordAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_forgotpassword_mail);
        setToolbarTitle(R.string.forgotPassword_title);

        mEmailEditText = (ClearEditText) findViewById(R.id.forgotpassword_mail_mailaddress_edittext);
        mVerifyCodeEditText = (EditText) findViewById(R.id.forgotpassword_mail_verificationcode_edittext);
        mVerifyCodeImageView = (ImageView) findViewById(R.id.forgotpassword_mail_verificationcode_imagebutton);
        mSubmitButton = (Button) findViewById(R.id.forgotpassword_mail_submit_button);
        mUsePhoneToFindTextView = (TextView) findViewById(R.id.forgotpassword_mail_changetotel_textview);

        // Starts with no picture; requestImageVerifyCode then fills the view with the fetched
        // bitmap, or with a placeholder icon on failure.
        mVerifyCodeImageView.setImageDrawable(null);
        requestImageVerifyCode();
        andAllViewListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the reset request still pending through mResetPasswordAction when the screen
        // goes away.
        mResetPasswordAction.cancelGetAuthRequest();
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        finish();
    }

    private void andAllViewListener(){
        mVerifyCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImageVerifyCode();
            }
        });

        // Any editor action on the code field, whatever its id, submits the form, and returning
        // true marks the action as handled.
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

        mUsePhoneToFindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen after starting the phone flow, so going back from there
                // does not return here.
                Intent intent = new Intent(ForgotPasswordMailActivity.this, ForgotPasswordPhoneAuthActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs three checks in order: empty email, email format per StringUtil.checkMailCorrect, and
     * empty code. The first check that fails shows a toast and stops. For example, an email of
     * only spaces trims to length 0 and gives the email_address_null_error toast. Only when all
     * checks pass is the loading dialog shown and the request sent with the trimmed values.
     */
    private void submitButtonClick(){
        String inputEmailAddress = mEmailEditText.getText().toString().trim();
        if (inputEmailAddress.length() == 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.email_address_null_error));
        } else if (!StringUtil.checkMailCorrect(inputEmailAddress)) {
            ToastUtil.showToast(this, getResources().getString(R.string.Invalid_Email));
        } else if (mVerifyCodeEditText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(this, getResources().getString(R.string.verifycode_null_error));
        } else {
            showLoadingDialog();
            requestForgotPasswordAuth(mEmailEditText.getText().toString().trim(), mVerifyCodeEditText.getText().toString().trim());
        }
    }

    //获取图形验证码
    private void requestImageVerifyCode(){
        // A new picture makes any code typed for the old one useless, so the field is cleared.
        mVerifyCodeEditText.setText("");
        // Stays disabled until the request answers, so taps cannot start overlapping fetches; both
        // callbacks enable it again.
        mVerifyCodeImageView.setEnabled(false);
        new ImageVerifyCodeAction().requestVerificationCode(new CommonResponseListener<Bitmap>() {
            @Override
            public void onSuccessListener(Bitmap bitmap) {
                mVerifyCodeImageView.setEnabled(true);
                mVerifyCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mVerifyCodeImageView.setImageBitmap(bitmap);
                mVerifyCodeImageView.setBackgroundResource(0);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                mVerifyCodeImageView.setEnabled(true);
                // On failure a centered placeholder icon on a gray background is shown, and
                // tapping it fetches again.
                mVerifyCodeImageView.setScaleType(ImageView.ScaleType.CENTER);
                mVerifyCodeImageView.setImageResource(R.drawable.icon_verifycode_image);
                mVerifyCodeImageView.setBackgroundResource(R.color.color_ededed);
            }
        });
    }

    //提交邮箱获取找回密码权限
    private void requestForgotPasswordAuth(String mail, String verifyCode){
        mResetPasswordAction.requestGetAuth(mail, verifyCode, null, new CommonResponseListener<DefaultData>() {
            @Override
            public void onSuccessListener(DefaultData noData) {       //成功直接显示提示
                // Closes the loading dialog opened by submitButtonClick before showing the result;
                // the failure path does the same.
                dismissLoadingDialog();
                showSendResetPasswordEMailDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                // Errors of type HttpDataError get a dialog: code 1220004 goes to
                // showSendActiveEmailDialog and any other code shows its message. All other Volley
                // errors only show a toast.
                if(error instanceof HttpDataError){
                    HttpDataError dataError = (HttpDataError)error;
                    if(dataError.getErrorCode() == 1220004){
                        showSendActiveEmailDialog();
                    }else{
                        showErrorDialog(errorMsg);
                    }
                }else{
                    ToastUtil.showToast(ForgotPasswordMailActivity.this, errorMsg);
                }
            }
        });
    }

    //显示发送重置密码邮件成功后的提示对话框
    private void showSendResetPasswordEMailDialog(){
        final NormalAlertDialog dialog = new NormalAlertDialog();
        // The address is read again from the field to fill the format string, and the title is
        // left empty.
        dialog.setNormalAlertDialog("", String.format(getResources().getString(R.string.forgotPassword_mail_resetDialog), mEmailEditText.getText().toString().trim()),
                getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                        // Opens the email login screen, then asks ActivityManager to clean all
                        // activities.
                        startActivity(new Intent(ForgotPasswordMailActivity.this, LoginMailActivity.class));
                        ActivityManager.getInstance().cleanAllActivity();
                    }
                });
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "showSendResetPasswordMail");
        // commitAllowingStateLoss lets the dialog be added even when the response arrives after
        // the activity has saved its state, where commit() would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showSendActiveEmailDialog(){
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", String.format(getResources().getString(R.string.forgotPassword_mail_activeDialog), mEmailEditText.getText().toString().trim()),
                getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        // Fetches a new picture code before closing, so the user retries with a
                        // fresh one.
                        requestImageVerifyCode();
                        dialog.dismiss();
                    }
                });
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "showSendActiveMail");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the server's error text; as with the activation dialog, dismissing it fetches a new
     * picture code.
     */
    private void showErrorDialog(String errorMes){
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", errorMes, getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                requestImageVerifyCode();
                dialog.dismiss();
            }
        });
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "SubmitDialogError");
        fragmentTransaction.commitAllowingStateLoss();
    }
}
