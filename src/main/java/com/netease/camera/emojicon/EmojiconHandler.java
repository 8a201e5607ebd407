package com.netease.camera.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

/**
 * Puts emoji images over the emoji characters of a text. An emoji gets an image when the app
 * holds a drawable named emoji_&lt;hex code point&gt; (e.g. emoji_1f604); without one the system
 * glyph stays.
 */
public final class EmojiconHandler {

    private static final SparseIntArray sResourceIds = new SparseIntArray();

    private EmojiconHandler() {
    }

    private static int getEmojiResource(Context context, int codePoint) {
        int index = sResourceIds.indexOfKey(codePoint);
        if (index >= 0) {
            return sResourceIds.valueAt(index);
        }
        int resId = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable",
                context.getPackageName());
        sResourceIds.put(codePoint, resId);
        return resId;
    }

    /**
     * @param emojiSize       image height in pixels
     * @param alignment       DynamicDrawableSpan alignment
     * @param textSize        line height the image is centred in
     * @param useSystemDefault true leaves every emoji to the system font
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize,
                                 boolean useSystemDefault) {
        if (useSystemDefault || text == null) {
            return;
        }
        EmojiconSpan[] oldSpans = text.getSpans(0, text.length(), EmojiconSpan.class);
        for (EmojiconSpan span : oldSpans) {
            text.removeSpan(span);
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int skip = Character.charCount(codePoint);
            if (codePoint > 0xff) {
                int resId = getEmojiResource(context, codePoint);
                if (resId != 0) {
                    text.setSpan(new EmojiconSpan(context, resId, emojiSize, alignment, textSize), i, i + skip,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += skip;
        }
    }
}
