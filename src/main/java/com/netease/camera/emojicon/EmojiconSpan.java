/*
 * Draws a drawable resource in place of text, scaled to a fixed emoji height with its width kept
 * in proportion to the image. When the span uses baseline alignment, the image is centred in the
 * line. getDrawable loads and sizes the image once and keeps it in a field, and draw fetches it
 * through a weak-reference cache that falls back to getDrawable.
 */
package com.netease.camera.emojicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

class EmojiconSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private WeakReference<Drawable> drawableRef;
    private Drawable immediateDrawable;
    private final int emojiSize;
    private final int lineHeight;
    private int drawableWidth;
    private int drawableHeight;
    private int verticalOffset;

    public EmojiconSpan(Context context, int resourceId, int emojiSize,
                        int verticalAlignment, int lineHeight) {
        super(verticalAlignment);
        this.context = context;
        this.resourceId = resourceId;
        this.emojiSize = emojiSize;
        // These defaults are replaced by the scaled values once the drawable has loaded.
        this.drawableHeight = emojiSize;
        this.drawableWidth = emojiSize;
        this.lineHeight = lineHeight;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        // The image is loaded and sized only on the first call; any exception leaves
        // immediateDrawable null, so the next call tries again.
        if (immediateDrawable == null) {
            try {
                Resources res = context.getResources();
                drawable = res.getDrawable(resourceId);
                immediateDrawable = drawable;

                // scale to the emoji height and center vertically within the line
                drawableHeight = emojiSize;
                // The width keeps the image's aspect ratio. With emojiSize 40 and a 64x32 image,
                // the width is 40*64/32 = 80.
                drawableWidth = emojiSize * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                // The offset puts the image in the middle of the line: lineHeight 60 and height 40
                // give 10, so the bounds run from 10 to 50.
                verticalOffset = (lineHeight - drawableHeight) / 2;
                drawable.setBounds(0, verticalOffset, drawableWidth, verticalOffset + drawableHeight);
            } catch (Exception e) {
            }
        }
        return immediateDrawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // By default the bottom of the image is aligned with the bottom of the line.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // With baseline alignment the image is centred instead. For top 0, bottom 60, height
            // 40 and offset 10, transY is 30-20-10 = 0. The offset is subtracted because the
            // bounds already start at 10, which would otherwise be applied twice.
            transY = top + ((bottom - top) / 2) - ((b.getBounds().bottom - b.getBounds().top) / 2) - verticalOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // The weak reference can come back empty. getDrawable then returns the instance that is
        // already held, loading it only if it was never loaded.
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
