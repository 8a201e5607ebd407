/*
 * Shows a full-screen guide screen whose text and picture depend on a camera category, with one
 * confirm button. setCategory must be called before the dialog is shown, because onCreateDialog
 * reads the category only once. There are three cases: NOT_SWJ replaces only the detail text with
 * inline HTML, SC18_B sets the 4G detail, title and image, and every other category sets the group
 * camera detail, title and image. The confirm button calls the listener on each tap, and the back
 * key calls it only the first time.
 */
package com.netease.camera.addDevice.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.SWJCatagoryUtil;

public class LightRGDialog extends DialogFragment{
    private ImageButton confirmButton;
    private OnConfirmListener listener;

    private boolean notified = false;

    /**
     * Defaults to NOT_SWJ, so a dialog shown without setCategory takes the HTML branch in
     * onCreateDialog.
     */
    SWJCatagoryUtil.SWJCatagory category = SWJCatagoryUtil.SWJCatagory.NOT_SWJ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_light, null);
        TextView newdetial = (TextView)view.findViewById(R.id.light_detail);
        TextView newtitle = (TextView)view.findViewById(R.id.light_title);
        ImageView image = (ImageView)view.findViewById(R.id.light_image);
        // For example, SC18_B uses the 4G strings and the s18b image; any other non-default value
        // uses the group camera strings and the plain tips image.
        if (category != SWJCatagoryUtil.SWJCatagory.NOT_SWJ){
            if (category == SWJCatagoryUtil.SWJCatagory.SC18_B){
                newdetial.setText(R.string.adddevice_lightflashing_tip_4g);
                newtitle.setText(getResources().getString(R.string.adddevice_4g_adddevice_not_lightflashing));
                image.setImageResource(R.drawable.adddevice_light_out_tips_s18b);
            }else {
                newdetial.setText(getResources().getString(R.string.group_camera_dialog_detail));
                newtitle.setText(getResources().getString(R.string.group_camera_dialog_title));
                image.setImageResource(R.drawable.adddevice_light_out_tips);
            }
        }else {
            // Html.fromHtml turns the font tags into colored spans, so the two quoted phrases
            // appear in orange. In this branch the title and image keep the values from the
            // layout.
            newdetial.setText(Html.fromHtml("<html>在摄像机连接电源后，请长按摄像机背面的复位键按钮5秒，松开手指，稍后会听到摄像机发出“<font color=\"#ff992b\">青果正在重置</font>”或“<font color=\"#ff992b\">请为青果选择一个wifi</font>“的提示音。</html>"));
        }
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        confirmButton = (ImageButton)view.findViewById(R.id.light_confim_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after the tap; closing it or moving on is left to the
                // listener.
                listener.onConfirm();
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // The back key is always consumed. notified makes sure onConfirm runs only once,
                // even though one press produces both a down and an up event.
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

    /**
     * Takes effect only if called before onCreateDialog runs.
     */
    public void setCategory(SWJCatagoryUtil.SWJCatagory category) {
        this.category = category;
    }

    public void setListener(OnConfirmListener listener) {this.listener = listener;}

    public interface OnConfirmListener {
        void onConfirm();
    }

}
