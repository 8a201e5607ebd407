/*
 * Shows a title-less dialog saying a QR code is invalid, with an OK button that dismisses it. An
 * optional callback reports the dismissal. Callers set the message and callback, then call show,
 * which adds the fragment in a commit that tolerates state loss. onCreateDialog strips the window
 * background and title, onCreateView fills in the text, and onStart sizes the window to three
 * quarters of the screen width.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.camera.R;

public class QRcodeInvalidDialog extends DialogFragment implements View.OnClickListener {
    private Button okButton;
    /**
     * Null keeps the layout's default text. The value must be set before onCreateView runs to be
     * shown.
     */
    private String message = null;
    private DismissCallback dismissCallback;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent background lets the inflated layout's own background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // requestFeature must run before content is attached. Doing it in onCreateDialog keeps it
        // ahead of the fragment's view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_qrcode_invalid, container, false);
        TextView dialogTextView = (TextView) v.findViewById(R.id.dialog_qrcode_invalid_tv);

        if (message != null) {
            dialogTextView.setText(message);
        }

        okButton = (Button) v.findViewById(R.id.qrcode_invalid_ok_btn);

        okButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so sizing is skipped.
        if (null != dialog) {
            DisplayMetrics metrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // A 1080-pixel-wide display gives a window 810 pixels wide, and the height wraps the
            // content.
            dialog.getWindow()
                    .setLayout((int) (metrics.widthPixels * .75), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * commitAllowingStateLoss lets show run even after the activity has saved its state, where a
     * plain commit would throw.
     */
    public void show(FragmentActivity activity, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.qrcode_invalid_ok_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The callback fires on any teardown of the view, such as OK, back or the activity
        // closing, not only on OK.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.onDestroyView();
    }
}
