/*
 * Shows and hides a single floating context menu for feed items through one shared instance. A
 * toggle either builds a FeedContextMenu, adds it over the activity's content view and scales it
 * in once it is laid out, or shrinks the current menu away. The manager listens to the menu's
 * attach state and resets its fields when the menu leaves the window. As a RecyclerView scroll
 * listener, it starts hiding the menu and moves it along with the scrolled content.
 */
package com.netease.camera.cameraRelated.publicCamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.netease.camera.global.util.DeviceUtil;

public class FeedContextMenuManager extends RecyclerView.OnScrollListener implements View.OnAttachStateChangeListener {

    private static FeedContextMenuManager instance;

    ViewPropertyAnimator showAnimator;//show动画
    ViewPropertyAnimator dismissAnimator;//隐藏动画
    public boolean isShow = false;
    public boolean isContextMenuShowing;
    private boolean isContextMenuDismissing;
    /**
     * Non-null while a menu exists. It is cleared only in onViewDetachedFromWindow, so a toggle
     * can show a new menu only after the old one has left the window.
     */
    private FeedContextMenu feedContextMenu;

    public static FeedContextMenuManager getInstance() {
        if (instance == null) {
            instance = new FeedContextMenuManager();
        }

        return instance;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Clearing these lets the next toggle build a fresh menu and lets hideContextMenu run
        // again.
        feedContextMenu = null;
        isContextMenuDismissing = false;
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
            dismissAnimator = null;
        }
        isShow = false;
    }

    /**
     * 全能弹窗开关
     */
    public void toggleContextMenuFromView(View openingView, int feedItem, FeedContextMenu.OnFeedContextMenuItemClickListener listener) {
        if (feedContextMenu == null) {
            showContextMenuFromView(openingView, feedItem, listener);
        } else {
            hideContextMenu();
        }
    }

    /**
     * 展示全能弹窗
     */
    private void showContextMenuFromView(final View openingView, int feedItem, FeedContextMenu.OnFeedContextMenuItemClickListener listener) {
        if (!isContextMenuShowing) {
            isContextMenuShowing = true;

            feedContextMenu = new FeedContextMenu(openingView.getContext());
            feedContextMenu.bindToItem(feedItem);
            feedContextMenu.addOnAttachStateChangeListener(this);
            // Registering the manager is what resets its state when the menu detaches. The menu is
            // added to the content view so it floats over the list.
            feedContextMenu.setOnFeedContextMenuItemClickListener(listener);
            ((ViewGroup) openingView.getRootView().findViewById(android.R.id.content)).addView(feedContextMenu);

            feedContextMenu.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself, so it runs only once, after the menu
                            // has been measured and getWidth returns the real width. Returning
                            // false skips this frame, so the menu is never drawn unpositioned at
                            // full size.
                            feedContextMenu.getViewTreeObserver().removeOnPreDrawListener(this);
                            setupContextMenuInitialPosition(openingView);
                            preformShowAnimation();

                            return false;
                        }
                    });
        }
    }

    /**
     * 设置弹窗的初始位置
     */
    private void setupContextMenuInitialPosition(View openingView) {
        // Puts the container's right edge 24dp right of the opening view's left edge, and its top
        // 12dp below that view's top. At 2px per dp, with the view at x=600 and a 400px container:
        // 600 - 400 + 48 = 248, so the right edge lands at 648.
        int[] openingViewLocation = new int[2];
        openingView.getLocationOnScreen(openingViewLocation);

        int leftPadding = DeviceUtil.dip2px(12);
        feedContextMenu.mContainerLayout.setTranslationX(openingViewLocation[0] - feedContextMenu.mContainerLayout.getWidth() + DeviceUtil.dip2px(24));
        feedContextMenu.mContainerLayout.setTranslationY(openingViewLocation[1] + DeviceUtil.dip2px(12));
    }

    /**
     * 执行show动画
     */
    private void preformShowAnimation() {
        // The pivot sits at the top, 12dp in from the right edge, so the menu grows out of that
        // corner. It goes from 10% to full size in 150ms with a slight overshoot.
        feedContextMenu.mContainerLayout.setPivotX(feedContextMenu.mContainerLayout.getWidth() - DeviceUtil.dip2px(12));
        feedContextMenu.mContainerLayout.setPivotY(0);

        feedContextMenu.mContainerLayout.setScaleX(0.1f);
        feedContextMenu.mContainerLayout.setScaleY(0.1f);

        showAnimator = feedContextMenu.mContainerLayout.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(150)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isContextMenuShowing = false;
                        isShow = true;
                    }
                });
    }

    /**
     * 隐藏弹窗
     */
    public void hideContextMenu() {
        // Repeated calls, such as one per scroll event, are ignored until the current dismiss
        // ends, so the animation is not restarted.
        if (!isContextMenuDismissing) {
            isContextMenuDismissing = true;

            performDismissAnimation();
        }
    }

    /**
     * 收起弹窗动画
     */
    private void performDismissAnimation() {
        // Uses the same pivot as the show animation, so the menu shrinks back to where it grew
        // from. The shrink starts after 100ms and lasts 150ms.
        if (feedContextMenu.mContainerLayout != null) {
            feedContextMenu.mContainerLayout.setPivotX(feedContextMenu.mContainerLayout.getWidth() - DeviceUtil.dip2px(12));
            feedContextMenu.mContainerLayout.setPivotY(0);

            dismissAnimator = feedContextMenu.mContainerLayout.animate()
                    .scaleX(0.1f)
                    .scaleY(0.1f)
                    .setDuration(150)
                    .setInterpolator(new AccelerateInterpolator())
                    .setStartDelay(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The menu may already have detached during the delay or the
                            // animation.
                            if (feedContextMenu != null) {
                                feedContextMenu.dismiss();
                                isContextMenuDismissing = false;
                                isShow = false;
                            }
                        }
                    });
        } else if (feedContextMenu != null) {
            feedContextMenu.dismiss();
            isContextMenuDismissing = false;
            isShow = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Shifting by -dy keeps the menu on the scrolled content while it shrinks. Scrolling down
        // by 30px moves it up 30px.
        if (feedContextMenu != null) {
            hideContextMenu();
            feedContextMenu.setTranslationY(feedContextMenu.getTranslationY() - dy);
        }
    }

}
