/*
 * Reads the screen size from display metrics and picks the supported preview size nearest to it,
 * with the screen's long side compared to width because the camera frame is landscape.
 * initFromCameraParameters must run first, since setDesiredCameraParameters uses the size it
 * stores; the second call applies it and rotates the preview for a portrait screen.
 */
package com.netease.camera.global.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the camera's preview size (the supported size closest to the screen, seen in landscape,
 * as the camera delivers it) and turns the preview upright for a portrait screen.
 */
final class CameraConfigurationManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);

        // The camera sensor is landscape: compare against the screen's long side as width.
        Point screenInCameraTerms = new Point(Math.max(screenResolution.x, screenResolution.y),
                Math.min(screenResolution.x, screenResolution.y));
        cameraResolution = findBestPreviewSize(parameters, screenInCameraTerms);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // A screen taller than wide is portrait, so the landscape preview is turned 90 degrees to
        // appear upright.
        if (screenResolution.x < screenResolution.y) {
            camera.setDisplayOrientation(90);
        }
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    private static Point findBestPreviewSize(Camera.Parameters parameters, Point target) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // With no list of supported sizes, the current preview size is used, or else the target
        // itself.
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size current = parameters.getPreviewSize();
            return current == null ? new Point(target.x, target.y) : new Point(current.width, current.height);
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The sum of width and height gaps: for target 1920x1080, 1280x720 scores 1000 and
            // 1920x1088 scores 8, so 1920x1088 wins; on a tie the earlier size stays because the
            // comparison is strict.
            long diff = Math.abs(size.width - target.x) + Math.abs(size.height - target.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
