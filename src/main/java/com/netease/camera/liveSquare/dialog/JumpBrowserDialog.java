/*
 * A confirm/cancel dialog fragment shared through one static instance. Callers fill it with
 * setContent, showIn adds it to an activity's fragment manager, and onCreateDialog builds the view
 * from the stored ids. The confirm and cancel labels report to the NormalSelectListener and then
 * dismiss. So does the back key, when cancelableOnBack is true. Because the instance is shared,
 * each setContent overwrites the previous ids and listener.
 */
package com.netease.camera.liveSquare.dialog;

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

/**
 * 页面描述：跳浏览器弹框
 */
public class JumpBrowserDialog extends DialogFragment implements View.OnClickListener {

    ///////////////////////////////////////////////////
    // Constants.
    ///////////////////////////////////////////////////
    // No title resource id.
    static public int noTitleRes = -1;

    ///////////////////////////////////////////////////
    // Instance variables.
    ///////////////////////////////////////////////////

    // Singleton instance.
    private static JumpBrowserDialog instance = new JumpBrowserDialog();


    // Fields.
    private Boolean useResIds = true;


    /**
     * Title string resource id, or noTitleRes to hide the title; the title and detail ids are read
     * only when useResIds is true.
     */
    private int titleResId;
    private int detailResId;
    private int confirmResId;
    private int cancelResId;
    /**
     * Plain-text title and detail, read only when useResIds is false; a null or empty title hides
     * the title view.
     */
    private String titleText;
    private String detailText;



    // Cancelable after click on back button.
    private Boolean cancelableOnBack = true;

    // Views.
    private TextView titleTxv;
    private TextView detailTxv;
    private TextView confirmTxv;
    private TextView cancelTxv;

    // Listener.
    private NormalSelectListener listener;

    /**
     * Returns the same object on every call, so callers share its content and listener.
     */
    public static JumpBrowserDialog getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable.
        setCancelable(false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system after recreation, it would lack setContent's ids and listener,
        // so it closes; the link asks again when tapped again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View parentView = inflater.inflate(R.layout.dialog_normalselect, null);
        // Setup views.
        titleTxv = (TextView) parentView.findViewById(R.id.normalselect_title_txv);
        detailTxv = (TextView) parentView.findViewById(R.id.normalselect_detail_txv);
        confirmTxv = (TextView) parentView.findViewById(R.id.normalselect_confim_txv);
        cancelTxv = (TextView) parentView.findViewById(R.id.normalselect_cancel_txv);

        // Content.
        if (useResIds) {
            // A title id equal to noTitleRes (-1) hides the title instead of looking up a string.
            if (titleResId == noTitleRes) {
                titleTxv.setVisibility(View.GONE);
            } else {
                titleTxv.setText(getResources().getString(titleResId));
            }
            detailTxv.setText(getResources().getString(detailResId));
        } else {
            if (titleText != null && !titleText.equals("")) {
                titleTxv.setText(titleText);
            } else {
                titleTxv.setVisibility(View.GONE);
            }
            detailTxv.setText(detailText);
        }
        // Button labels always come from resource ids in either content mode, so the ids given to
        // setContent must name real strings before the dialog is built.
        confirmTxv.setText(getResources().getString(confirmResId));
        cancelTxv.setText(getResources().getString(cancelResId));

        // Font.
        titleTxv.getPaint().setFakeBoldText(true);

        // Listeners.
        confirmTxv.setOnClickListener(this);
        // Both labels share this fragment's onClick, which tells them apart by view id.
        cancelTxv.setOnClickListener(this);

        // Set view.
        builder.setView(parentView);

        return builder.create();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Can cancel after click back.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (cancelableOnBack) {
                        listener.OnNormalSelectCancel();
                        JumpBrowserDialog.this.dismiss();
                    }
                    // The back key is always consumed, so when cancelableOnBack is false pressing
                    // it does nothing rather than closing the dialog.
                    handled = true;
                }
                return handled;
            }
        });

        // The dialog already exists here because the fragment builds it before asking for a view.
        // Returning the super result leaves the builder's view as the dialog's content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }




    /**
     * Stores the ids and listener and switches to resource-id mode. Call it before showIn, since
     * these values are read only when the dialog is built.
     */
    public void setContent(int titleResId, int detailResId, int confirmResId, int cancelResId, NormalSelectListener listener) {
        useResIds = true;
        this.listener = listener;
        this.titleResId = titleResId;
        this.detailResId = detailResId;
        this.confirmResId = confirmResId;
        this.cancelResId = cancelResId;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The listener runs before dismiss, while the fragment is still added.
            case R.id.normalselect_confim_txv:
                listener.OnNormalSelectConfirm();
                JumpBrowserDialog.this.dismiss();
                break;
            case R.id.normalselect_cancel_txv:
                listener.OnNormalSelectCancel();
                JumpBrowserDialog.this.dismiss();
                break;
        }
    }

    /**
     * Show dialog.
     */
    public void showIn(FragmentActivity activity, String tag) {

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Flushing pending transactions first makes isAdded reflect an add committed just before,
        // so quick repeated calls don't add the fragment twice.
        fragmentManager.executePendingTransactions();

        // Add only once; commit allowing state loss.
        if (!this.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(JumpBrowserDialog.this, tag);
            // Allowing state loss lets this commit run after the activity has saved its state
            // instead of throwing; a dialog added then may not come back after recreation.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public interface NormalSelectListener {
        public void OnNormalSelectConfirm();

        public void OnNormalSelectCancel();
    }

}
