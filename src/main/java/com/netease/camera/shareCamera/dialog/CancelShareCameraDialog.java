/*
 * Shows a confirm dialog before a share or invitation is cancelled from
 * ShareCameraAuthorityManagementActivity. The window is made transparent and title-less when the
 * dialog is created, then sized to three quarters of the screen width in onStart. On confirm it
 * dismisses itself first, then, only if its host is that activity, records a tracking event and
 * asks the host to send the cancel request; the cancel button just dismisses.
 */
package com.netease.camera.shareCamera.dialog;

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

import com.netease.camera.R;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.shareCamera.activity.ShareCameraAuthorityManagementActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the owner to confirm cancelling a share or a pending invitation. Confirming asks the host
 * ShareCameraAuthorityManagementActivity to cancel; either button closes the dialog.
 */
public class CancelShareCameraDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Empty public constructor, which the fragment manager needs to recreate the dialog after a
     * configuration change.
     */
    public CancelShareCameraDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A transparent background lets the layout's own background show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // requestFeature must run before any content is set on the window, which is why it happens
        // here, before the view from onCreateView is attached.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_cancel_share_camera, container, false);
        Button confirmButton = (Button) v.findViewById(R.id.dialog_cancel_share_camera_confirm_btn);
        Button cancelButton = (Button) v.findViewById(R.id.dialog_cancel_share_camera_cancel_btn);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: on a 1080-pixel-wide screen the dialog is 810 pixels wide; the cast
            // truncates, so a 1081-pixel screen also gives 810.
            dialog.getWindow().setLayout((int) (metrics.widthPixels * .75), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentActivity activity, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the dialog be shown even after the host's state is saved,
        // at the cost of losing it if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_share_camera_confirm_btn:
                // The activity is read before dismissing, since after the dismissal the fragment
                // may be detached and getActivity could then return null.
                FragmentActivity activity = getActivity();
                dismissAllowingStateLoss();
                // In any other host the confirm button only closes the dialog.
                if (activity instanceof ShareCameraAuthorityManagementActivity) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    ((ShareCameraAuthorityManagementActivity) activity).trackEventWithOpenIDAndTime("cancelShare", "Share", map);
                    ((ShareCameraAuthorityManagementActivity) activity).requestCancelShareOrInvite();
                }
                break;
            case R.id.dialog_cancel_share_camera_cancel_btn:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
