/*
 * Shows a one-button, non-cancellable alert as a DialogFragment, with title, detail and confirm
 * texts taken either from string resource ids or from plain strings. One of the two
 * setNormalAlertDialog overloads must run before show. Each overload sets idset, which picks the
 * set of fields onCreateDialog reads, and stores the listener. onCreateDialog fills the three text
 * views, then onCreateView adds a back-key handler that follows the confirm button's rule of
 * dismissing or calling the listener.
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

import java.lang.ref.WeakReference;

public class NormalAlertDialog extends DialogFragment {

    /**
     * Called on confirm, and on back while isBack is true, unless id mode has title id 0; in those
     * cases it must be set, and it has to close the dialog itself.
     */
    private OnNormalAlertListener mOnNormalAlertListener;

    public static interface OnNormalAlertListener {
        public void onNormalAlertComplete();
    }

    private int mtitleid;
    private int mdetailid;
    private int mconfimid;

    private String mtitle;
    private String mdetail;
    private String mconfim;

    public static int ID_NONE = -1;
    /**
     * True selects the id fields and false the string fields; it starts true, so a dialog shown
     * without any setter reads every id as 0.
     */
    private Boolean idset = true;
    /**
     * When true, back acts like the confirm button; when false, back only dismisses and never
     * calls the listener.
     */
    private Boolean isBack = true;

    private TextView mNormalAlertConfimTextView;
    private TextView mNormalAlertTitleTextView;
    private TextView mNormalAlertDetailTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the dialog cancelling itself on back or an outside touch, so back reaches only the
        // key listener from onCreateView.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system after recreation, it would lack its setter's texts and listener and
        // show the unknown-error title, so it closes; the screen tells again when it needs to.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog hosts it through setView.
        View view = inflater.inflate(R.layout.dialog_normalalert, null);

        mNormalAlertConfimTextView = (TextView)view.findViewById(R.id.normalalert_confim_txv);
        mNormalAlertTitleTextView = (TextView)view.findViewById(R.id.normalalert_title_txv);
        mNormalAlertDetailTextView = (TextView)view.findViewById(R.id.normalalert_detail_txv);

        if (idset) {

            // Title: ID_NONE (-1) hides the view, 0 shows the generic unknown-error text, and any
            // other value is looked up. For example, ids (0, 0, 0) give the unknown-error title,
            // no detail and the default confirm text.
            if (mtitleid == ID_NONE) {
                mNormalAlertTitleTextView.setVisibility(View.GONE);
            } else if (mtitleid == 0){
                mNormalAlertTitleTextView.setText(String.valueOf(getResources().getString(R.string.dialog_unknow_error)));
            } else {
                mNormalAlertTitleTextView.setText(String.valueOf(getResources().getString(mtitleid)));
            }

            if (mdetailid == 0) {
                mNormalAlertDetailTextView.setVisibility(View.GONE);
            } else {
                mNormalAlertDetailTextView.setText(String.valueOf(getResources().getString(mdetailid)));
            }

            if (mconfimid == 0) {
                mNormalAlertConfimTextView.setText(String.valueOf(getResources().getString(R.string.dialog_confim)));
            } else {
                mNormalAlertConfimTextView.setText(String.valueOf(getResources().getString(mconfimid)));
            }

        } else {

            // A null or empty title hides the title view. Detail and confirm are shown as given; a null
            // one shows as the text "null" through String.valueOf.
            if (mtitle == null || mtitle.equals("")) {
                mNormalAlertTitleTextView.setVisibility(View.GONE);
            } else {
                mNormalAlertTitleTextView.setText(String.valueOf(mtitle));
            }

            mNormalAlertDetailTextView.setText(String.valueOf(mdetail));
            mNormalAlertConfimTextView.setText(String.valueOf(mconfim));
        }

        // Bolds the title through its paint, on top of whatever typeface the layout sets.
        mNormalAlertTitleTextView.getPaint().setFakeBoldText(true);
        mNormalAlertConfimTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With title id 0 confirm only dismisses. Otherwise the listener is called and the
                // dialog stays open, so the listener must close it. In string mode mtitleid keeps
                // whatever an earlier id setup left, 0 by default; it is not read there, so a
                // dialog set up with texts always calls its listener.
                if (idset && mtitleid == 0) {
                    dismissAllowingStateLoss();
                } else {
                    mOnNormalAlertListener.onNormalAlertComplete();
                }
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run, so getDialog() returns the dialog built there. Returning
        // true consumes back so the dialog's own handling never sees it; other keys return false
        // and pass on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isBack) {
                        if (idset && mtitleid == 0) {
                            dismissAllowingStateLoss();
                        } else {
                            mOnNormalAlertListener.onNormalAlertComplete();
                        }
                    } else {
                        dismissAllowingStateLoss();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Fragment's default returns no view, so the dialog keeps the content it was given through
        // the builder.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setNormalAlertDialog(int mtitleid,int mdetailid,int mconfimid, OnNormalAlertListener mOnNormalAlertListener) {
        this.idset = true;
        this.mtitleid = mtitleid;
        this.mdetailid = mdetailid;
        this.mconfimid = mconfimid;
        this.mOnNormalAlertListener = mOnNormalAlertListener;
    }

    public void setNormalAlertDialog(String mtitle,String mdetail,String mconfim, OnNormalAlertListener mOnNormalAlertListener) {
        this.idset = false;
        this.mtitle = mtitle;
        this.mdetail = mdetail;
        this.mconfim = mconfim;
        this.mOnNormalAlertListener = mOnNormalAlertListener;
    }

    public void setIsBack (Boolean isback) {
        this.isBack = isback;
    }

    public void show(FragmentActivity context, String tag) {
        FragmentActivity weakContext = new WeakReference<FragmentActivity>(context).get();
        FragmentManager fragmentManager = weakContext.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds the fragment with no container, and the DialogFragment shows its dialog once the
        // fragment starts. commitAllowingStateLoss lets this run after the activity has saved its
        // state, but then the add is not restored.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


}
