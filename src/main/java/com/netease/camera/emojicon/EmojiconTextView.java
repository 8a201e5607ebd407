/*
 * TextView subclass that intercepts setText and copies the text into a SpannableStringBuilder.
 * EmojiconHandler.addEmojis then puts image spans on the copy before it goes to the superclass.
 * init records the text size as the emoji size and sets the current text again, so text given in
 * the layout also gets images.
 */
package com.netease.camera.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows emojis as images where the app has them (see EmojiconHandler), or with
 * the system font when useSystemDefault is set.
 */
public class EmojiconTextView extends TextView {
    private int mEmojiconSize;
    private int mEmojiconAlignment = DynamicDrawableSpan.ALIGN_BASELINE;
    private boolean mUseSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        init();
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mEmojiconSize = (int) getTextSize();
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text, and system-default mode, pass straight through unchanged.
        if (text != null && text.length() > 0 && !mUseSystemDefault) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mEmojiconAlignment,
                    (int) getTextSize(), mUseSystemDefault);
            // The caller's text is left untouched; the view receives the copy that carries the
            // spans.
            text = builder;
        }
        super.setText(text, type);
    }

    /**
     * true shows every emoji with the system font.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        // This only affects later setText calls. Text already shown keeps its image spans until it
        // is set again.
        mUseSystemDefault = useSystemDefault;
    }
}
