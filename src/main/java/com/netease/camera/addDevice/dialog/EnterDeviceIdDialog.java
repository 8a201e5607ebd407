/*
 * Shows a non-cancelable dialog that asks for a device id and passes the typed text to a listener.
 * onCreateDialog inflates the layout into an AlertDialog and routes clicks on the confirm and
 * cancel labels to onClick. onCreateView then adds a key listener so the back key still dismisses
 * the dialog. setListener must be called before the user taps confirm.
 */
package com.netease.camera.addDevice.dialog;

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
import android.widget.EditText;
import android.widget.TextView;

import com.netease.camera.R;

public class EnterDeviceIdDialog extends DialogFragment implements View.OnClickListener {
    private EditText idInput;
    private TextView confirmText, cancelText;

    private OnIdEnteredListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the default close on back and outside touches; the back key is handled by the
        // key listener in onCreateView instead.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_enterdeviceid, null);
        idInput = (EditText) view.findViewById(R.id.enterId_input_edt);
        confirmText = (TextView) view.findViewById(R.id.enterId_confim_txv);
        cancelText = (TextView) view.findViewById(R.id.enterId_cancel_txv);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment builds the dialog in onCreateDialog
        // before it calls onCreateView. The back key is consumed and dismisses the dialog; other
        // keys return false and keep their normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    dismiss();
                }
                return result;
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enterId_confim_txv: {
                // Confirm passes the text as typed, which may be empty, and does not dismiss the
                // dialog; closing it is left to the listener.
                listener.onIdEntered(idInput.getText().toString());
                break;
            }

            case R.id.enterId_cancel_txv: {
                dismiss();
                break;
            }
        }
    }

    public void setListener(OnIdEnteredListener listener) {
        this.listener = listener;
    }

    public interface OnIdEnteredListener {
        void onIdEntered(String id);
    }
}
