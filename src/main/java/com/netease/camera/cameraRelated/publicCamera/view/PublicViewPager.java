/*
 * ViewPager with two switches: noScroll turns off swiping, and isCanScale decides whether the
 * pager claims touches from its parent on certain pages.
 */
package com.netease.camera.cameraRelated.publicCamera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PublicViewPager extends ViewPager {
    /**
     * When true, both touch methods return false without calling ViewPager, so a swipe cannot
     * change the page.
     */
    private boolean noScroll = false;
    private boolean isCanScale = false;

    public PublicViewPager(Context context) {
        super(context);
    }

    public PublicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scaling allowed, the event passes through unchanged and the parent may still
        // intercept it. Otherwise, pages 1 and 2 keep the gesture away from the parent.
        if (isCanScale) {
            return super.dispatchTouchEvent(ev);
        } else {
            // 在第1、2页时，禁止父控件拦截触摸事件。
            if (this.getCurrentItem() == 1 || this.getCurrentItem() == 2) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }


    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setIsCanScale(boolean isCanScale) {
        this.isCanScale = isCanScale;
    }
}
