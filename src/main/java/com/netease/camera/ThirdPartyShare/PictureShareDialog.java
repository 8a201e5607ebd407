/*
 * Shows a bottom-anchored sheet of share targets. Tapping a target stores it in clickType and
 * dismisses the dialog. onDismiss then passes clickType to the listener registered through
 * setShareListener, if there is one. Closing by the dismiss button or by touching outside leaves
 * clickType as it was, so CANCEL is reported unless a target was tapped earlier on this same
 * instance.
 */
package com.netease.camera.ThirdPartyShare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;

import com.netease.camera.R;

public class PictureShareDialog
        extends DialogFragment {

    private View mYixinFriendView;
    private View mYixinMomentView;
    private View mSinaWeiboView;
    private View mWeixinFriendView;
    private View mWeixinMomentView;
    private View mQQFriendView;
    private View mQQZone;

    private ImageView mYixinFriendImageView;
    private ImageView mYixinMomentImageView;
    private ImageView mSinaWeiboImageView;
    private ImageView mWeixinFriendImageView;
    private ImageView mWeixinMomentImageView;
    private ImageView mQQFriendImageView;

    private ImageView

            mQrcodeImageView,
            mLinkImageView;

    /**
     * Starts as CANCEL and is never reset, so it holds the last target tapped on this instance.
     */
    private CLICK_TYPE clickType = CLICK_TYPE.CANCEL;

    Boolean mShouldShow = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Gravity BOTTOM pins the window to the bottom of the screen. requestFeature has to run before
     * the dialog's content is set, which DialogFragment does only after this method returns.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        return dialog;
    }

    /**
     * A color of 0 is fully transparent, so the default dialog background disappears. MATCH_PARENT
     * width makes the sheet span the full screen width.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable
            ViewGroup container,
            @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        View view = inflater.inflate(R.layout.dialog_picture_share, container, false);

        // The layout must contain every container id looked up here, because addListener calls
        // setOnClickListener on each of these fields without a null check.
        mYixinFriendView = view.findViewById(R.id.share_yixin_friend);
        mYixinMomentView = view.findViewById(R.id.share_yixin_moments);
        mSinaWeiboView = view.findViewById(R.id.share_sina_weibo);
        mWeixinFriendView = view.findViewById(R.id.share_weixin_friend);
        mWeixinMomentView = view.findViewById(R.id.share_weixin_moments);
        mQQFriendView = view.findViewById(R.id.share_QQ_friend);
        mQQZone = view.findViewById(R.id.share_QQ_zone);

        mYixinFriendImageView = (ImageView) view.findViewById(R.id.share_yixin_friend_img);
        mYixinMomentImageView = (ImageView) view.findViewById(R.id.share_yixin_moments_img);
        mSinaWeiboImageView = (ImageView) view.findViewById(R.id.share_sina_weibo_img);
        mWeixinFriendImageView = (ImageView) view.findViewById(R.id.share_weixin_friend_img);
        mWeixinMomentImageView = (ImageView) view.findViewById(R.id.share_weixin_moments_img);
        mQQFriendImageView = (ImageView) view.findViewById(R.id.share_QQ_friend_img);

        // The close button dismisses without touching clickType.
        view.findViewById(R.id.share_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must run after the lookups above, since it dereferences the container fields they fill.
        addListener();
        return view;
    }

    private OnShareDialogListener mListener;

    /**
     * Only one listener is held: a later call replaces the earlier one, and passing null stops
     * reporting.
     */
    public void setShareListener(OnShareDialogListener listener) {
        mListener = listener;
    }

    /**
     * Adds the fragment through its own transaction instead of DialogFragment.show.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, but then the added dialog is not kept if that state is later restored.
     */
    public void show(FragmentActivity activity, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onShareClicked(clickType);
        }
    }

    /**
     * Each target sets clickType before calling dismiss(), so the value is already in place when
     * onDismiss reports it.
     */
    private void addListener() {

        mYixinFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.YIXIN_FRIEND;
                dismiss();
            }
        });

        mYixinMomentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.YIXIN_MOMENT;
                dismiss();
            }
        });

        mSinaWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.SINA_WEIBO;
                dismiss();
            }
        });
        mWeixinFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.WEIXIN_FRIEND;
                dismiss();
            }
        });

        mWeixinMomentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.WEIXIN_MOMENT;
                dismiss();
            }
        });

        mQQFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.QQ_FRIEND;
                dismiss();
            }
        });

        mQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.QQ_ZONE;
                dismiss();
            }
        });
    }

    /**
     * Receives the chosen target, or CANCEL, after the dialog has closed.
     */
    public interface OnShareDialogListener {
        void onShareClicked(CLICK_TYPE type);
    }

    /**
     * PictureShareConstantUtil.ShareConstant acts on every value except QQ_ZONE and CANCEL.
     */
    public enum CLICK_TYPE {
        YIXIN_FRIEND, YIXIN_MOMENT, SINA_WEIBO, WEIXIN_FRIEND, WEIXIN_MOMENT, QQ_FRIEND, QQ_ZONE, CANCEL
    }
}
