/*
 * Draws a picture scaled to a fixed width, with three dots that slide across it in a loop. init
 * decodes and scales the picture and works out every dot position as a fraction of the scaled
 * size. The first onDraw starts an animator that sweeps dotx from 0 to linelength every 2.5
 * seconds. Each onDraw places the dots from the current dotx and posts another invalidate, so the
 * view redraws without pause. Detaching cancels the animator and resets start, so the next draw
 * starts it again.
 */
package com.netease.camera.addDevice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.netease.camera.R;
import com.netease.camera.global.util.DeviceUtil;

public class AddDeviceAnimateView extends View {

    /**
     * All of these are pixel positions and sizes inside the scaled bitmap, set once in init.
     */
    private float dotx, leftx, lefty, rightx, righty, dotsize, dottop, linelength;
    private int width, height;
    private Paint paint;
    private Canvas canvas;
    private Bitmap bitmap;
    private ValueAnimator valueAnimator;

    private boolean start = false;

    public AddDeviceAnimateView(Context context) {
        this(context, null);
    }

    public AddDeviceAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddDeviceAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#ff36CEA8"));
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adddeviceanim_group);
        canvas = new Canvas();
        // The scale is the first value from DeviceUtil.getScreenResolution divided by the bitmap's
        // width, applied to both axes so the aspect ratio is kept.
        float scale = (float) DeviceUtil.getScreenResolution(getContext())[0] / (float) bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // width and height are ints, so each ratio is worked out in integer arithmetic and
        // truncated before it becomes a float. For example, width 1080 gives 1080*195=210600, and
        // 210600/640 gives 329.
        linelength = width * 195 / 640;
        dottop = height * 87 / 437;
        dotsize = height * 6 / 437;
        leftx = width * 486 / 640;
        lefty = height * 165 / 437;
        rightx = width * 258 / 640;
        righty = height * 345 / 437;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!start) {
            startAnimation();
            start = true;
        }
        // dotx is a float, so these ratios are not truncated. The first dot moves down and left,
        // and the second moves up and left; at dotx=163 each is offset by 79 px horizontally and
        // 138 px vertically.
        canvas.drawCircle(leftx - dotx * 79 / 163, lefty + dotx * 138 / 163, dotsize, paint);
        canvas.drawCircle(rightx - dotx * 79 / 163, righty - dotx * 138 / 163, dotsize, paint);
        // Starts at the left end of a span of linelength centered in the width and moves right by
        // dotx.
        canvas.drawCircle((width - linelength) / 2.0f + dotx, dottop, dotsize, paint);
        // The bitmap is drawn after the dots, so it covers them wherever its pixels are opaque.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The animator listener only updates dotx, so this call is what keeps the frames coming.
        postInvalidate();
    }

    /**
     * Only the bitmap is replaced. width, height and the dot positions keep the values init
     * computed from the default picture.
     */
    public void setBitmap(Bitmap bitmap) {
        this.canvas = new Canvas();
        float scale = (float) DeviceUtil.getScreenResolution(getContext())[0] / (float) bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    protected void startAnimation() {
        // ofInt makes dotx move in whole pixels, and the cast truncates linelength.
        valueAnimator = ValueAnimator.ofInt(0, (int) linelength
        );
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotx = (Integer) animation.getAnimatedValue();
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(2500);
        // RESTART makes the dots jump back to their starting points at the end of each cycle.
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // start is reset and the bitmap is kept, so a later draw starts the animation again over
        // the same picture.
        super.onDetachedFromWindow();
        start = false;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

}
