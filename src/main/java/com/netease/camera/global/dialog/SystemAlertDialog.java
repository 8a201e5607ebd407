/*
 * Builds a one-button alert from the application context instead of an activity, so it can appear
 * over whatever is on screen. create must run before show. It fills the shared alert layout and
 * keeps the AlertDialog in a field that both show and the confirm handler use.
 */
package com.netease.camera.global.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;

public class SystemAlertDialog {

    private AlertDialog mAlertDialog = null;

    public interface OnClickListener {
        void onConfirmButtonClicked();
    }

    @SuppressWarnings("Deprecated")
    public void create(String title, String detail, String confirm, final OnClickListener listener) {
        Context context = CamApplication.Instance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_normalalert, null);

        TextView titleTv = ((TextView) view.findViewById(R.id.normalalert_title_txv));
        TextView detailTv = ((TextView) view.findViewById(R.id.normalalert_detail_txv));
        TextView confirmTv = (TextView) view.findViewById(R.id.normalalert_confim_txv);

        // A null or empty title or detail hides that view; a null or empty confirm keeps the
        // layout's own button text.
        if (title == null || title.equals("")) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        if (detail == null || detail.equals("")) {
            detailTv.setVisibility(View.GONE);
        } else {
            detailTv.setText(detail);
        }

        if (confirm != null && !confirm.equals("")) {
            confirmTv.setText(confirm);
        }

        builder.setView(view);
        mAlertDialog = builder.create();

        // An application context has no window token, so the window gets a system type: TYPE_TOAST
        // from KitKat on, and TYPE_PHONE on older releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }


        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing, and because the dialog is not
                // cancelable it stays open.
                if (listener != null) {
                    listener.onConfirmButtonClicked();
                    mAlertDialog.dismiss();
                }
            }
        });

    }

    public void show() {
        mAlertDialog.show();

    }

}
