package com.netease.camera.cameraRelated.publicCamera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.netease.camera.global.application.CamApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for sharing a picture comment: the cache file a decorated picture is written
 * to, scaling, and writing a bitmap out as JPEG.
 */
public class BitmapUtil {

    private static final String SHARE_DIR = "share";

    private static final FileNameGenerator FILE_NAME_GENERATOR = new Md5FileNameGenerator();

    /**
     * The cache file for the picture at the given URL: the MD5 of the URL under the app's cache
     * directory, so one picture always maps to the same file.
     */
    public static File createBitmapPath(String url) {
        File baseDir = CamApplication.Instance().getExternalCacheDir();
        if (baseDir == null) {
            baseDir = CamApplication.Instance().getCacheDir();
        }
        File dir = new File(baseDir, SHARE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = FILE_NAME_GENERATOR.generate(url == null ? "" : url);
        if (!name.endsWith(".jpg")) {
            name = name + ".jpg";
        }
        return new File(dir, name);
    }

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to the file as JPEG, replacing what was there.
     */
    public static void cacheBitmap(File file, Bitmap bitmap) throws IOException {
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
