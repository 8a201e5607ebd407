/*
 * Base activity for the mail and phone registration screens. A subclass collects the input and
 * calls mailRegisterButtonClicked or telRegisterButtonClicked. Those methods make sure encryption
 * data from the shared EncryptActionManager is present, encrypt the password and send the
 * registration through RegisterAction. A listener is attached to RegisterAction before each
 * request. One server error code makes the flow fetch fresh encryption data and retry, and another
 * opens the account-exists dialog. After success the activity logs in through AuthSessionManager,
 * opens the mail or phone success screen and posts a refresh event over EventBus; it also builds
 * the shared error dialog and the clickable privacy text.
 */
package com.netease.camera.loginRegister.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.action.EncryptActionManager;
import com.netease.camera.loginRegister.action.RegisterAction;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordProcessor;
import com.netease.camera.loginRegister.datainfo.EncryptData;
import com.netease.camera.loginRegister.datainfo.LoginData;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.loginRegister.manager.AuthSessionManager;
import com.netease.camera.loginRegister.view.AccountExistDialog;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class RegisterBaseActivity extends BaseActivity {

    /**
     * Created per activity and cancelled in onDestroy; each register request and its response
     * listener go through this one instance.
     */
    private RegisterAction mRegisterAction;
    /**
     * Shared singleton, so the encryption data it holds is not owned by this activity and can
     * already be present on entry.
     */
    private EncryptActionManager mEncryptActionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRegisterAction = new RegisterAction();
        mEncryptActionManager = EncryptActionManager.getInstance();


        //request加密因子
        if (mEncryptActionManager.getEncryptData() == null) {
            // Prefetch with no listener so the data is usually ready when the user taps register;
            // the click handlers still refetch it when it is missing.
            mEncryptActionManager.requestEncryptData(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Calls cancel on the register action and on both shared managers when the screen goes
        // away.
        mRegisterAction.cancel();
        mEncryptActionManager.cancel();
        AuthSessionManager.getInstance().cancel();
    }


    protected void mailRegisterButtonClicked(final String userName, final String password) {
        // The loading dialog opened here stays up through any encryption refetch and retry. Each
        // failure branch below dismisses it, and on success autoLoginProcess takes over and shows
        // it again.
        showLoadingDialog();

        if (mEncryptActionManager.getEncryptData() != null) {
            mailRegisterFlow(userName, password);
        } else {
            reGetEncryptDataAndMailRegisterFlow(userName, password);
        }
    }

    public void telRegisterButtonClicked(final String userName,
                                          final String areaCode,
                                          final String password,
                                          final String verifyCode) {
        showLoadingDialog();

        if (mEncryptActionManager.getEncryptData() != null) {
            telRegisterFlow(userName, areaCode, password, verifyCode);
        } else {
            reGetEncryptDataAndTelRegisterFlow(userName, areaCode, password, verifyCode);
        }
    }

    /**
     * 注册
     */
    private void registerRequestProcessor(EncryptData encryptData,
                                          final String userName,
                                          final String areaCode,
                                          final String password,
                                          String verifyCode) {

        // The returned map carries the encrypted password and nonce under the two keys read below;
        // only these encrypted values, not the plain password, go into the request.
        Map<String, String> map = EncryptActionManager.encryptPasswordAndGetCNonce(encryptData, password, false);
        String encryptPassword = map.get("encryptPassword");
        String encryptCNonce = map.get("encryptCNonce");

        // The token is read from the manager's current data rather than from the encryptData
        // argument. Callers pass that same getEncryptData() result, and getResult() must be
        // non-null here.
        String loginToken = EncryptActionManager.getInstance().getEncryptData().getResult().getLoginToken();

        // Mail registration passes null for both areaCode and verifyCode.
        mRegisterAction.requestRegisterData(userName, areaCode, encryptPassword, verifyCode, encryptCNonce, loginToken);
    }

    private void mailRegisterFlow(final String userName, final String password) {

        // The listener is attached before the request goes out so the response can reach it. It
        // captures userName and password so that a retry can re-run the whole flow.
        mRegisterAction.addResponseListener(new CommonResponseListener<DefaultData>() {
            @Override
            public void onSuccessListener(DefaultData data) {
                dismissLoadingDialog();
                RegisterBaseActivity.this.mailRegisterSuccess(userName, password);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                String errorStr = ErrorProcessor.getErrorMsg(error);
                if (error instanceof HttpDataError) {
                    HttpDataError httpDataError = (HttpDataError) error;
                    // Only this code triggers a fresh fetch of encryption data and a full retry,
                    // with the loading dialog kept up. The code checked next opens the
                    // account-exists dialog, and any other server code gets the plain error
                    // dialog.
                    if (httpDataError.getErrorCode() == 1220016) {

                        reGetEncryptDataAndMailRegisterFlow(userName, password);
                    } else {
                        dismissLoadingDialog();
                        if (httpDataError.getErrorCode() == 1220006) {
                            showUserNameExistDialog(userName, null);
                        } else {
                            showErrorDialog(errorStr);
                        }
                    }
                } else {
                    // A VolleyError that is not an HttpDataError, such as a timeout or no
                    // connection, gets only a toast.
                    dismissLoadingDialog();
                    ToastUtil.showToast(RegisterBaseActivity.this, errorStr);
                }
            }
        });

        // Sends with the data the manager holds now, which the callers have just checked or
        // refreshed.
        registerRequestProcessor(mEncryptActionManager.getEncryptData(), userName, null, password, null);
    }

    private void reGetEncryptDataAndMailRegisterFlow(final String userName, final String password) {
        mEncryptActionManager.requestEncryptData(new CommonResponseListener<EncryptData>() {
            @Override
            public void onSuccessListener(EncryptData data) {

                // Relies on the manager holding the new data by the time this callback runs, since
                // mailRegisterFlow reads it from the manager and not from data.
                RegisterBaseActivity.this.mailRegisterFlow(userName, password);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // A failed fetch ends the attempt: the dialog closes and a toast shows the error
                // text.
                dismissLoadingDialog();
                String errorStr = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(RegisterBaseActivity.this, errorStr);
            }
        });
    }

    /**
     * Same steps as mailRegisterFlow, except that areaCode and verifyCode go into the request and
     * the account-exists dialog gets the phone wording.
     */
    private void telRegisterFlow(final String userName,
                                 final String areaCode,
                                 final String password,
                                 final String verifyCode) {

        //register
        mRegisterAction.addResponseListener(new CommonResponseListener<DefaultData>() {
            @Override
            public void onSuccessListener(DefaultData data) {
                dismissLoadingDialog();
                RegisterBaseActivity.this.telRegisterSuccess(userName, areaCode, password);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                String errorStr = ErrorProcessor.getErrorMsg(error);
                if (error instanceof HttpDataError) {
                    HttpDataError httpDataError = (HttpDataError) error;
                    if (httpDataError.getErrorCode() == 1220016) {
                        reGetEncryptDataAndTelRegisterFlow(userName, areaCode, password, verifyCode);
                    } else {
                        dismissLoadingDialog();
                        if (httpDataError.getErrorCode() == 1220006) {
                            showUserNameExistDialog(userName, areaCode);
                        } else {
                            showErrorDialog(errorStr);
                        }
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(RegisterBaseActivity.this, errorStr);
                }
            }
        });

        //加密
        registerRequestProcessor(mEncryptActionManager.getEncryptData(), userName, areaCode, password, verifyCode);
    }

    private void reGetEncryptDataAndTelRegisterFlow(final String userName,
                                                    final String areaCode,
                                                    final String password,
                                                    final String verifyCode) {

        mEncryptActionManager.requestEncryptData(new CommonResponseListener<EncryptData>() {
            @Override
            public void onSuccessListener(EncryptData data) {
                telRegisterFlow(userName, areaCode, password, verifyCode);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                String errorStr = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(RegisterBaseActivity.this, errorStr);
            }
        });
    }

    private void mailRegisterSuccess(String userName, String password) {
        // A null areaCode marks the account as mail for autoLoginProcess.
        autoLoginProcess(userName, null, password);
    }

    private void telRegisterSuccess(String userName, String areaCode, String password) {
        autoLoginProcess(userName, areaCode, password);
    }

    /**
     * Logs in with the plain password that was just registered. areaCode is passed to authFlow and
     * also selects the success screen, with null meaning mail.
     */
    private void autoLoginProcess(String userName, final String areaCode, String password) {
        showLoadingDialog();
        AuthSessionManager.getInstance().authFlow(userName, areaCode, password, false, false, new CommonResponseListener<LoginData>() {
            @Override
            public void onSuccessListener(LoginData data) {
                dismissLoadingDialog();

                // Only the phone subclass stores the chosen country, and only for a phone account.
                if (RegisterBaseActivity.this instanceof RegisterTelActivity) {
                    if (areaCode != null) {
                        ((RegisterTelActivity) RegisterBaseActivity.this).saveCountryName();
                    }
                }

                if (areaCode != null) {
                    //手机注册
                    Intent intent = new Intent(RegisterBaseActivity.this, RegisterTelSuccessActivity.class);
                    intent.putExtra(RegisterTelSuccessActivity.PHONE_BUNDLE_KEY, userName);
                    intent.putExtra(RegisterTelSuccessActivity.AREA_CODE_BUNDLE_KEY, areaCode);
                    RegisterBaseActivity.this.startActivity(intent);
                } else {
                    //邮箱注册
                    Intent intent = new Intent(RegisterBaseActivity.this, RegisterMailSuccessActivity.class);
                    intent.putExtra(RegisterMailSuccessActivity.USERNAME_BUNDLE_KEY, userName);
                    RegisterBaseActivity.this.startActivity(intent);

                }
                // Posted after the success screen is started so that subscribed screens can
                // refresh.
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                // Registration has already succeeded at this point, so a failed login only closes
                // the form and shows the register_success_toast text.
                RegisterBaseActivity.this.finish();
                ToastUtil.showToast(RegisterBaseActivity.this, R.string.register_success_toast);
            }
        });
    }

    protected void showErrorDialog(String message) {

        final NormalAlertDialog dialog = new NormalAlertDialog();
        // Empty title; the single button only dismisses the dialog.
        dialog.setNormalAlertDialog("", message, getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                dialog.dismiss();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "registerErrorDialog");
        // Allows state loss because this runs from network callbacks that may arrive after
        // onSaveInstanceState, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the message as prefix, quoted account and suffix, with only the quoted part coloured.
     * For areaCode "86" and account "123456" the middle piece is ` "+86 123456" `; for mail it is
     * the account in quotes with a space on each side.
     */
    protected void showUserNameExistDialog(String account, String areaCode) {
        CharSequence finalString;

        SpannableString ss;
        SpannableString accountspass = null;

        if (areaCode != null) {//手机注册
            ss = new SpannableString(getResources().getString(R.string.phone_account_hasBeenRegistered));
            accountspass = new SpannableString(" \"+" + areaCode + " " + account + "\" ");
        } else {
            ss = new SpannableString(getResources().getString(R.string.email_account_hasBeenRegistered));
            accountspass = new SpannableString(" \"" + account + "\" ");
        }
        SpannableString ss1 = new SpannableString(getResources().getString(R.string.account_hasBeenRegistered));
        accountspass.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_12a76b)),
                0, accountspass.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString = TextUtils.concat(ss, accountspass, ss1);

        AccountExistDialog actionSheetDialog = new AccountExistDialog();
        // Find password hands off to ForgotPasswordProcessor; login only finishes this activity.
        actionSheetDialog.setActionSheetDialog(finalString, new AccountExistDialog.AccountExistDialogListener() {
            @Override
            public void findPasswordButtonClick() {
                ForgotPasswordProcessor.process(RegisterBaseActivity.this);
            }

            @Override
            public void loginButtonClick() {
                RegisterBaseActivity.this.finish();
            }
        });
        actionSheetDialog.show(RegisterBaseActivity.this, "userNameExistErrorDialog");
    }

    /**
     * Returns intro, term, "and" and policy joined by single spaces. The term and policy pieces
     * are coloured, carry no underline and each opens its own page in WebActivity. The TextView
     * needs LinkMovementMethod for taps to reach the spans.
     */
    protected CharSequence getPrivacySpannableStr() {
        SpannableString privacyText = new SpannableString(getResources().getString(R.string.register_privacyText_term));
        privacyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.launchWebActivity(RegisterBaseActivity.this, WebActivity.TYPE_DEFUALT, "http://service.example/src/html/serviceagreement.html", R.string.register_privacyText_term);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link style from super but drops the underline; the colour comes from
                // the ForegroundColorSpan added next.
                ds.setUnderlineText(false);
            }
        }, 0, privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_12a76b)),
                0, privacyText.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPoliceText = new SpannableString(getResources().getString(R.string.register_privacyText_policy));
        privacyPoliceText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.launchWebActivity(RegisterBaseActivity.this, WebActivity.TYPE_DEFUALT, "http://corp.example/gb/legal.html", R.string.register_privacyText_policy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, privacyPoliceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPoliceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_12a76b)),
                0, privacyPoliceText.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(getResources().getString(R.string.register_privacyText) + " ", privacyText, " " + getResources().getString(R.string.register_privacyText_and) + " ", privacyPoliceText);

    }

}
