package com.netease.camera.global.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * Fragment 用的加载中对话框：同一个实例反复显示/关闭，按返回键只关闭对话框。
 */
public class LjfLoadingFDialog extends DialogFragment {

    public LjfLoadingFDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        TextView msgTextView = (TextView) view.findViewById(R.id.loading_dialog_msg_tv);
        msgTextView.setText(R.string.loading_dialog_default_msg);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void show(FragmentActivity context, String tag) {
        if (context == null || isAdded()) {
            return;
        }
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == this) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
