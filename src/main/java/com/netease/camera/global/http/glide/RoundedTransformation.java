/*
 * Glide transformation that rounds all four corners of a bitmap with one radius, converted from dp
 * to pixels; the default is 10 dp. Its cache id includes the radii.
 */
package com.netease.camera.global.http.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.Arrays;

/**
 * 圆角
 **/
public class RoundedTransformation extends BitmapTransformation {
    private float[] mCornerRadii = new float[]{0, 0, 0, 0};
    /**
     * Uses system display metrics rather than the context passed in.
     */
    private DisplayMetrics mDisplayMetrics = Resources.getSystem().getDisplayMetrics();

    public RoundedTransformation(Context context) {
        super(context);
        setcornerRadius(10); // 默认圆角
    }

    /**
     * 设置四角弧度
     */
    public void setcornerRadius(float cornerRadius) {
        // Example: 10 dp at density 3 becomes 30 px for each corner.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, mDisplayMetrics);
        mCornerRadii[0] = cornerRadius;
        mCornerRadii[1] = cornerRadius;
        mCornerRadii[2] = cornerRadius;
        mCornerRadii[3] = cornerRadius;
    }
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap transformBitmap = RoundedDrawable.fromBitmap(toTransform).
                setCornerRadius(mCornerRadii[0], mCornerRadii[1], mCornerRadii[2], mCornerRadii[3]).
                toBitmap();
        // Recycles the input only when a different bitmap came back, so the returned bitmap is
        // never recycled.
        if (!toTransform.equals(transformBitmap)) {
            toTransform.recycle();
        }
        return transformBitmap;
    }

    @Override
    public String getId() {
        // E.g. "r:[30.0, 30.0, 30.0, 30.0]", so different radii get separate cache entries.
        return "r:" + Arrays.toString(mCornerRadii);
    }

}
