/*
 * Lets a signed-in user change their password. Three masked fields are checked as each one loses
 * focus. Submitting, by the button or the keyboard action on the confirm field, first clears focus
 * so those checks run again. Sending needs encryption data held by the shared
 * EncryptActionManager: it is prefetched in onCreate, fetched again if it is still missing at
 * submit time, and fetched again when the server answers with code 1220016, after which the same
 * passwords are resent. On success the stored account record for the current open id is replaced
 * by one carrying the MD5 of the new password, and the screen closes.
 */
package com.netease.camera.accountCenter.activity;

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
import com.netease.camera.accountCenter.action.ModifyPasswordAction;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.Encrypt.MD5;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;
import com.netease.camera.loginRegister.action.EncryptActionManager;
import com.netease.camera.loginRegister.datainfo.EncryptData;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {

    // View
    private ClearEditText      oldPasswordEdit;
    private ClearEditText      passwordEdit;
    private ClearEditText      confirmPasswordEdit;
    private TextView           oldPasswordErrorTip;
    private TextView           passwordErrorTip;
    private TextView           confirmPasswordErrorTip;
    private Button             submitButton;
    // Data
    private String             userName;
    private String             areaCode;
    /**
     * Written only by the focus listeners when a field loses focus, and read by submitForm; all
     * start false, so a field the user never focused counts as invalid.
     */
    private boolean            oldPasswordValid;
    private boolean            passwordValid;
    private boolean            confirmPasswordValid;
    // Action
    private ModifyPasswordAction modifyPasswordAction;
    private EncryptActionManager encryptActionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_modifypassword);
        setTitle(R.string.personalcenter_modifypassword_tittle);
        initialize();
        encryptActionManager = EncryptActionManager.getInstance();
        // Prefetch with no listener so the data is usually ready by submit time; startModify
        // checks again and fetches with a listener if it is still null.
        if (encryptActionManager.getEncryptData() == null) {
            encryptActionManager.requestEncryptData(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both pending requests when the screen goes away, so their callbacks are not left
        // to show dialogs or toasts for a finished activity.
        modifyPasswordAction.cancel();
        encryptActionManager.cancel();
    }

    private void initialize() {
        findViews();
        bindListeners();
        // Created here, inside onCreate, so onDestroy can always call cancel on it.
        modifyPasswordAction = new ModifyPasswordAction();
        Intent intent = getIntent();
        userName = intent.getStringExtra("USER_NAME");
        areaCode = intent.getStringExtra("AREA_CODE");
    }

    /**
     * 绑定控件
     */
    private void findViews() {
        passwordEdit = (ClearEditText) findViewById(R.id.modifypassword_password_edittext);
        confirmPasswordEdit = (ClearEditText) findViewById(R.id.modifypassword_comfirmpassword_edittext);
        submitButton = (Button) findViewById(R.id.modifypassword_submit_button);
        oldPasswordEdit = (ClearEditText) findViewById(R.id.modifypassword_oldpassword_edittext);
        oldPasswordErrorTip = (TextView) findViewById(R.id.modifypassword_oldpassword_error_tip_textview);
        passwordErrorTip = (TextView) findViewById(R.id.modifypassword_password_error_tip_textview);
        confirmPasswordErrorTip = (TextView) findViewById(R.id.modifypassword_comfirmpassword_error_tip_textview);

        // 原密码
        oldPasswordEdit.setTypeface(Typeface.DEFAULT);
        oldPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        // 新密码
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        // 确认密码
        confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
    }

    private void bindListeners() {
        oldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forwards the event to the field's own onFocusChange, so its behaviour is kept
                // alongside the check below.
                oldPasswordEdit.onFocusChange(v, hasFocus);
                // On blur the tip is shown when checkPasswordCorrect fails, and the flag becomes
                // true only for non-empty text that passes. An empty field therefore always ends
                // up invalid, even if the check accepts it. Gaining focus hides the tip again.
                if (!hasFocus) {
                    String text = oldPasswordEdit.getText().toString();
                    boolean correct = StringUtil.checkPasswordCorrect(text);
                    if (!correct) {
                        oldPasswordErrorTip.setVisibility(View.VISIBLE);
                    }
                    if (text.length() > 0 && correct) {
                        oldPasswordValid = true;
                    } else {
                        oldPasswordValid = false;
                    }
                } else {
                    oldPasswordErrorTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordEdit.onFocusChange(v, hasFocus);
                if (!hasFocus) {
                    String text = passwordEdit.getText().toString();
                    boolean correct = StringUtil.checkPasswordCorrect(text);
                    if (!correct) {
                        passwordErrorTip.setVisibility(View.VISIBLE);
                    }
                    if (text.length() > 0 && correct) {
                        passwordValid = true;
                    } else {
                        passwordValid = false;
                    }
                } else {
                    passwordErrorTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                confirmPasswordEdit.onFocusChange(v, hasFocus);
                if (!hasFocus) {
                    String confirmPassword = confirmPasswordEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    // Compares with the new-password text as it is at this moment. For example,
                    // "abc123" against "abc12" shows the tip and leaves the flag false.
                    boolean isSame = password.equals(confirmPassword);
                    if (!isSame) {
                        confirmPasswordErrorTip.setVisibility(View.VISIBLE);
                    }
                    if (confirmPassword.length() > 0 && isSame) {
                        confirmPasswordValid = true;
                    } else {
                        confirmPasswordValid = false;
                    }
                } else {
                    confirmPasswordErrorTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Every editor action on this field, whatever its actionId, submits the form and is
        // consumed by returning true.
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitForm();
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        // Clearing focus fires the blur listeners above, which refresh the validity flags before
        // they are read. A field that did not have focus is not re-checked.
        passwordEdit.clearFocus();
        confirmPasswordEdit.clearFocus();
        oldPasswordEdit.clearFocus();
        if (oldPasswordValid && passwordValid) {
            String password = passwordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();
            // Equality is checked again here directly rather than by reading confirmPasswordValid.
            if (password.equals(confirmPassword)) {
                // 开始修改密码
                startModify(oldPasswordEdit.getText().toString(), password);
            } else {
                showErrorDialog(getResources().getString(R.string.forgotpassword_phone_password_not_same));
            }
        } else {
            showErrorDialog(getResources().getString(R.string.Invalid_Password));
        }
    }

    private void startModify(String oldPassword, String newPassword) {
        // The loading dialog stays up until a callback dismisses it. Success and every failure
        // path do so, except the 1220016 resend, which keeps it showing.
        showLoadingDialog();
        if (encryptActionManager.getEncryptData() != null) {
            sendModifyRequest(oldPassword, newPassword);
        } else {
            fetchEncryptDataThenModify(oldPassword, newPassword);
        }
    }

    /**
     * The data delivered to the listener is not passed on; sendModifyRequest reads the manager's
     * current encrypt data instead.
     */
    private void fetchEncryptDataThenModify(final String oldPassword, final String newPassword) {
        CommonResponseListener encryptListener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object obj) {
                handleEncryptData((EncryptData) obj);
            }

            public void handleEncryptData(EncryptData encryptData) {
                sendModifyRequest(oldPassword, newPassword);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(ModifyPasswordActivity.this, errorMsg);
            }
        };
        encryptActionManager.requestEncryptData(encryptListener);
    }

    private void sendModifyRequest(final String oldPassword, final String newPassword) {
        CommonResponseListener responseListener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object obj) {
                handleSuccess((DefaultData) obj);
            }

            public void handleSuccess(DefaultData defaultData) {
                dismissLoadingDialog();
                showModifySuccessDialog(newPassword);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                if (error instanceof HttpDataError) {
                    HttpDataError httpError = (HttpDataError) error;
                    // Code 1220016 starts a new encrypt-data fetch and then resends the same
                    // passwords. Each such reply triggers another round.
                    if (httpError.getErrorCode() == 1220016) {
                        // 需要重新获取加密随机字符串
                        fetchEncryptDataThenModify(oldPassword, newPassword);
                    } else {
                        dismissLoadingDialog();
                        // For code 1220005 the server's message is replaced by the local
                        // old-password-wrong text.
                        if (httpError.getErrorCode() == 1220005) {
                            errorMsg = getResources().getString(
                                    R.string.personalcenter_modifynickname_oldpassword_error);
                        }
                        showErrorDialog(errorMsg);
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(ModifyPasswordActivity.this, errorMsg);
                }
            }
        };
        // Reached only when startModify found encrypt data or after a fetch succeeded; the code
        // dereferences it without a null check.
        EncryptData encryptData = encryptActionManager.getEncryptData();
        // The returned map is read by the keys "encryptOldPassword", "encryptPassword" and
        // "encryptCNonce". The login token comes from the same encrypt data.
        Map<String, String> encryptMap = EncryptActionManager.encryptPasswordAndGetCNonce(encryptData, oldPassword,
                newPassword);
        modifyPasswordAction.requestModifyPassword(encryptData.getResult().getLoginToken(), userName, areaCode,
                encryptMap.get("encryptOldPassword"),
                encryptMap.get("encryptPassword"),
                encryptMap.get("encryptCNonce"), responseListener);
    }

    private void showModifySuccessDialog(final String newPassword) {
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", getResources().getString(R.string.personalcenter_modifypwd_modifysuccess_tittle),
                getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        // If MD5 is unavailable, md5Password stays null, so the saved record is
                        // left untouched but the dialog still closes the screen.
                        String md5Password = null;
                        try {
                            md5Password = MD5.getMD5(newPassword);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        if (md5Password != null) {
                            // Finds the stored record by the session's open id and rebuilds it
                            // with every field copied except the password, which becomes the MD5
                            // hash.
                            UserCenterInfoManager.UserInfo user = UserCenterInfoManager.getInstance().findByOpenId(
                                    GlobalSessionManager.getInstance().getOpenId());
                            UserCenterInfoManager.UserInfo newUser = new UserCenterInfoManager.UserInfo(
                                    user.getAccountName(), user.getAreaCode(), md5Password,
                                    user.getOpenId(), user.getYixinId(), user.getImageNetUrl());
                            UserCenterInfoManager.getInstance().saveUser(newUser);
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "PasswordModifySuccess");
        // Committing while allowing state loss lets the dialog be added even if the response
        // arrives after the activity saved its state. In that case the dialog may not survive a
        // restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the message in a one-button dialog that only dismisses itself and leaves the form open
     * for correction.
     */
    private void showErrorDialog(String error) {
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", error, getResources().getString(R.string.forgotPassword_IKown),
                new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                    }
                });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "modifypasswordErrorDialog");
        ft.commitAllowingStateLoss();
    }
}
