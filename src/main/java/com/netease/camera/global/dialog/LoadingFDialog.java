/*
 * DialogFragment showing a blocking loading view with no title that cannot be cancelled by
 * touching outside it. The Back key is swallowed by a key listener; on release it dismisses the
 * dialog and then calls the listener set through setmOnLoadingListener, if one is set. show() adds
 * the fragment with a commit that tolerates state loss and ignores calls while the fragment is
 * already added.
 */
package com.netease.camera.global.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * 页面的加载中对话框。参数 "textMsg" 为提示文字（null 用默认文字）。
 * 加载中按返回键时结束等待，回调 OnLoadingListener.onLoadingComplete()（BaseActivity 在这里关闭页面）。
 */
public class LoadingFDialog extends DialogFragment {
    /**
     * Optional. When it is null, Back only dismisses the dialog.
     */
    private OnLoadingListener mOnLoadingListener;

    public interface OnLoadingListener {
        void onLoadingComplete();
    }

    public LoadingFDialog() {
    }

    public void setmOnLoadingListener(OnLoadingListener onLoadingListener) {
        mOnLoadingListener = onLoadingListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        TextView msgTextView = (TextView) view.findViewById(R.id.loading_dialog_msg_tv);
        // Arguments may be absent entirely, so a missing Bundle and a missing key both fall back
        // to the default string resource.
        String textMsg = getArguments() != null ? getArguments().getString("textMsg") : null;
        if (textMsg != null) {
            msgTextView.setText(textMsg);
        } else {
            msgTextView.setText(R.string.loading_dialog_default_msg);
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP so that one Back press dismisses once. The DOWN event is
                // still consumed by the return below, which keeps Dialog's own cancel handling
                // from running.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The state-loss variant avoids an IllegalStateException when Back arrives
                    // after the host has saved its state.
                    dismissAllowingStateLoss();
                    if (mOnLoadingListener != null) {
                        mOnLoadingListener.onLoadingComplete();
                    }
                    return true;
                }
                // Returns true for every Back event so the key never reaches default handling.
                // Other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    public void show(FragmentActivity context, String tag) {
        // Guards against adding the same fragment instance twice. A null activity makes the call a
        // no-op.
        if (context == null || isAdded()) {
            return;
        }
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // Tolerates a host that has already saved its state. In that case the added dialog is not
        // part of the saved state.
        transaction.commitAllowingStateLoss();
    }
}
