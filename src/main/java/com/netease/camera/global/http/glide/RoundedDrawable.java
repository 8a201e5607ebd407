/*
 * Drawable that paints a bitmap through a BitmapShader, stretched to whatever bounds it receives.
 * It clips either to an oval or to a rounded rectangle with four separate radii. onBoundsChange
 * keeps the shader matrix in step with the bounds, so draw only has to fill a shape. toBitmap
 * reuses draw on a temporary canvas at the bitmap's own size, then restores the previous bounds.
 */
package com.netease.camera.global.http.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆角/圆形的位图 Drawable：位图按边界拉伸，四个角可以有不同的圆角半径（像素），或整体画成椭圆。
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mBitmapPaint;
    private final BitmapShader mBitmapShader;
    /**
     * Maps bitmap pixels onto the current bounds. It is rebuilt on every bounds change.
     */
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mBounds = new RectF();
    private final Path mPath = new Path();
    /** 左上、右上、左下、右下 */
    private final float[] mCornerRadii = new float[]{0, 0, 0, 0};
    private boolean mOval = false;

    public RoundedDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setShader(mBitmapShader);
        // Starts at the bitmap's own size, so the drawable works without an explicit setBounds.
        // This call also runs onBoundsChange, which sets the shader matrix.
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        // Returns null for a null bitmap, so callers can pass a failed decode straight through.
        if (bitmap == null) {
            return null;
        }
        return new RoundedDrawable(bitmap);
    }

    public RoundedDrawable setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        mCornerRadii[0] = topLeft;
        mCornerRadii[1] = topRight;
        mCornerRadii[2] = bottomLeft;
        mCornerRadii[3] = bottomRight;
        // The setters return this for chaining and invalidate so that an attached view redraws.
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        mOval = oval;
        invalidateSelf();
        return this;
    }

    /**
     * 按原位图大小画出圆角后的新位图
     */
    public Bitmap toBitmap() {
        // At least 1x1, because createBitmap rejects zero sizes.
        int width = Math.max(1, mBitmap.getWidth());
        int height = Math.max(1, mBitmap.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Copies the bounds, since getBounds may return the drawable's own Rect, which setBounds
        // then changes.
        Rect oldBounds = new Rect(getBounds());
        setBounds(0, 0, width, height);
        draw(canvas);
        setBounds(oldBounds);
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mBounds.set(bounds);
        mShaderMatrix.reset();
        if (mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            // Stretches non-uniformly. For example, a 100x50 bitmap in 200x200 bounds scales by 2
            // and 4, then shifts to the bounds' corner.
            mShaderMatrix.setScale(mBounds.width() / mBitmap.getWidth(), mBounds.height() / mBitmap.getHeight());
            mShaderMatrix.postTranslate(mBounds.left, mBounds.top);
        }
        // With a zero-size bitmap the matrix stays at identity.
        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Oval mode ignores the corner radii.
        if (mOval) {
            canvas.drawOval(mBounds, mBitmapPaint);
            return;
        }
        mPath.reset();
        // Path.addRoundRect expects x/y pairs clockwise from top-left (TL, TR, BR, BL), while
        // mCornerRadii stores TL, TR, BL, BR, hence indices 0, 1, 3, 2. Equal x and y keep each
        // corner circular.
        float[] radii = new float[]{
                mCornerRadii[0], mCornerRadii[0],
                mCornerRadii[1], mCornerRadii[1],
                mCornerRadii[3], mCornerRadii[3],
                mCornerRadii[2], mCornerRadii[2]};
        mPath.addRoundRect(mBounds, radii, Path.Direction.CW);
        canvas.drawPath(mPath, mBitmapPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mBitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
