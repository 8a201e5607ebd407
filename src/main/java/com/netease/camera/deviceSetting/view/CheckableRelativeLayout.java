/*
 * Lets a whole row act as one checkable item. setChecked, also reached through toggle, stores the
 * flag, refreshes drawable state so onCreateDrawableState adds state_checked, copies the flag to
 * each direct Checkable child and then tells the listener.
 */
package com.netease.camera.deviceSetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * @描述：实现整个包括textview和checkbox的可点击
 */

public class CheckableRelativeLayout extends RelativeLayout implements Checkable{

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean mChecked = false;

    private onCheckStateChangeListener mListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     */
    @Override
    public void setChecked(boolean checked) {
        // Repeating the current state does nothing, so the listener hears only real changes and
        // children are not set again.
        if(mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            //set children's state
            final int count = getChildCount();
            // Only direct children are updated; Checkable views nested deeper keep their own
            // state.
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }

            if(mListener != null){
                mListener.onCheckChaged(mChecked);
            }
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the returned array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * @return The current checked state of the view
     */
    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void setCheckChangedListener(onCheckStateChangeListener listener){
        mListener = listener;
    }

    /**
     * Single callback given the new checked state after the children are updated.
     */
    public interface onCheckStateChangeListener{
        void onCheckChaged(boolean isChecked);
    }
}
