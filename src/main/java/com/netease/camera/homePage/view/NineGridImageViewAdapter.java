/*
 * Base adapter for a nine-image grid: a subclass must say how one item of type T is drawn into an
 * ImageView, and may override how each cell view is built and what a tap on a cell does, which by
 * default is nothing.
 */
package com.netease.camera.homePage.view;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public abstract class NineGridImageViewAdapter<T> {

    /**
     * 封装加载图片的过程
     */
    protected abstract void onDisplayImage(Context context, ImageView simpleDraweeView, T t) ;

    /**
     * 生成ImageView容器的方式，默认使用NineGridImageView定义好的GridImageView，即一个ImageView。如果需要自定义，
     * 例如使用自定义的支持gif的ImageView，可重写此方法。注意：使用自定义的ImageView后，在
     * {@link NineGridImageViewAdapter#onDisplayImage(android.content.Context, ImageView, Object)}
     * 可能也要做出相应地调整。
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView = new GridImageView(context);
        // CENTER_CROP scales the picture to fill the cell and crops whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * 单个图片点击
     * @param position 图片索引
     * @param list 整体图片集合
     */
    protected void onItemImageClick(Context context, int position, List<T> list){
    }
}
