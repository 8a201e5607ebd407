/*
 * Shows a title-less network-error dialog for the QR flow, with an OK button that dismisses it and
 * an optional callback on dismissal. It follows the same steps as the invalid-code dialog. The
 * text comes from the layout, and the window keeps its default size because there is no onStart
 * override.
 */
package com.netease.camera.qrCodeCapture.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.netease.camera.R;

public class QRcodeNetworkErrorDialog extends DialogFragment implements View.OnClickListener {
    private Button okButton;
    private DismissCallback dismissCallback;

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent background lets the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The title feature is removed here, ahead of the fragment's view being attached.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_qrcode_network_error, container, false);
        // This layout reuses the qrcode_invalid_ok_btn id, and onClick matches on it.
        okButton = (Button) v.findViewById(R.id.qrcode_invalid_ok_btn);
        okButton.setOnClickListener(this);
        return v;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public void show(FragmentActivity activity, String tag ){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        // The commit tolerates being made after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.qrcode_invalid_ok_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs on every teardown of the view, whether from OK, back or the activity closing.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.onDestroyView();
    }
}
