/*
 * Builds size-specific thumbnail URLs and loads them into ImageViews with Glide, applying a
 * circle, rounded or center-crop transformation chosen by a shape constant. A single instance,
 * built on the application context, buckets the screen density once. Each load waits for the
 * view's first pre-draw, so the view's measured dp size times that density gives the thumbnail
 * size in the URL. The transformation, last URL and placeholder live in instance fields that every
 * call overwrites. A static list of views lets clearGlide cancel their loads.
 */
package com.netease.camera.global.http.glide;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.netease.camera.R;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GlideManager {
    /**
     * Values passed as shap; any other value leaves the previous transformation in place.
     */
    public static int SHAP_NULL = 0;
    public static int SHAP_CIRCLE = 1;
    public static int SHAP_ROUNDED = 2;
    private static GlideManager instance;
    /**
     * Views loaded through glideImage, kept so clearGlide can cancel them; the contains check
     * avoids duplicates.
     */
    private static List<View> mViewList = new ArrayList<>();
    private Glide mGlide;
    public BitmapTransformation mBitmapTransformation;
    private Context mContext;
    private RequestQueue mRequestQueue;
    private float mDensity;
    private String densityUrl;
    private int placeHolder;

    /**
     * Receives the application context from getInstance, so the density bucket is computed once
     * for the process.
     */
    private GlideManager(Context context) {
        mContext = context;
        if (mRequestQueue == null) {
            mRequestQueue = RequestQueueManager.getInstance(context).getRequestQueue();
            setDensity();
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance; the application context keeps
     * the singleton from holding an Activity.
     */
    public synchronized static GlideManager getInstance(Context context) {
        if (instance == null) {
            instance = new GlideManager(context.getApplicationContext());
        }
        return instance;
    }

    public Glide getGlide() {
        return mGlide;
    }


    public void glideImage(String url, ImageView imageView, int shap) {
        if (!mViewList.contains(imageView)) {
            mViewList.add(imageView);
        }
        // The transformation is a shared field; each request keeps its own value and restores it
        // in onPreDraw before loading.
        setBitmapTransformation(shap);
        setDensityUrl(url, imageView, -1);
    }

    /**
     * Video-frame variant: offset goes into the URL as a frame position, and the view is not added
     * to mViewList, so clearGlide leaves it alone.
     */
    public void glideRecordImage(String url, ImageView imageView, int offset, int shap) {
        setBitmapTransformation(shap);
        setDensityUrl(url, imageView, offset);
    }

    private void setBitmapTransformation(int shap) {

        if (shap == SHAP_CIRCLE) {
            mBitmapTransformation = new CircleTransformation(mContext);
        } else if (shap == SHAP_ROUNDED) {
            mBitmapTransformation = new RoundedTransformation(mContext);
        } else if (shap == SHAP_NULL) {
            mBitmapTransformation = new CenterCrop(mContext);
        }
    }

    /**
     * Rounds the real density into three buckets, e.g. 1.33 becomes 1.5, 2.0 stays 2 and 2.625
     * becomes 3.
     */
    private void setDensity() {
        mDensity = DeviceUtil.getDensity(mContext);
        if (mDensity < 1.75) {
            mDensity = (float) 1.5;
        } else if (mDensity < 2.5) {
            mDensity = 2;
        } else {
            mDensity = 3;
        }
    }

    private void setDensityUrl(final String url, final ImageView imageView, final int offset) {
        final BitmapTransformation transformation = mBitmapTransformation;

        // Deferred to the pre-draw pass because measured width and height are still 0 before
        // layout.
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so each call loads once; returning true lets
                // the frame draw.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                mBitmapTransformation = transformation;

                // Measured pixels converted to dp, then scaled by the density bucket when building
                // the URL.
                int width = DeviceUtil.px2dip(imageView.getMeasuredWidth());
                int height = DeviceUtil.px2dip(imageView.getMeasuredHeight());
                System.out.println("width" + width + "height" + height);
                if (offset == -1) {
                    try {
                        // Example: url "a%7Cb", 120x90 dp, bucket 2 gives
                        // "a%7CimageView&thumbnail=240x180", since URLEncoder turns "|" into "%7C"
                        // and everything after the first "%7C" is dropped.
                        if (!url.contains(".jpg")) {
                            densityUrl = url.split("%7C")[0] + URLEncoder.encode("|imageView",
                                    "utf-8") + "&thumbnail=" + (int) (width * mDensity) + "x" +
                                    (int) (height * mDensity);
                        } else {
                            // .jpg URLs are loaded unchanged, with no thumbnail size.
                            densityUrl = url;
                        }

                        setPlaceHolder(densityUrl, width, height, imageView);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Example: 180x100 dp, bucket 3, offset 5 appends
                    // "&vframe&resize=540x300&offset=5" to the URL.
                    densityUrl = url + "&vframe&resize=" + (int) (width * mDensity) + "x" + (int) (height * mDensity) + "&offset=" + offset;
                    setPlaceHolder(densityUrl, width, height, imageView);
                }
                return true;
            }
        });
    }

    /**
     * Same sizing as the pre-draw path but with sizes passed in pixels, and the result returned
     * and also stored in densityUrl; the .jpg branch appends "&imageView" unencoded after the
     * split.
     */
    public String getDensityUrl(String url, float px2dpWidth, float px2dpHeight) {
        try {
            if (!url.contains(".jpg")) {
                densityUrl = url.split("%7C")[0] + URLEncoder.encode("|imageView", "utf-8") +
                        "&thumbnail=" + (int) (DeviceUtil.px2dip(px2dpWidth) * mDensity) + "x" + (int) (DeviceUtil.px2dip(px2dpHeight) * mDensity);
            } else {
                densityUrl = url.split("%7C")[0] + "&imageView&thumbnail=" + (int) (DeviceUtil.px2dip(px2dpWidth) * mDensity) + "x" + (int) (DeviceUtil.px2dip(px2dpHeight) * mDensity);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return densityUrl;
    }

    /**
     * Differs from getDensityUrl only in the .jpg branch, which starts the query with
     * "?imageView".
     */
    public String getDensityCommentUrl(String url, float px2dpWidth, float px2dpHeight) {
        try {
            if (!url.contains(".jpg")) {
                densityUrl = url.split("%7C")[0] + URLEncoder.encode("|imageView", "utf-8") + "&thumbnail=" + (int) (DeviceUtil.px2dip(px2dpWidth) * mDensity) + "x" + (int) (DeviceUtil.px2dip(px2dpHeight) * mDensity);
            } else {
                densityUrl = url.split("%7C")[0] + "?imageView&thumbnail=" +
                        (int)(DeviceUtil.px2dip(px2dpWidth)*mDensity) + "x" + (int) (DeviceUtil.px2dip(px2dpHeight)*mDensity);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return densityUrl;
    }

    private void setPlaceHolder(String url, int width, int height, ImageView
            imageView) {
        // placeHolder starts at 0 and is only assigned here, so once set it stays for every later
        // load.
        if ((height == 189 && width == 336) || (height == 202.5 && width == 360)) {
            placeHolder = R.drawable.snap_default;
        }
        // Uses the shared transformation field, which onPreDraw restored just before this call.
        Glide.with(mContext).load(url).placeholder(placeHolder).crossFade()
                .centerCrop().transform(mBitmapTransformation).into(imageView);


    }

    /**
     * Cancels pending loads on every tracked view, then empties the list so the views can be
     * collected.
     */
    public void clearGlide() {
        for (View imageView : mViewList) {
            Glide.clear(imageView);
        }
        mViewList.clear();
    }

}
