/*
 * Edits the user's nickname. The field is prefilled from the NICK_NAME extra, the trimmed text is
 * checked against a local pattern, and a valid name is submitted with the USER_NAME and AREA_CODE
 * extras. On success it returns NEW_NICK_NAME with RESULT_OK and finishes; on failure it shows the
 * server's error and stays open. The toolbar's left text cancels and its right text saves.
 */
package com.netease.camera.accountCenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.action.ModifyNickNameAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * modify nickname activity
 *
 */
public class ModifyNickNameActivity extends BaseActivity {

    private ClearEditText nickNameEdit;
    private ModifyNickNameAction action;
    private String userName;
    /**
     * User name and area code are taken from the intent and sent with the request unchanged.
     */
    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_modifynickname);

        enableCustomToolbar();
        // The back arrow is hidden; the left "cancel" text closes the screen instead.
        mLeftImageButton.setVisibility(View.GONE);
        setCustomTitleText(R.string.personalcenter_modifynickname_tittle);
        setCustomLeftText(R.string.cancel);
        setCustomRightText(R.string.save);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending nickname request along with the activity.
        action.cancel();
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        finish();
    }

    @Override
    protected void onCustomRightClicked(View v) {
        super.onCustomRightClicked(v);

        saveNickName();
    }

    private void initViews() {
        nickNameEdit = (ClearEditText) findViewById(R.id.modifynickname_nickname_edittext);

        action = new ModifyNickNameAction();

        String nickName = getIntent().getStringExtra("NICK_NAME");
        // A missing extra gives an empty field; otherwise the caret is placed after the existing
        // name.
        nickNameEdit.setText(nickName != null ? nickName : "");
        if(nickName != null) nickNameEdit.setSelection(nickName.length());
        showKeyboardDelayed(nickNameEdit);

        userName = getIntent().getStringExtra("USER_NAME");
        areaCode = getIntent().getStringExtra("AREA_CODE");
    }

    private void saveNickName() {
        // Surrounding spaces are trimmed before the check, and the text is trimmed again for the
        // submit, so both see the same value.
        String nickName = nickNameEdit.getText().toString().trim();
        if (isValidNickName(nickName)) {
            // The loading dialog is shown only for a valid name and is dismissed in both
            // callbacks.
            showLoadingDialog();
            submitNickName(nickNameEdit.getText().toString().trim());
        }else{
            ToastUtil.showToast(ModifyNickNameActivity.this, R.string.personalcenter_modifynickname_format_error);
        }
    }

    private boolean isValidNickName(String nickName){
        // The whole string must be 1 to 20 characters, each an ASCII letter, a digit or a
        // character in U+4E00 to U+9FA5. An empty name fails, and so does "ab c" because of the
        // inner space.
        String REG = "[a-zA-Z0-9\u4e00-\u9fa5]{1,20}";
        Pattern p = Pattern.compile(REG);
        Matcher m = p.matcher(nickName);

        return m.matches();
    }

    private void submitNickName(final String nickName) {
        CommonResponseListener modifNickNameListener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                handleSuccess((DefaultData) response);
            }

            public void handleSuccess(DefaultData infor) {
                Intent intent = new Intent();
                // Returns the submitted value, not anything read from the server reply.
                intent.putExtra("NEW_NICK_NAME", nickName);
                setResult(Activity.RESULT_OK, intent);
                finish();
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                String errorMessage = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(ModifyNickNameActivity.this, errorMessage);

                dismissLoadingDialog();
            }
        };

        action.requestModifyNickName(userName, areaCode, nickName, modifNickNameListener);
    }
}
