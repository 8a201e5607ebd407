/*
 * Shows a picture loaded from a URL in a dialog fragment with no title, which closes on the close
 * text or on a touch outside. Callers set the context and the URL through the setters and then
 * call show, which adds the fragment by tag. onCreateDialog and onCreateView read those fields
 * later, so the setters must be called first.
 */
package com.netease.camera.cameraRelated.publicCamera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;

/**
 * Shows the QR code picture of a public camera so that others can scan it; a tap on the close
 * text or outside closes it.
 */
public class PublicShareCamQrCodeDialog extends DialogFragment {

    /**
     * Optional: when it is null, onCreateView gives Glide the hosting activity instead.
     */
    private Activity mContext;
    private String mQrCodeUrl;

    public void setmContext(Activity context) {
        this.mContext = context;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.mQrCodeUrl = qrCodeUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, and the fragment's view is only
        // set on the dialog after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_public_share_qrcode, container, false);
        ImageView qrCodeImageView = (ImageView) view.findViewById(R.id.share_qrcode_imageview);
        TextView closeTextView = (TextView) view.findViewById(R.id.share_qrcode_close_txv);
        // The placeholder picture stays in the view while the image at mQrCodeUrl loads.
        Glide.with(mContext != null ? mContext : getActivity())
                .load(mQrCodeUrl)
                .placeholder(R.drawable.snap_default)
                .into(qrCodeImageView);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    public void show(FragmentActivity context, String tag) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        transaction.add(this, tag);
        // Allowing state loss lets show run even after the activity has saved its state, where a
        // plain commit would throw.
        transaction.commitAllowingStateLoss();
    }
}
