/*
 * Bottom action-sheet dialog that lets the user pick a share target and reports the pick only when
 * the dialog goes away. Each option's click handler records a CLICK_TYPE in clickType and
 * dismisses the dialog, and onDismiss then passes clickType to the registered
 * OnShareDialogListener. Every way of closing (an option, the dismiss view, an outside touch or
 * back) therefore ends in that one callback, which reports CANCEL when no option was picked on a
 * fresh instance. While the view is built, isNeedVarify together with SquareLinkManager's share
 * flag decides whether most options are enabled.
 */
package com.netease.camera.ThirdPartyShare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.netease.camera.global.manager.SquareLinkManager;

public class ShareDialog extends DialogFragment {

    /**
     * One value per on-screen option plus CANCEL; ShareConstantUtil switches on these same values
     * to act on the pick.
     */
    public  enum CLICK_TYPE{
        YIXIN_FRIEND,
        YIXIN_MOMENT,
        SINA_WEIBO,
        WEIXIN_FRIEND,
        WEIXIN_MOMENT,
        QQ_FRIEND,
        QQ_ZONE,
        LINK,
        QRCODE,
        CANCEL
    }

    private View mYixinFriendView;
    private View mYixinMomentView;
    private View mSinaWeiboView;
    private View mWeixinFriendView;
    private View mWeixinMomentView;
    private View mQQFriendView;
    private View mQQZone;
    private View mLinkView;
    private View mQrcodeView;
    private ImageView mYixinFriendImageView;
    private ImageView mYixinMomentImageView;
    private ImageView mSinaWeiboImageView;
    private ImageView mWeixinFriendImageView;
    private ImageView mWeixinMomentImageView;
    private ImageView mQQFriendImageView;
    private ImageView mLinkImageView;
    private ImageView mQrcodeImageView;

    /**
     * Starts as CANCEL so that closing without a pick reports CANCEL; it is never reset, so
     * reusing an instance carries the last pick into the next dismissal.
     */
    private CLICK_TYPE clickType = CLICK_TYPE.CANCEL;
    private OnShareDialogListener mListener;
    /**
     * Computed in onCreateView; false disables most share options.
     */
    Boolean mShouldShow = true;
    /**
     * While false, every option is enabled whatever the share flag says.
     */
    Boolean isNeedVarify = false;

    /**
     * Read only in onCreateView, so it must be called before the view is built to have any effect.
     */
    public void setIsNeedVarify(Boolean isNeedVarify){
        this.isNeedVarify = isNeedVarify;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is pinned to the bottom and dismissed on an outside touch; the title feature
        // is requested here because a window accepts feature requests only before its content is
        // set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content view is attached by now; the default window background is replaced with a
        // transparent one so only the inflated layout draws, and the width is widened to fill the
        // screen.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        // True when the share flag equals "0" or no check is needed; for example, with
        // isNeedVarify true and the flag "1" the result is false and the options below are
        // disabled.
        mShouldShow = SquareLinkManager.getInstance().getIsCanShare().equals("0")||!isNeedVarify;
        mYixinFriendView = view.findViewById(R.id.share_yixin_friend);
        mYixinMomentView = view.findViewById(R.id.share_yixin_moments);
        mSinaWeiboView = view.findViewById(R.id.share_sina_weibo);
        mWeixinFriendView = view.findViewById(R.id.share_weixin_friend);
        mWeixinMomentView = view.findViewById(R.id.share_weixin_moments);
        mQQFriendView = view.findViewById(R.id.share_QQ_friend);
        mQQZone = view.findViewById(R.id.share_QQ_zone);
        mLinkView = view.findViewById(R.id.share_link);
        mQrcodeView = view.findViewById(R.id.share_qrcode);
        mYixinFriendImageView = (ImageView) view.findViewById(R.id.share_yixin_friend_img);
        mYixinMomentImageView = (ImageView) view.findViewById(R.id.share_yixin_moments_img);
        mSinaWeiboImageView = (ImageView) view.findViewById(R.id.share_sina_weibo_img);
        mWeixinFriendImageView = (ImageView) view.findViewById(R.id.share_weixin_friend_img);
        mWeixinMomentImageView = (ImageView) view.findViewById(R.id.share_weixin_moments_img);
        mQQFriendImageView = (ImageView) view.findViewById(R.id.share_QQ_friend_img);
        mLinkImageView = (ImageView) view.findViewById(R.id.share_link_img);
        mQrcodeImageView = (ImageView) view.findViewById(R.id.share_qrcode_img);
        // Disabled views ignore clicks, so these options cannot be picked; the two Yixin views and
        // the QQ zone view are left enabled, and each icon gets the same enabled state as its
        // container.
        mSinaWeiboView.setEnabled(mShouldShow);
        mWeixinFriendView.setEnabled(mShouldShow);
        mWeixinMomentView.setEnabled(mShouldShow);
        mQQFriendView.setEnabled(mShouldShow);
        mLinkView.setEnabled(mShouldShow);
        mQrcodeView.setEnabled(mShouldShow);
        mSinaWeiboImageView.setEnabled(mShouldShow);
        mWeixinFriendImageView.setEnabled(mShouldShow);
        mWeixinMomentImageView.setEnabled(mShouldShow);
        mQQFriendImageView.setEnabled(mShouldShow);
        mLinkImageView.setEnabled(mShouldShow);
        mQrcodeImageView.setEnabled(mShouldShow);
        // This close button sets no clickType, so the listener gets CANCEL, or the earlier pick on
        // a reused instance.
        view.findViewById(R.id.share_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });

        // Must run after the findViewById calls above, since every handler it attaches
        // dereferences those fields.
        addListener();
        return view;
    }

    private void addListener() {
        // Each handler sets clickType before calling dismiss, because dismissal leads to
        // onDismiss, which reads it.
        mYixinFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clickType = CLICK_TYPE.YIXIN_FRIEND;
                    ShareDialog.this.dismiss();
            }
        });
        mYixinMomentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clickType = CLICK_TYPE.YIXIN_MOMENT;

                    ShareDialog.this.dismiss();
            }
        });
        mSinaWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.SINA_WEIBO;
                ShareDialog.this.dismiss();
            }
        });
        mWeixinFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clickType = CLICK_TYPE.WEIXIN_FRIEND;
                    ShareDialog.this.dismiss();
            }
        });
        mWeixinMomentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clickType = CLICK_TYPE.WEIXIN_MOMENT;
                    ShareDialog.this.dismiss();
            }
        });
        mQQFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clickType = CLICK_TYPE.QQ_FRIEND;
                    ShareDialog.this.dismiss();
            }
        });
        mQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.QQ_ZONE;
                ShareDialog.this.dismiss();
            }
        });
        mLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.LINK;
                ShareDialog.this.dismiss();
            }
        });
        mQrcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = CLICK_TYPE.QRCODE;
                ShareDialog.this.dismiss();
            }
        });
    }
    /**
     * Without a listener, onDismiss reports nothing and the pick is lost.
     */
    public void setShareListener(OnShareDialogListener listener) {
        mListener = listener;
    }

    /**
     * Committing while allowing state loss avoids an exception when called after the activity
     * saved its state, at the cost that this add may not survive a state restore.
     */
    public void show(FragmentActivity activity, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onShareClicked(clickType);
        }
    }

    /**
     * Called once per dismissal with the chosen type; ShareConstantUtil.ShareConstant accepts the
     * same type.
     */
    public interface OnShareDialogListener {
        void onShareClicked(CLICK_TYPE type);
    }
}
