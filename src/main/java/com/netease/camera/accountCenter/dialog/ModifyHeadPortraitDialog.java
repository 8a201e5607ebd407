/*
 * Shows a two-button dialog for picking where a new head portrait comes from, the camera or the
 * gallery, and passes the choice to a listener set through setChoiceListener. onCreateDialog
 * inflates the layout and points both buttons at this fragment's onClick. onClick closes the
 * dialog, then calls the matching listener method.
 */
package com.netease.camera.accountCenter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.netease.camera.R;

/**
 * Description: 选择头像来源dialog
 */
public class ModifyHeadPortraitDialog extends DialogFragment implements View.OnClickListener {

    private Button cameraButton;
    private Button galleryButton;
    private OnSourceSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_modifyheadportrait, null);
        cameraButton = (Button) dialogView.findViewById(R.id.personalcenter_modifyheadportrait_camera_button);
        galleryButton = (Button) dialogView.findViewById(R.id.personalcenter_modifyheadportrait_gallery_button);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // A tap outside the dialog closes it without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * With no listener set, or a null one, a tap only closes the dialog.
     */
    public void setChoiceListener(OnSourceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any button press closes the dialog before the listener runs, so the listener never sees
        // the dialog still open.
        dismiss();
        if (v == cameraButton) {
            if (listener != null) {
                listener.onCameraClick();
            }
        } else {
            if (listener != null) {
                listener.onGalleryClick();
            }
        }
    }

    /**
     * Exactly one of these callbacks runs per button tap, after dismiss has been called.
     */
    public interface OnSourceSelectedListener {
        public void onCameraClick();

        public void onGalleryClick();
    }
}
