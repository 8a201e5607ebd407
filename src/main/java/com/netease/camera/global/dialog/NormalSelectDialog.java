/*
 * Shows a two-button confirm/cancel choice as a non-cancellable DialogFragment that reports the
 * tapped button to an OnNormalSelectListener and then dismisses. Title and detail come from
 * resource ids or from plain strings, depending on which setNormalSelectDialog overload ran last;
 * button texts always come from resource ids. onCreateView registers with the default EventBus and
 * installs a back-key handler, and onDestroyView unregisters. While the fragment is registered, a
 * KickedByOthersEvent closes the dialog.
 */
package com.netease.camera.global.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.event.KickedByOthersEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class NormalSelectDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Called by both buttons, and by back while isBack is true, so it must be set before show.
     */
    private OnNormalSelectListener mOnNormalSelectListener;

    public static interface OnNormalSelectListener {
        void OnNormalSelectConfirm();
        void OnNormalSelectCancel();
    }

    private int mtitleid;
    private int mdetailid;
    private int mconfimid;
    private int mcancelid;

    private String mtitle;
    private String mdetail;
    private String mconfim;
    private String mcancel;

    public static int ID_NONE = -1;
    private Boolean idset = true;

    /**
     * When false, back is swallowed and the dialog stays open; when true, back cancels like the
     * cancel button.
     */
    private Boolean isBack = true;

    private TextView mNormalSelectTitleTextView;
    private TextView mNormalSelectDetailTextView;
    private TextView mNormalSelectConfimTextView;
    private TextView mNormalSelectCancelTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the dialog cancelling itself on back or an outside touch; back is handled only by
        // the key listener from onCreateView.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system after recreation, it would lack setNormalSelectDialog's texts and
        // listener, so it closes; the screen asks again when the user repeats the step.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_normalselect, null);

        mNormalSelectTitleTextView = (TextView) view.findViewById(R.id.normalselect_title_txv);
        mNormalSelectDetailTextView = (TextView) view.findViewById(R.id.normalselect_detail_txv);
        mNormalSelectConfimTextView = (TextView) view.findViewById(R.id.normalselect_confim_txv);
        mNormalSelectCancelTextView = (TextView) view.findViewById(R.id.normalselect_cancel_txv);

        if (idset) {

            // Unlike NormalAlertDialog, 0 has no special meaning here. Only ID_NONE hides the
            // title, and the detail id is always looked up, so both must be real string ids.
            if (mtitleid == ID_NONE) {
                mNormalSelectTitleTextView.setVisibility(View.GONE);
            } else {
                mNormalSelectTitleTextView.setText(getResources().getString(mtitleid));
            }

            mNormalSelectDetailTextView.setText(getResources().getString(mdetailid));

        } else {

            // A null or empty title hides its view; the detail is set as given.
            if (mtitle == null || mtitle.equals("")) {
                mNormalSelectTitleTextView.setVisibility(View.GONE);
            } else {
                mNormalSelectTitleTextView.setText(mtitle);
            }

            mNormalSelectDetailTextView.setText(mdetail);
        }



        // Both modes read mconfimid and mcancelid. In string mode, setConfirmId and setCancelId,
        // or an earlier id setup, must supply valid resource ids.
        mNormalSelectConfimTextView.setText(getResources().getString(mconfimid));
        mNormalSelectCancelTextView.setText(getResources().getString(mcancelid));

        mNormalSelectTitleTextView.getPaint().setFakeBoldText(true);

        mNormalSelectConfimTextView.setOnClickListener(this);
        mNormalSelectCancelTextView.setOnClickListener(this);

        builder.setView(view);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so a kick event closes the dialog
        // only while its view exists.
        EventBus.getDefault().register(this);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back either cancels, calling the listener and then dismissing, or is consumed
                // with no effect; returning true keeps the dialog from handling it.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isBack) {
                        mOnNormalSelectListener.OnNormalSelectCancel();
                        dismiss();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 设备被踢下线时，关闭弹窗
     **/
    public void onEvent(KickedByOthersEvent event) {
        // Uses the state-loss-tolerant dismiss because the event can arrive after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    public void setNormalSelectDialog(int mtitleid, int mdetailid, int mconfimid, int mcancelid , OnNormalSelectListener mOnNormalSelectListener) {
        this.idset = true;
        this.mOnNormalSelectListener = mOnNormalSelectListener;
        this.mtitleid = mtitleid;
        this.mdetailid = mdetailid;
        this.mconfimid = mconfimid;
        this.mcancelid = mcancelid;
    }

    public void setCancelId(int mcancelid) {
        this.mcancelid = mcancelid;
    }

    public void setConfirmId(int mconfimid) {
        this.mconfimid = mconfimid;
    }

    public void setNormalSelectDialog(String mtitle, String mdetail, OnNormalSelectListener mOnNormalSelectListener) {
        this.idset = false;
        this.mOnNormalSelectListener = mOnNormalSelectListener;
        this.mtitle = mtitle;
        this.mdetail = mdetail;
    }

    @Override
    public void onClick(View view) {

        // Both buttons share this handler and are told apart by view id. The dialog is dismissed
        // after the listener returns, so the listener does not need to close it.
        switch (view.getId()) {
            case R.id.normalselect_confim_txv:
                mOnNormalSelectListener.OnNormalSelectConfirm();
                dismiss();
                break;
            case R.id.normalselect_cancel_txv:
                mOnNormalSelectListener.OnNormalSelectCancel();
                dismiss();
                break;
        }
    }

    public void setIsBack (Boolean isback) {
        this.isBack = isback;
    }

    public void show(FragmentActivity context, String tag) {
        FragmentActivity weakContext = new WeakReference<FragmentActivity>(context).get();
        FragmentManager fragmentManager = weakContext.getSupportFragmentManager();
        // Commits with state loss allowed, so showing still works after onSaveInstanceState, but
        // the added fragment is then not restored.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

}
