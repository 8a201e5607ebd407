/*
 * blur picks a small working size from the view's measured size or from the bitmap's own size,
 * scales the bitmap down and runs doBlur. doBlur alternates horizontal and vertical box passes
 * over an int pixel array three times. It writes back into the bitmap when that bitmap is mutable.
 * drawableToBitmap turns any Drawable into a Bitmap that can be passed to blur.
 */
package com.netease.camera.global.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 快速模糊：按控件大小缩小后做三遍盒式模糊（近似高斯），返回可直接设给控件的 BitmapDrawable
 */
public class FastBlurUtil {
    /** 先缩小的倍数，越大越快越糊 */
    private static final float SCALE_FACTOR = 8f;

    /**
     * @param canReuseInBitmap true 时直接在传入的位图上模糊（需可变），false 时复制一份
     */
    public static BitmapDrawable blur(Context context, Bitmap bkg, View view, float radius, boolean canReuseInBitmap) {
        if (bkg == null || bkg.isRecycled()) {
            return null;
        }
        // An unmeasured or absent view falls back to the bitmap size. A 400 × 240 view gives a 50
        // × 30 working bitmap, and max(1, …) keeps tiny sizes at 1 px.
        int width = view != null && view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : bkg.getWidth();
        int height = view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : bkg.getHeight();
        int w = Math.max(1, (int) (width / SCALE_FACTOR));
        int h = Math.max(1, (int) (height / SCALE_FACTOR));
        Bitmap small;
        // The input is blurred in place only when reuse is allowed, the bitmap is mutable and it
        // already has the working size.
        if (canReuseInBitmap && bkg.isMutable() && bkg.getWidth() == w && bkg.getHeight() == h) {
            small = bkg;
        } else {
            small = Bitmap.createScaledBitmap(bkg, w, h, true);
            // createScaledBitmap may return the source itself when the size already matches; the
            // copy keeps the caller's bitmap untouched.
            if (small == bkg) {
                small = bkg.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        // The radius is truncated to an int with a minimum of 1, so 0.5 becomes 1.
        Bitmap blurred = doBlur(small, Math.max(1, (int) radius));
        return new BitmapDrawable(context.getResources(), blurred);
    }

    private static Bitmap doBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass reads pix into tmp and the vertical pass writes back into pix,
            // so after each pair pix holds the latest result.
            boxBlurHorizontal(pix, tmp, w, h, radius);
            boxBlurVertical(tmp, pix, w, h, radius);
        }
        Bitmap out = bitmap.isMutable() ? bitmap : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlurHorizontal(int[] in, int[] out, int w, int h, int r) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n shrinks: with r = 2, x = 0 averages
                // pixels 0 to 2 (n = 3) instead of five. Each channel is averaged separately and
                // truncated by integer division.
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) {
                    int c = in[row + k];
                    a += (c >>> 24) & 0xff;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[row + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    private static void boxBlurVertical(int[] in, int[] out, int w, int h, int r) {
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++) {
                    int c = in[k * w + x];
                    a += (c >>> 24) & 0xff;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[y * w + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
