/*
 * Detects the soft keyboard by watching the height this layout is offered during measurement. It
 * remembers the largest height it has seen. When the current height drops to 80% of that maximum
 * or less, it treats the keyboard as shown; when the height rises back above 80%, it treats it as
 * hidden. Registered listeners are told only on a change between those two states, not on every
 * measure pass.
 */
package com.netease.camera.loginRegister.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SoftKeyboardRelativeLayout extends RelativeLayout{

    /**
     * 键盘弹出高度比例值
     * */
    private final static float DETECT_ON_SIZE_PERCENT = 0.8f;

    public interface OnSoftKeyboardListener{
        void onShown();
        void onHidden();
    }
    /**
     * Starts false, so the first shrink past the threshold fires onShown.
     */
    private boolean mIsKeyboardShown = false;
    /**
     * Grows whenever a taller height is seen and never shrinks. The full-height layout therefore
     * sets the baseline that later heights are compared with.
     */
    private float mLayoutMaxH = 0;
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice.
     */
    private ArrayList<OnSoftKeyboardListener> mKeyboardListeners;

    public SoftKeyboardRelativeLayout(Context context){
        super(context);
        mKeyboardListeners = new ArrayList<>();
    }

    public SoftKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKeyboardListeners = new ArrayList<>();
    }

    public SoftKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mKeyboardListeners = new ArrayList<>();
    }

    public void addKeyboardStateChangedListener(OnSoftKeyboardListener keyboardListener){
        mKeyboardListeners.add(keyboardListener);
    }

    public void removeKeyboardStateChangedListener(OnSoftKeyboardListener keyboardListener){
        mKeyboardListeners.remove(keyboardListener);
    }

    private void notifyKeyboardHidden(){
        for (OnSoftKeyboardListener keyboardListener : mKeyboardListeners){
            keyboardListener.onHidden();
        }
    }

    private void notifyKeyboardShown(){
        for (OnSoftKeyboardListener keyboardListener : mKeyboardListeners){
            keyboardListener.onShown();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: the layout is first measured at 1920 px, so the maximum becomes 1920. The
        // keyboard then cuts it to 1000 px: 1000/1920 ≈ 0.52, which is ≤ 0.8, so onShown fires.
        // When the height returns to 1920, the ratio is 1.0 and onHidden fires.
        if (currentHeight > mLayoutMaxH) {
            mLayoutMaxH = currentHeight;
        }
        // Skips the check until some nonzero height has been seen, which avoids dividing by zero.
        // Because mLayoutMaxH is a float, the division is done in floating point.
        if (mLayoutMaxH != 0) {
                float scale = currentHeight / mLayoutMaxH;
                if (!mIsKeyboardShown && scale <= DETECT_ON_SIZE_PERCENT){
                    mIsKeyboardShown = true;
                    notifyKeyboardShown();
                }else if (mIsKeyboardShown && scale > DETECT_ON_SIZE_PERCENT) {
                    mIsKeyboardShown = false;
                    notifyKeyboardHidden();
                }
        }
        // Detection runs before the normal measure, so listeners are notified during the measure
        // pass itself.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
