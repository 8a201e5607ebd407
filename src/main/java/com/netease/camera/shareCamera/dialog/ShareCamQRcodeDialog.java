/*
 * Shows a camera's share QR code in a dialog, decoding the picture from a file path when the view
 * is built, when the path changes and when show is called while the dialog is up. mIsPictureShown
 * records whether decoding gave a bitmap; a tap on the picture reaches the listener only when it
 * did not, so a retry can fetch a new file and call setBitmapPath or show on the same instance.
 * The view fields are cleared in onDestroyView, and every refresh checks them first.
 */
package com.netease.camera.shareCamera.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * Shows the face-to-face QR code of a camera, read from the PNG file at the given path. Without a
 * picture (null path or unreadable file) it shows an empty frame and a tip; tapping the picture
 * then calls the listener, which fetches the code again and shows this same dialog once more.
 */
public class ShareCamQRcodeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Kept across view rebuilds, so a path set before the view exists is used once onCreateView
     * runs.
     */
    private String mBitmapPath;
    private View.OnClickListener mEmptyQRcodePicOnClickListener;
    private ImageView mQRcodeImageView;
    private TextView mTipsTextView;
    /**
     * Set only by updatePicture; false whenever the last decode gave no bitmap.
     */
    private boolean mIsPictureShown;

    public void setEmptyQRcodePicOnClickListener(View.OnClickListener listener) {
        mEmptyQRcodePicOnClickListener = listener;
    }

    /**
     * null shows the empty picture.
     */
    public void setBitmapPath(String bitmapPath) {
        mBitmapPath = bitmapPath;
        // Before onCreateView or after onDestroyView the path is only stored, because
        // updatePicture would otherwise dereference null views.
        if (mQRcodeImageView != null) {
            updatePicture();
        }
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
        View v = inflater.inflate(R.layout.dialog_share_cam_qrcode, container, false);
        mQRcodeImageView = (ImageView) v.findViewById(R.id.dialog_share_cam_qrcode_iv);
        mTipsTextView = (TextView) v.findViewById(R.id.dialog_share_cam_qrcode_tips_tv);
        ImageView closeImageView = (ImageView) v.findViewById(R.id.dialog_share_cam_qrcode_close_iv);
        mQRcodeImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        // Runs here so the first display already reflects a path set earlier through
        // setBitmapPath.
        updatePicture();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views marks the dialog as having no view, which setBitmapPath and show test
        // before refreshing, and lets the old views be collected.
        mQRcodeImageView = null;
        mTipsTextView = null;
    }

    private void updatePicture() {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which lands in
        // the empty branch just like a null path.
        Bitmap bitmap = mBitmapPath == null ? null : BitmapFactory.decodeFile(mBitmapPath);
        mIsPictureShown = bitmap != null;
        if (mIsPictureShown) {
            mQRcodeImageView.setImageBitmap(bitmap);
            mTipsTextView.setText(R.string.share_camera_qrcode_dialog_tips);
        } else {
            mQRcodeImageView.setImageResource(R.drawable.share_camera_qrcode_empty);
            mTipsTextView.setText(R.string.share_camera_qrcode_dialog_empty_tips);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080-pixel-wide screen gives an 864-pixel dialog; a 720-pixel one gives
            // 576.
            dialog.getWindow().setLayout((int) (metrics.widthPixels * .8), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Showing the dialog again while it is up only refreshes its picture.
     */
    public void show(FragmentActivity activity, String tag) {
        // isAdded stays true while the fragment is attached, so calling show again does not add it
        // a second time, which the fragment manager would reject.
        if (isAdded()) {
            if (mQRcodeImageView != null) {
                updatePicture();
            }
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_cam_qrcode_iv:
                // A tap on a real code does nothing, and with no listener set a tap on the empty
                // picture does nothing either.
                if (!mIsPictureShown && mEmptyQRcodePicOnClickListener != null) {
                    mEmptyQRcodePicOnClickListener.onClick(v);
                }
                break;
            case R.id.dialog_share_cam_qrcode_close_iv:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
