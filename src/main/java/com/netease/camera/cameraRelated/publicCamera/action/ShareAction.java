/*
 * Shares a camera snapshot. A reused static instance holds the camera name, image URL, derived
 * cache path and activity, and showShareDialog opens the share picker. On any choice except
 * cancel, the image is loaded with Glide, decorated with the camera name in a background task,
 * written to the cache path and handed to PictureShareConstantUtil. Callers go through
 * GenerateShareAction, then call showShareDialog on the returned object. If the host is not known
 * yet, no dialog opens; a toast asks the user to try later and a refresh is started.
 */
package com.netease.camera.cameraRelated.publicCamera.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.PictureShareConstantUtil;
import com.netease.camera.ThirdPartyShare.PictureShareDialog;
import com.netease.camera.cameraRelated.publicCamera.util.BitmapUtil;
import com.netease.camera.cameraRelated.publicCamera.util.PictureDecorator;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ToastUtil;

import java.io.File;

public class ShareAction {

    /**
     * There is one shared instance. Every GenerateShareAction call overwrites its fields, so a
     * task that is still running reads whatever the latest caller set.
     */
    private static ShareAction mShareAction;

    private String mCamName;
    private String mImgUrl;
    private String mImgPath;
    private FragmentActivity mContext;

    public static  ShareAction GenerateShareAction(FragmentActivity context, String pImgUrl, String pCamName) {
        if (mShareAction == null) {
            mShareAction = new ShareAction();
        }
        mShareAction.setmCamName(pCamName);
        mShareAction.setmContext(context);
        mShareAction.setmImgUrl(pImgUrl);
        // Derived on every call, so the path always follows the URL that was just set.
        mShareAction.setmImgPath(BitmapUtil.createBitmapPath(pImgUrl).toString());
        return mShareAction;
    }

    public void setmImgPath(String mImgPath) {
        this.mImgPath = mImgPath;
    }

    public void setmCamName(String mCamName) {
        this.mCamName = mCamName;
    }

    public void setmImgUrl(String mImgUrl) {
        this.mImgUrl = mImgUrl;
    }

    public void setmContext(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    public void showShareDialog() {
        String host = SquareLinkManager.getInstance().getHost();
        // Nothing is shown until the host arrives, so the user must start sharing again after the
        // refresh.
        if (host == null) {
            ToastUtil.showShortToast(mContext, R.string.getting_data_from_server_try_later);
            SquareLinkManager.getInstance().refreshDataFromServer();
        } else {
            PictureShareConstantUtil.host = host;
            PictureShareDialog pictureShareDialog = new PictureShareDialog();
            pictureShareDialog.show(mContext, "share Dialog");
            pictureShareDialog.setShareListener(new PictureShareDialog.OnShareDialogListener() {
                @Override
                public void onShareClicked(final PictureShareDialog.CLICK_TYPE type) {
                    if (type != PictureShareDialog.CLICK_TYPE.CANCEL) {
                        // With no image URL the choice is ignored and no loading dialog appears.
                        if (mImgUrl != null) {
                            ((BaseActivity) mContext).showLoadingDialog();
                            // Glide calls onResourceReady on the main thread, so the decoration
                            // and the file write are moved off it into the AsyncTask.
                            Glide.with(mContext).load(mImgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    new decoratePictureTask(type, resource).execute();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes no params and returns null. Any exception is stored in error instead of being thrown,
     * so onPostExecute can report it on the main thread.
     */
    private class decoratePictureTask extends AsyncTask<String, Integer, Long> {
        private Bitmap oldBitmap, newBitmap;
        private Exception error;
        private PictureShareDialog.CLICK_TYPE type;

        public decoratePictureTask(PictureShareDialog.CLICK_TYPE pType, Bitmap pBitmap) {
            type = pType;
            oldBitmap = pBitmap;
        }

        @Override
        protected Long doInBackground(String... params) {
            try {
                newBitmap = createDecor(oldBitmap);
                BitmapUtil.cacheBitmap(new File(mImgPath), newBitmap);
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            ((BaseActivity) mContext).dismissLoadingDialog();
            // Any exception from decorating or caching ends here with a toast, after the loading
            // dialog has already been dismissed.
            if (error != null) {
                ToastUtil.showShortToast(mContext, R.string.share_error_failed);
                return;
            }
            // Results are handed over through static fields.
            PictureShareConstantUtil.bitmapUrl = mImgPath;
            PictureShareConstantUtil.mShareBitmap = newBitmap;
            PictureShareConstantUtil psc = new PictureShareConstantUtil();
            psc.ShareConstant(type, mContext);
        }
    }

    /**
     * Reads mCamName when the task runs, not when the dialog was shown.
     */
    private Bitmap createDecor(Bitmap oldBitmap) {
        PictureDecorator decorator = new PictureDecorator(oldBitmap, mCamName);
        return decorator.translate();
    }
}
