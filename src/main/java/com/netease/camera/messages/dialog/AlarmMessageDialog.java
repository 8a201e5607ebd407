package com.netease.camera.messages.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.util.DateUtil;
import com.netease.camera.messages.action.AlarmMessageAction;

/**
 * Shows one alarm: the GIF of the alarm, the camera's name and the day and time. "Delete" and
 * "Save" hand the message back to the listener and close the dialog; the listener hears onDismiss
 * however the dialog goes away.
 */
public class AlarmMessageDialog extends DialogFragment implements View.OnClickListener {

    public interface MessageDialogListener {
        void onDelete();

        void onSave(String videoUrl);

        void onDismiss();
    }

    private AlarmMessageAction.AlarmMessageData.ResultEntity mMessage;
    private MessageDialogListener mListener;

    public AlarmMessageDialog() {
    }

    /**
     * Must be called before show.
     */
    public void setMessageDialog(AlarmMessageAction.AlarmMessageData.ResultEntity message, MessageDialogListener listener) {
        mMessage = message;
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alarm_message, container, false);
        ImageView gifImageView = (ImageView) view.findViewById(R.id.alarmMessageDialog_gif_imageView);
        TextView cameraNameTextView = (TextView) view.findViewById(R.id.alarmMessageDialog_cameraName_textView);
        TextView timeTextView = (TextView) view.findViewById(R.id.alarmMessageDialog_time_textView);
        Button deleteButton = (Button) view.findViewById(R.id.alarmMessageDialog_delete_button);
        Button saveButton = (Button) view.findViewById(R.id.alarmMessageDialog_save_button);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.alarmMessageDialog_close_imageView);

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeImageView.setOnClickListener(this);

        if (mMessage != null) {
            cameraNameTextView.setText(mMessage.getCameraName());
            timeTextView.setText(DateUtil.getyyyyMMMddDateStr(mMessage.getTime()) + " "
                    + DateUtil.getHHmmssDateStr(mMessage.getTime()));
            // The default snapshot stands in until the GIF is loaded.
            Glide.with(this)
                    .load(mMessage.getGifUrl())
                    .placeholder(R.drawable.snap_default)
                    .error(R.drawable.icon_main_caveat_no_img)
                    .into(gifImageView);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            dialog.getWindow().setLayout((int) (metrics.widthPixels * .9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentActivity activity, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarmMessageDialog_delete_button:
                if (mListener != null) {
                    mListener.onDelete();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.alarmMessageDialog_save_button:
                if (mListener != null && mMessage != null) {
                    mListener.onSave(mMessage.getGifUrl());
                }
                dismissAllowingStateLoss();
                break;
            case R.id.alarmMessageDialog_close_imageView:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }
}
