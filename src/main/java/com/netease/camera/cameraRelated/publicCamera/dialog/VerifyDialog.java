/*
 * Builds an alert dialog from a custom layout, and routes both its confirm and cancel texts to
 * this fragment's onClick. Confirm trims the input before checking it, so input of only spaces
 * counts as empty and shows an error on the field. Any remaining text goes to the listener set
 * through setmOnVerifyListener.
 */
package com.netease.camera.cameraRelated.publicCamera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * Asks a viewer for the message sent to the owner of a public camera that needs verification.
 * Confirm hands the text to the listener; an empty text keeps the dialog open.
 */
public class VerifyDialog extends DialogFragment implements View.OnClickListener {

    public interface OnVerifyListener {
        void onVerifyCofimComplete(String text);
    }

    private OnVerifyListener mOnVerifyListener;
    /**
     * Set in onCreateDialog and read in onClick, so onClick relies on the dialog having been
     * created first.
     */
    private EditText mInputEditText;

    public void setmOnVerifyListener(OnVerifyListener onVerifyListener) {
        this.mOnVerifyListener = onVerifyListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_verify, null);
        mInputEditText = (EditText) view.findViewById(R.id.verify_input_edt);
        TextView confirmTextView = (TextView) view.findViewById(R.id.verify_confim_txv);
        TextView cancelTextView = (TextView) view.findViewById(R.id.verify_cancel_txv);
        confirmTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verify_confim_txv) {
            // The text is trimmed, so "  hi " reaches the listener as "hi".
            String text = mInputEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                mInputEditText.setError(getString(R.string.public_camera_verify_input_empty));
                return;
            }
            // With a listener set, the dialog is not dismissed here. Without one, confirm simply
            // closes it and the text is dropped.
            if (mOnVerifyListener != null) {
                mOnVerifyListener.onVerifyCofimComplete(text);
            } else {
                dismissAllowingStateLoss();
            }
        } else if (v.getId() == R.id.verify_cancel_txv) {
            // Cancel never calls the listener.
            dismissAllowingStateLoss();
        }
    }
}
