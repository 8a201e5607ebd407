/*
 * Shows a one-button AlertDialog with a detail message and reports to a DeleteSuccessListener when
 * the user closes it with the confirm text or the back key. setDetail has to be called before the
 * dialog is created, since onCreateDialog copies detailText into the view only once. onCreateView
 * then runs on the already-built dialog to add the key handler and block outside touches.
 */
package com.netease.camera.recordCamera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;

public class RecordDeleteSuccessDialog extends DialogFragment {
    private TextView confirmTextView;
    private TextView detailTextView;
    /**
     * Copied into detailTextView only inside onCreateDialog; changing it afterwards does not
     * update the shown text.
     */
    private String detailText;
    private DeleteSuccessListener listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_record_delete_success, null);
        confirmTextView = (TextView) view.findViewById(R.id.record_delete_success_confirm_txv);
        detailTextView = (TextView) view.findViewById(R.id.record_delete_success_detail_txv);
        detailTextView.setText(detailText);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm reports to the listener before dismissing; with no listener it only
                // closes.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        builder.setView(view);

        // Create an AlertDialog object to return
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is available here because DialogFragment creates the dialog in
        // onCreateDialog before onCreateView. Back also calls onConfirm, so both exits report the
        // same outcome, and returning true consumes the key.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                    result = true;
                }
                return result;
            }

        });
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stores both values for onCreateDialog and the key handler; a null listener means closing
     * just dismisses.
     */
    public void setDetail(String detail, DeleteSuccessListener listener) {
        this.detailText = detail;
        this.listener = listener;

    }

    public interface DeleteSuccessListener {
        public void onConfirm();
    }
}
