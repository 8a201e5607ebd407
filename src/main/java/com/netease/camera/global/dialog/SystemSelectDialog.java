/*
 * Builds a confirm/cancel dialog from the application context, using the layout NormalSelectDialog
 * uses, so it can appear without an activity. create must run before show. It stores the
 * AlertDialog, which both button handlers dismiss after calling the listener.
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

public class SystemSelectDialog {

    private AlertDialog mAlertDialog = null;

    public interface OnClickListener {
        void onConfirmButtonClicked();
        void onCancelButtonClicked();
    }

    @SuppressWarnings("Deprecated")
    public void create(String title, String detail, String cancel, String confirm, final OnClickListener listener) {
        Context context = CamApplication.Instance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back and outside touches leave it open and only the buttons close it.
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_normalselect, null);

        TextView titleTv = ((TextView) view.findViewById(R.id.normalselect_title_txv));
        TextView detailTv = ((TextView) view.findViewById(R.id.normalselect_detail_txv));
        TextView confirmTv = (TextView) view.findViewById(R.id.normalselect_confim_txv);
        TextView cancelTv = (TextView) view.findViewById(R.id.normalselect_cancel_txv);

        // A null or empty title or detail hides its view.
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

        // Unlike the title and detail, button texts are replaced whenever they are non-null: an
        // empty string blanks the button, and null keeps the layout's text.
        if (confirm != null) {
            confirmTv.setText(confirm);
        }
        if (cancel != null) {
            cancelTv.setText(cancel);
        }

        builder.setView(view);
        mAlertDialog = builder.create();

        // The application context gives no window token, so a system window type is set:
        // TYPE_TOAST on KitKat and later, and TYPE_PHONE before.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button calls the listener and then dismisses. With a null listener neither
                // button does anything, and since back cannot cancel, the dialog stays up.
                if (listener != null) {
                    listener.onConfirmButtonClicked();
                    mAlertDialog.dismiss();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelButtonClicked();
                    mAlertDialog.dismiss();
                }
            }
        });

    }

    public void show() {
        mAlertDialog.show();

    }

}
