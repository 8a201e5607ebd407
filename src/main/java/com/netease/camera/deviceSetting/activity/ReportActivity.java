/*
 * Fetches a report page for a device and opens it in ReportShowActivity. startReportActivity
 * passes the device ID, onCreate builds the ReportAction, and initView starts the request at once;
 * the send button sends it again. On success the response bytes are decoded with the charset named
 * in the Content-Type header, or UTF-8 if none is found, and are handed on with that charset. On
 * failure a toast is shown.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.action.ReportAction;
import com.netease.camera.deviceSetting.adapter.ReportAdapter;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;

import java.io.UnsupportedEncodingException;

public class ReportActivity extends BaseActivity {
    private static final String K_DEVICE_ID = "deviceId";

    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private Button mReportButton;

    private String mDeviceIdStr;
    private ReportAction mReportAction;

    public static void startReportActivity(Context context, String deviceId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(K_DEVICE_ID, deviceId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report);
        setToolbarText(getResources().getString(R.string.report_title));
        mDeviceIdStr = getIntent().getStringExtra(K_DEVICE_ID);
        // Created only when not already set.
        if (null == mReportAction) {
            mReportAction = new ReportAction();
        }
        initView();
    }

    private void initView() {
        // The request starts before the views are set up. The loading dialog stays up until a
        // callback dismisses it.
        asyncReport();
        showLoadingDialog();
        mRecyclerView = (RecyclerView) findViewById(R.id.report_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ReportAdapter reportAdapter = new ReportAdapter(this);
        mRecyclerView.setAdapter(reportAdapter);
        mRecyclerView.addItemDecoration(new ReportAdapter.DividerItemDecoration(this,R.drawable.report_divider));

        mReportButton = (Button) findViewById(R.id.report_send_button);
        mEditText = (EditText) findViewById(R.id.report_edittext);
        mReportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the request again for the same device ID.
                asyncReport();
            }
        });
    }

    private void asyncReport() {
        mReportAction.report(mDeviceIdStr, new CommonResponseListener<NetworkResponse>() {
            @Override
            public void onSuccessListener(NetworkResponse networkResponse) {
                String charSettString = null;
                try {
                    // For "text/html; charset=utf-8", the first substring gives "charset=utf-8"
                    // and the second gives "utf-8". If the header is missing, or has no "charset="
                    // so that indexOf returns -1, the exception is caught and the value stays
                    // null.
                    String cerString = networkResponse.headers.get("Content-Type");
                    String exString = cerString.substring(cerString.indexOf("charset="));
                    charSettString = exString.substring(exString.indexOf('=') + 1);
                } catch (Exception e) {
                }
                // A null or empty charset falls back to UTF-8.
                if (TextUtils.isEmpty(charSettString)) {
                    charSettString = "UTF-8";
                }
                try {
                    // An unknown charset name throws UnsupportedEncodingException, which shows a
                    // toast instead of opening the page.
                    String htmlContent = new String(networkResponse.data, charSettString);
                    ReportShowActivity.launchActivity(ReportActivity.this, htmlContent, charSettString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(ReportActivity.this, getResources().getString(R.string.parse_report_failed));
                }
                // The dialog is dismissed whether or not decoding succeeded.
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                error.printStackTrace();
                ToastUtil.showShortToast(ReportActivity.this, getResources().getString(R.string.network_report_failed));
            }
        });
    }
}
