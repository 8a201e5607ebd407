/*
 * Serves as a ConvenientBanner page holder: createView builds one center-cropped ImageView per
 * holder, and UpdateUI loads the entry's picture into it with Glide, so createView must run first.
 */
package com.netease.camera.liveSquare.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.liveSquare.datainfo.LiveSquareBannerData;

/**
 * One page of the square's banner: an ImageView showing the banner's picture.
 */
public class LocalImageHolderView implements Holder<LiveSquareBannerData.ResultEntity> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, LiveSquareBannerData.ResultEntity data) {
        // The same drawable shows while loading and on failure, and dontAnimate drops Glide's fade
        // so reused pages switch at once.
        Glide.with(context).load(data.getPicUrl()).centerCrop().dontAnimate()
                .placeholder(R.drawable.adv).error(R.drawable.adv).into(imageView);
    }
}
