/*
 * Supplies a ViewPager with one zoomable page per image URL, used by CommentPicturePageFragment as
 * a full-screen browser. Each page inflates a layout holding a PhotoView and a ProgressBar, then
 * starts a Glide load into the PhotoView. The bar is hidden once the load either succeeds or
 * fails. A tap anywhere on the page, on the photo or beside it, dismisses the owning fragment.
 */
package com.netease.camera.cameraRelated.publicCamera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.fragment.CommentPicturePageFragment;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureViewAdapter extends PagerAdapter {
    private Context mContext;
    private CommentPicturePageFragment mCommentPicturePageFragment;
    /**
     * Held by reference; getCount and instantiateItem read it directly, so the pager must be
     * notified if the caller changes the list.
     */
    private List<String> imageUrls;

    public PictureViewAdapter(Context context, List<String> imgUrlArr,CommentPicturePageFragment commentPicturePageFragment) {
        mContext = context;
        imageUrls = imgUrlArr;
        mCommentPicturePageFragment = commentPicturePageFragment;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own root view, because instantiateItem returns the same view it
        // adds to the container.
        return (view == o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final String imageUrl = imageUrls.get(position);
        Log.d("imgUrl",imageUrl);

        // Inflated without a parent, so the root's layout_ attributes are not applied from a
        // container; the view is attached to the pager only at the end of this method.
        ViewGroup bigView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.comment_picture_browse, null);
        final PhotoView mPhotoView = (PhotoView) bigView.findViewById(R.id.comment_picture_photoview);
        final ProgressBar mProgressBar = (ProgressBar) bigView.findViewById(R.id.comment_picture_pb);

        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mCommentPicturePageFragment.dismiss();
            }
        });
        // PhotoView 1.2.4 reports taps outside the photo to the view-tap listener.
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                mCommentPicturePageFragment.dismiss();
            }
        });
        Glide.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.bg_live_camera_default)
                .error(R.drawable.bg_live_camera_default)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // On failure the default drawable is shown and the spinner hidden; returning
                    // false still lets Glide apply its own error drawable to the target.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mPhotoView.setImageResource(R.drawable.bg_live_camera_default);
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    // Returning false lets Glide also deliver the drawable to the PhotoView
                    // target, so setting it here repeats that step. The spinner stays visible
                    // until one of these two callbacks runs.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mPhotoView.setImageDrawable(resource);
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(mPhotoView);
        container.addView(bigView);
        return bigView;
    }
}
