/*
 * Puts a button and a red-dot image, inflated from one layout, inside this frame and lets callers
 * toggle the dot and restyle the button. Every constructor runs init, which reads the dot
 * visibility and button text from XML attributes and binds both view fields, so the getters and
 * setters rely on init having run.
 */
package com.netease.camera.messages.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.camera.R;

public class RedPointButtonItem extends FrameLayout {

    private Button mButton;

    private ImageView mRedPointImage;

    public RedPointButtonItem(Context context) {
        super(context);
        init(null);
    }

    public RedPointButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RedPointButtonItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to this frame, which is why
        // findViewById below finds them.
        inflater.inflate(R.layout.item_redpointbutton, this);

        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.redPointButtonItem);
        // index 0: red point visible, index 1: button text
        boolean showRedPoint = array.getBoolean(0, true);
        // A missing text attribute yields null, which the button shows as empty text.
        String buttonText = array.getString(1);
        array.recycle();
        mButton = (Button) findViewById(R.id.redPointButtonItem_button);
        mRedPointImage = (ImageView) findViewById(R.id.redPointButtonItem_imageView);
        // INVISIBLE rather than GONE keeps the dot's space reserved, so toggling it does not shift
        // the layout; setShowRedPoint follows the same rule.
        mRedPointImage.setVisibility(showRedPoint ? VISIBLE : INVISIBLE);
        mButton.setText(buttonText);
    }

    public void setShowRedPoint(boolean showRedPoint) {
        mRedPointImage.setVisibility(showRedPoint ? VISIBLE : INVISIBLE);
    }

    public boolean getRedPointVisibility() {
        return mRedPointImage.getVisibility() == VISIBLE;
    }

    public ImageView getRedpointImage() {
        return mRedPointImage;
    }

    public void setRedPointImage(ImageView redPointImage) {
        this.mRedPointImage = redPointImage;
    }

    public Button getButton() {
        return mButton;
    }

    public void setButton(Button button) {
        this.mButton = button;
    }

    public void setButtonTextColor(int color){
        // The argument is a color resource id resolved here, not an already resolved ARGB value.
        mButton.setTextColor(getResources().getColor(color));
    }
}
