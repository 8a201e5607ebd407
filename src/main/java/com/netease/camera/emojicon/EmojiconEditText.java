/*
 * EditText subclass that reruns EmojiconHandler.addEmojis over its own editable text after each
 * text change. It sizes emoji images to the text size captured at construction. Alignment stays at
 * baseline and system-default mode stays off, since this class has no setter for either.
 */
package com.netease.camera.emojicon;

import android.content.Context;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows typed or inserted emojis as images where the app has them (see
 * EmojiconHandler).
 */
public class EmojiconEditText extends EditText {
    private int mEmojiconSize;
    private int mEmojiconAlignment = DynamicDrawableSpan.ALIGN_BASELINE;
    private boolean mUseSystemDefault = false;

    public EmojiconEditText(Context context) {
        super(context);
        mEmojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEmojiconSize = (int) getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can run during the superclass constructor, before this class's constructor
        // has stored the size. In that case the size is still 0, so the text size is read again
        // here.
        if (mEmojiconSize == 0) {
            mEmojiconSize = (int) getTextSize();
        }
        // The spans are applied in place on the view's own Editable, so no setText call, and no
        // further text change from one, is triggered.
        if (getText() != null) {
            EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, mEmojiconAlignment,
                    (int) getTextSize(), mUseSystemDefault);
        }
    }
}
