/*
 * Shows a full-screen error screen in the add-device flow with one confirm button that reports to
 * an OnConfirmListener. The category given to the constructor chooses the reason text: SC18_B gets
 * the 4G exception string, and any other value keeps the layout's text. Both the button and the
 * back key call onConfirm, but the back key does so only once per instance. The dialog never
 * dismisses itself; the listener decides what happens next.
 */
package com.netease.camera.addDevice.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.SWJCatagoryUtil;

public class ExceptionDialog extends DialogFragment {
    private TextView titleText;
    private Button confirmButton;
    private View errorContainer, errorDivider;
    private OnConfirmListener listener;

    /**
     * Set after the first back-key notification, so later back events, including the down and up
     * events of one press, do not call onConfirm again.
     */
    private boolean notified = false;

    /**
     * Null when the no-argument constructor is used; onCreateDialog then keeps the default reason
     * text.
     */
    SWJCatagoryUtil.SWJCatagory category;
    /**
     * The framework recreates fragments through a public no-argument constructor. The category
     * lives only in a field, so an instance rebuilt this way has a null category.
     */
    public ExceptionDialog(){}

    public ExceptionDialog(SWJCatagoryUtil.SWJCatagory category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateDialog below builds its own Dialog with its own full-screen theme, so the theme
        // set here is not passed to it.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_exception, null);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        titleText = (TextView) view.findViewById(R.id.exception_title);
        titleText.getPaint().setFakeBoldText(true);
        errorContainer = view.findViewById(R.id.wifi_error_container);
        errorDivider = view.findViewById(R.id.wifi_error_divider);
        confirmButton = (Button) view.findViewById(R.id.exception_confim_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        // The null check comes first because the no-argument constructor leaves category unset.
        if (category != null && category.equals(SWJCatagoryUtil.SWJCatagory.SC18_B)){
            TextView tv = (TextView) view.findViewById(R.id.wifi_error_reason_textview);
            tv.setText(R.string.exception_4g);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // The back key is always consumed, even after notified is set, so repeated presses
                // do nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    if (!notified) {
                        listener.onConfirm();
                        notified = !notified;
                    }
                }
                return result;
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
