/*
 * Lets the user edit a device's description text. start passes the device id and the current text
 * as extras, onCreate shows the text, and the save menu item runs a two-step chain in which
 * checkAbstract must succeed before setAbstractInfo is sent. One loading dialog spans both
 * requests and is dismissed on either failure or on the final success. On success the new text is
 * posted on EventBus as a LiveSettingChangeEvent and the screen closes. Any request still pending
 * is cancelled in onDestroy.
 */
package com.netease.camera.liveSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.UnderlineEditText;
import com.netease.camera.liveSetting.action.LiveSettingAction;
import com.netease.camera.liveSetting.datainfo.AbstractRecData;
import com.netease.camera.liveSetting.event.LiveSettingChangeEvent;

import de.greenrobot.event.EventBus;

public class DetailSettingActivity extends BaseActivity {

    private UnderlineEditText detailEdit;
    private ImageView deleteImage;
    private LiveSettingAction liveSettingAction;
    private String detail;
    private String deviceId;

    /**
     * The extra keys "deviceId" and "detail" must match the ones read in onCreate.
     */
    public static void start(Context context, String deviceId, String detail) {
        Intent launcher = new Intent(context, DetailSettingActivity.class);
        launcher.putExtra("deviceId", deviceId);
        launcher.putExtra("detail", detail);
        context.startActivity(launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_detailsetting);
        setToolbarTitle(R.string.live_setting_detail);
        liveSettingAction = new LiveSettingAction(this);

        detail = getIntent().getStringExtra("detail");
        deviceId = getIntent().getStringExtra("deviceId");
        detailEdit = (UnderlineEditText) findViewById(R.id.detailsetting_detail_edt);
        detailEdit.setIsUnderline(false);
        deleteImage = (ImageView) findViewById(R.id.detailsetting_delete_imgview);

        detailEdit.setText(detail);
        // Places the cursor after the last character of the prefilled text.
        detailEdit.setSelection(detail.length());

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the field; nothing is sent to the server until save is pressed.
                detailEdit.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a check or save that is still in flight, so its callbacks do not run against the
        // finished activity.
        if (liveSettingAction != null)
            liveSettingAction.cancelRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_save:

                // The dialog shown here stays up across both requests. It is dismissed by the
                // check failure, the save failure or the save success.
                showLoadingDialog();
                checkAbstractInfo();
                return true;
            default:
                super.onOptionsItemSelected(item);
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Validation step. Success does not dismiss the loading dialog and goes straight on to
     * saveAbstractInfo, which reads the field's text again at that moment.
     */
    private void checkAbstractInfo() {

        liveSettingAction.checkAbstract(deviceId, detailEdit.getText().toString(), new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                AbstractRecData response = (AbstractRecData) object;
                handleCheckSuccess(response);
            }

            public void handleCheckSuccess(AbstractRecData response) {
                saveAbstractInfo();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                String message = ErrorProcessor.getErrorMsg(error);

                // Only an HttpDataError carrying error code 1220032 gets this screen's own
                // message; any other error shows the text from ErrorProcessor.
                if (error instanceof HttpDataError) {
                    if (((HttpDataError) error).getErrorCode() == 1220032) {
                        message = getString(R.string.live_setting_detail_error);
                    }
                }
                ToastUtil.showToast(DetailSettingActivity.this, message);
            }
        });
    }

    private void saveAbstractInfo() {

        liveSettingAction.setAbstractInfo(deviceId, detailEdit.getText().toString(), new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                AbstractRecData response = (AbstractRecData) object;
                handleSaveSuccess(response);
            }

            public void handleSaveSuccess(AbstractRecData response) {
                dismissLoadingDialog();
                // Listeners receive the text as it stands in the field when the save reply
                // arrives, and then the activity finishes.
                EventBus.getDefault().post(new LiveSettingChangeEvent(detailEdit.getText().toString()));
                finish();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                String message = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(DetailSettingActivity.this, message);
            }
        });
    }
}
