/*
 * Dialog fragment that shows a fixed connection-failure message with a single OK button.
 * onCreateDialog shapes the window as untitled, transparent and not closable by outside touches.
 * onCreateView inflates the layout and wires the button to this fragment's onClick, which
 * dismisses it. Callers create an instance and call showDialog with an activity and a tag to add
 * it.
 */
package com.netease.camera.systemSetting.dialog;

import android.app.Dialog;
import android.graphics.Color;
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

/**
 * 连接失败提示框
 */
public class ConnectionFailDialog extends DialogFragment implements View.OnClickListener {

    private Button okButton;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can re-create the
     * fragment after a configuration change.
     */
    public ConnectionFailDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // An outside touch does nothing, so the user has to press OK; the back key is not blocked
        // here.
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        // A transparent window background lets the inflated layout's own shape and margins show
        // instead of the default dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature only works before content is attached, and onCreateDialog runs before
        // onCreateView's view is set, so this call is in time.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        View view = inflater.inflate(R.layout.dialog_connection_fail, container, false);
        okButton = (Button) view.findViewById(R.id.qrcode_invalid_ok_btn);
        okButton.setOnClickListener(this);

        return view;
    }

    /**
     * 显示自己
     */
    public void showDialog(FragmentActivity context, String tag) {
        // Adding through a transaction with a tag lets the fragment manager find the dialog by
        // that tag later.
        FragmentTransaction dialogTransaction = context.getSupportFragmentManager().beginTransaction();
        dialogTransaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be shown even after the activity has saved its
        // state, though the add may then be lost if the activity is restored.
        dialogTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_invalid_ok_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
