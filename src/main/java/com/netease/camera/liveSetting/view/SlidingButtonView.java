/*
 * Horizontal scroll row that reveals a delete child when dragged sideways and snaps fully open or
 * shut when the finger lifts. onMeasure looks up the R.id.tv_delete child once. onLayout then
 * records that child's width as the scroll distance, and onScrollChanged shifts the child so it
 * moves with the scroll. onTouchEvent reports down and move to the listener and snaps on up or
 * cancel; isOpen holds the snapped state used by openMenu and closeMenu. A listener must be set
 * before the first touch or openMenu call, because its methods are called directly.
 */
package com.netease.camera.liveSetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.netease.camera.R;

/**
 * Automatic Sliding Button View
 */

public class SlidingButtonView extends HorizontalScrollView {

    /**
     * Gets onDownOrMove while the row is touched and onMenuIsOpen whenever the row snaps open, but
     * gets no call on close.
     */
    private IonSlidingButtonListener mIonSlidingButtonListener;
    private Boolean isOpen = false;//flag of Menu Status: open or close
    private Boolean once = false;//flag: Delete View already looked up
    /**
     * Full open scroll offset in px, taken from the delete child's width at the last layout
     * change; it is 0 until the first layout.
     */
    private int mScrollWidth;//the width of Delete View
    private TextView mTextView_Delete;


    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);
        void onDownOrMove(SlidingButtonView slidingButtonView);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener iIonSlidingButtonListener) {
        mIonSlidingButtonListener = iIonSlidingButtonListener;
    }

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOverScrollMode(OVER_SCROLL_NEVER); //Set the overscroll mode, the default is OVER_SCROLL_IF_CONTENT_SCROLLS
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Look up the Delete View once
        if (!once) {
            mTextView_Delete = ((TextView) findViewById(R.id.tv_delete));
            once = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onLayout runs after onMeasure, so the delete child has already been found here; the
        // scroll is reset and the width re-read only when size or position changed.
        if (changed) {
            this.scrollTo(0, 0); //set the scroller's location
            mScrollWidth = mTextView_Delete.getWidth();
            Log.i("asd", "mScrollWidth:" + mScrollWidth);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mIonSlidingButtonListener.onDownOrMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changeScrollx();
                // Returning true without calling super consumes the release, so the scroll view's
                // own fling does not run and only the snap in changeScrollx moves the row.
                return true;
        }
        return super.onTouchEvent(ev);
    }


    /*
     * Invoked right after scrolling
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Offsets the delete child by scroll minus width: with a width of 200, scroll 0 gives
        // -200, scroll 100 gives -100, and scroll 200 gives 0.
        mTextView_Delete.setTranslationX(l - mScrollWidth);
    }

    /**
     * Change the Scrolling Status
     */
    public void changeScrollx() {
        // Snaps to the nearer end: with a width of 200, a scrollX of 100 or more opens the row
        // fully and 99 or less closes it.
        if (getScrollX() >= (mScrollWidth / 2)) {
            this.smoothScrollTo(mScrollWidth, 0);
            isOpen = true;
            mIonSlidingButtonListener.onMenuIsOpen(this);
        } else {
            this.smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    /**
     * Open Menu
     */
    public void openMenu() {
        // The guard stops a second call from scrolling again or notifying the listener twice;
        // closeMenu uses the same guard for the closed state.
        if (isOpen) {
            return;
        }
        this.smoothScrollTo(mScrollWidth, 0);
        isOpen = true;
        mIonSlidingButtonListener.onMenuIsOpen(this);
    }

    /**
     * Close Menu
     */
    public void closeMenu() {
        if (!isOpen) {
            return;
        }
        this.smoothScrollTo(0, 0);
        isOpen = false;
    }

}
