/*
 * Overlays the camera preview while CameraManager knows a framing square, and schedules the next
 * redraw 20 ms after each draw. Candidate points come from the decode thread through
 * addPossibleResultPoint. Each batch is drawn once at full size, then once more smaller and faded
 * on the following draw, and is then dropped. Without a square nothing is drawn and no redraw is
 * scheduled.
 */
package com.netease.camera.global.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.netease.camera.global.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing square, marks its corners,
 * sweeps a scan line through it and shows the points zxing has found so far. It needs the camera
 * open (CameraManager) to know where the square is.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF7AC143;
    private static final int LASER_COLOR = 0xFF7AC143;
    private static final int POINT_COLOR = 0xC0FFFF00;
    /**
     * Most candidate points held between two draws before the list is trimmed.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint;
    private final float density;
    /**
     * -1 lies above any square whose top is not negative, so the first draw starts the line at the
     * top.
     */
    private int laserTop = -1;
    /**
     * Filled by the decode thread and read by onDraw on the main thread; both sides lock on the
     * list itself.
     */
    private List<ResultPoint> possibleResultPoints;
    private List<ResultPoint> lastPossibleResultPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        density = context.getResources().getDisplayMetrics().density;
        possibleResultPoints = new ArrayList<>(5);
        lastPossibleResultPoints = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(MASK_COLOR);
        // Four bands cover everything outside the square. The +1 on frame.bottom and frame.right
        // leaves those edge rows and columns unmasked, treating the square as inclusive.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        drawCorners(canvas, frame);

        // The scan line runs from the top of the square to its bottom, then starts again.
        if (laserTop < frame.top || laserTop > frame.bottom - 4 * density) {
            laserTop = frame.top;
        } else {
            laserTop += (int) (4 * density);
        }
        paint.setColor(LASER_COLOR);
        canvas.drawRect(frame.left + 4 * density, laserTop, frame.right - 4 * density, laserTop + 2 * density, paint);

        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            // The field is swapped for a fresh list before drawing, so points added meanwhile wait
            // for the next draw, and this batch is kept to be shown faded once.
            possibleResultPoints = new ArrayList<>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setColor(POINT_COLOR);
            // Still locked, because a decode-thread add that read the field before the swap may
            // write into this list while it is being drawn.
            synchronized (currentPossible) {
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3 * density, paint);
                }
            }
        }
        if (currentLast != null) {
            paint.setColor(POINT_COLOR);
            paint.setAlpha(0x50);
            synchronized (currentLast) {
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 1.5f * density, paint);
                }
            }
            paint.setAlpha(0xFF);
        }

        // Only the square is invalidated, since nothing outside it changes between draws.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        paint.setColor(CORNER_COLOR);
        // Sizes are truncated to whole pixels: at density 1.5 the arms are 24 px long and 4 px
        // thick.
        int length = (int) (16 * density);
        int thickness = (int) (3 * density);
        // top left
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + length, paint);
        // top right
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + length, paint);
        // bottom left
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thickness, frame.bottom, paint);
        // bottom right
        canvas.drawRect(frame.right - length, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - length, frame.right, frame.bottom, paint);
    }

    /**
     * Draws the live look again.
     */
    public void drawViewfinder() {
        // Redraws the whole view, mask included, whereas the timed redraw covers only the square.
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > MAX_RESULT_POINTS) {
                // Once past the cap only the newest half stays: at size 21, the oldest 21-10 = 11
                // points go and 10 remain.
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }
}
