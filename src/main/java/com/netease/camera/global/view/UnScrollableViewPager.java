/*
 * A ViewPager whose swiping is off until setScanScroll(true) is called. While the flag is false,
 * both touch hooks return false without calling ViewPager's handling. It then neither intercepts
 * touches meant for its children nor consumes its own.
 */
package com.netease.camera.global.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnScrollableViewPager extends ViewPager{

    private boolean isCanScroll = false;

    public UnScrollableViewPager(Context context)
    {
        super(context);
    }

    public UnScrollableViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll)
    {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (isCanScroll)
        {
            return super.onTouchEvent(ev);
        }else
        {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (isCanScroll)
        {
            return super.onInterceptTouchEvent(ev);
        } else
        {
            return false;
        }
    }

}
