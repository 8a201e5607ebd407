/*
 * Edits the user's OliveCam ID, prefilled from the OLIVE_CAM_ID extra. Saving trims the text and
 * rejects an unchanged ID, then an ID that fails the local pattern. It asks for confirmation
 * before submitting. Only after confirmation does it show loading and send the request with
 * USER_NAME and AREA_CODE. On success it returns NEW_OLIVE_CAM_ID with RESULT_OK and finishes.
 */
package com.netease.camera.accountCenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.action.ModifyOliveCamIDAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * modify olivecamid activity
 *
 */
public class ModifyOliveCamIdActivity extends BaseActivity {

    private ClearEditText oliveCamIdEdit;
    private ModifyOliveCamIDAction action;

    private String userName;
    /**
     * The incoming ID, kept so saving can tell whether the user changed anything.
     */
    private String originalId;
    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_modify_olivecam_id);

        enableCustomToolbar();
        setCustomTitleText(R.string.personalcenter_olivecamId_title);
        setCustomLeftText(R.string.cancel);
        setCustomRightText(R.string.save);

        oliveCamIdEdit = (ClearEditText) findViewById(R.id.modifyOliveCamId_edittext);

        action = new ModifyOliveCamIDAction();

        String oliveCamId = getIntent().getStringExtra("OLIVE_CAM_ID");
        userName = getIntent().getStringExtra("USER_NAME");
        areaCode = getIntent().getStringExtra("AREA_CODE");
        originalId = oliveCamId;
        oliveCamIdEdit.setText(oliveCamId);
        // The caret goes after the incoming ID; its length is taken directly, so OLIVE_CAM_ID has
        // to be present.
        oliveCamIdEdit.setSelection(oliveCamId.length());
        showKeyboardDelayed(oliveCamIdEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending ID request along with the activity.
        action.cancelRequest();
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        finish();
    }

    @Override
    protected void onCustomRightClicked(View v) {
        saveOliveCamId();
    }

    private void saveOliveCamId() {
        String oliveCamId = oliveCamIdEdit.getText().toString().trim();
        // The unchanged check comes before the format check; for example, original "abc123" and
        // input " abc123 " trim to equal strings and get the not-changed toast.
        if (oliveCamId.equals(originalId)) {
            ToastUtil.showToast(ModifyOliveCamIdActivity.this, R.string.personalcenter_modify_OliveCamID_not_changed);
        }else if(!isValidOliveCamId(oliveCamId)){
            ToastUtil.showToast(ModifyOliveCamIdActivity.this, R.string.personalcenter_modify_OliveCamID_format_error);
        }else{
            showConfirmDialog(oliveCamId);
        }
    }

    private boolean isValidOliveCamId(String oliveCamId){
        // The whole string must be 1 to 15 ASCII letters or digits; "cam_01" fails on the
        // underscore, and any 16-character ID fails.
        String REG = "[a-zA-Z0-9]{1,15}";
        Pattern p = Pattern.compile(REG);
        Matcher m = p.matcher(oliveCamId);

        return m.matches();
    }

    private void submitOliveCamId(final String oliveCamId) {
        CommonResponseListener modifOliveCamIdListener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                handleSuccess((DefaultData) response);
            }

            public void handleSuccess(DefaultData infor) {
                Intent intent = new Intent();
                // Returns the submitted value, not anything read from the server reply.
                intent.putExtra("NEW_OLIVE_CAM_ID", oliveCamId);
                setResult(Activity.RESULT_OK, intent);
                finish();
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                String errorMessage = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(ModifyOliveCamIdActivity.this, errorMessage);

                dismissLoadingDialog();
            }
        };

        action.requestModifOliveIdCam(userName, areaCode, oliveCamId, modifOliveCamIdListener);
    }

    /**
     * Only the confirm button shows loading and submits; cancel just closes the dialog with
     * nothing sent.
     */
    private void showConfirmDialog(final String oliveCamId){
        NormalSelectDialog confirmSaveDialog = new NormalSelectDialog();
        confirmSaveDialog.setCancelId(R.string.cancel);
        confirmSaveDialog.setConfirmId(R.string.dialog_ok);
        confirmSaveDialog.setNormalSelectDialog(null, getResources().getString(R.string.personalcenter_modify_OliveCamID_save_confirm), new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                showLoadingDialog();
                submitOliveCamId(oliveCamId);
            }
            @Override
            public void OnNormalSelectCancel() {
            }
        });
        confirmSaveDialog.show(this, "confirmSaveIdDialog");
    }
}
