/*
 * Loading indicator made of two centered images stacked in a frame, with the second drawn over the
 * first and spun by one endless linear rotation animator. Attaching and visibility changes both go
 * through updateAnimation. That method starts the animator only when the view is shown and
 * attached, and cancels it otherwise. Detaching always cancels.
 */
package com.netease.camera.global.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.camera.R;

/**
 * 加载中动画：中间一个固定图标，外面一圈不停旋转。显示时转，隐藏时停。
 */
public class LoadingView extends FrameLayout {
    private ImageView mCenterImageView;
    private ImageView mRotateImageView;
    private ObjectAnimator mRotateAnimator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCenterImageView = new ImageView(context);
        mRotateImageView = new ImageView(context);
        // Each image gets its own centered wrap-content params; the rotating one is added second,
        // so it is drawn on top.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mCenterImageView, lp);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mRotateImageView, lp);
        setSrc(R.drawable.icon_loading_view_center, R.drawable.icon_loading_view_circle);
        // One full turn every 1000 ms, repeated forever, at constant speed because of the linear
        // interpolator.
        mRotateAnimator = ObjectAnimator.ofFloat(mRotateImageView, "rotation", 0f, 360f);
        mRotateAnimator.setDuration(1000);
        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * @param centerResId 中间固定的图
     * @param rotateResId 旋转的圈
     */
    public void setSrc(int centerResId, int rotateResId) {
        mCenterImageView.setImageResource(centerResId);
        mRotateImageView.setImageResource(rotateResId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling ends the endless repeat so the animator does not keep running for a view that
        // has left the window.
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // Returns early while the animator has not been created yet.
        if (mRotateAnimator == null) {
            return;
        }
        // isShown is false if this view or any ancestor is hidden, and a parent's visibility
        // change also reaches onVisibilityChanged, so the spin follows the whole hierarchy. After
        // a cancel, the next start begins again from 0 degrees.
        if (isShown() && getWindowToken() != null) {
            // The isStarted check keeps repeated visible callbacks from restarting the turn
            // partway through.
            if (!mRotateAnimator.isStarted()) {
                mRotateAnimator.start();
            }
        } else {
            mRotateAnimator.cancel();
        }
    }
}
