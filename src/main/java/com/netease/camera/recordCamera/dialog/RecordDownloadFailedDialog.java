package com.netease.camera.recordCamera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * Tells that a recording download failed and offers retry or cancel. Back counts as cancel.
 */
public class RecordDownloadFailedDialog extends DialogFragment {
    private RetryCancelListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_record_download_failed, null);
        TextView retryTextView = (TextView) view.findViewById(R.id.record_download_failed_retry_txv);
        TextView cancelTextView = (TextView) view.findViewById(R.id.record_download_failed_cancel_txv);
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    public RecordDownloadFailedDialog setListener(RetryCancelListener listener) {
        this.listener = listener;
        return this;
    }

    public interface RetryCancelListener {
        void onRetry();

        void onCancel();
    }
}
