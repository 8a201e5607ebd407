/*
 * Shows a bottom-anchored action sheet with an optional message and two buttons, find password and
 * log in, each reported to a caller-supplied listener. The caller must call setActionSheetDialog
 * before the fragment builds its views, then show to add it. The dialog is then set up in three
 * steps: onCreateDialog configures the window, onCreateView inflates the layout and wires the
 * buttons, and onStart stretches the window to full width. A button click first logs a tracking
 * event through the host activity, then calls the listener and dismisses the dialog.
 */
package com.netease.camera.loginRegister.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;

public class AccountExistDialog extends DialogFragment{

    /**
     * Called once per button click, just before the dialog dismisses itself.
     */
    public static interface AccountExistDialogListener{
        public void findPasswordButtonClick();
        public void loginButtonClick();
    }

    private TextView mMessageTextView;
    private Button mFindPasswordButton;
    private Button mLoginButton;

    private CharSequence mMessage;

    private AccountExistDialogListener mListener;

    /**
     * Only stores the values. initAllView reads them once when the view is created, so calling
     * this after the dialog is shown has no effect on the visible text. The values live only in
     * this instance and are not written to savedInstanceState.
     */
    public void setActionSheetDialog(CharSequence message, AccountExistDialogListener listener){
        mMessage = message;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Touching outside the sheet cancels it, just like pressing back.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before any content is set. The fragment sets its view
        // on the dialog only after onCreateDialog returns, so this call comes early enough.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because by then the dialog's window is set up for showing. MATCH_PARENT
        // width makes the bottom sheet span the screen, and WRAP_CONTENT keeps it only as tall as
        // its layout.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_account_exist, container, false);

        mMessageTextView = (TextView)rootView.findViewById(R.id.accountExist_dialog_message_textView);
        mFindPasswordButton = (Button)rootView.findViewById(R.id.accountExist_dialog_findPassword);
        mLoginButton = (Button)rootView.findViewById(R.id.accountExist_dialog_login);

        initAllView();
        return rootView;
    }

    private void initAllView(){
        // A null or empty message hides the text view completely instead of leaving an empty gap
        // above the buttons.
        if (mMessage != null && !mMessage.equals("")){
            mMessageTextView.setText(mMessage);
        }else {
            mMessageTextView.setVisibility(View.GONE);
        }
        mFindPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped so that a host that is not a BaseActivity, or a null
                // activity, only prints a stack trace and does not block the listener call below.
                try {
                    ((BaseActivity)getActivity()).trackEventWithOpenIDAndTime("clickfindFromYixin", "login", null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // With no listener set, a click only tracks, and the dialog stays open.
                if (mListener != null){
                    mListener.findPasswordButtonClick();
                    dismiss();
                }
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((BaseActivity)getActivity()).trackEventWithOpenIDAndTime("clickLoginFromSlideMenu", "login", null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (mListener != null){
                    mListener.loginButtonClick();
                    dismiss();
                }
            }
        });
    }

    /**
     * commitAllowingStateLoss lets this run even after the host activity has saved its state,
     * without throwing. If the activity is later restored from that saved state, the add may be
     * lost.
     */
    public void show(FragmentActivity activity, String tag){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
