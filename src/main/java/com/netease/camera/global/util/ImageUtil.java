/*
 * Loads bitmaps from files, saves and encodes them as PNG, and shrinks them by decoding with a
 * power-of-two inSampleSize. It also reads EXIF rotation, rotates and recycles bitmaps, and
 * downloads images through a Volley request queue. Both decodeSampled methods decode the bounds
 * only, pass the size to calculateInSampleSize, then decode again with the chosen sample size.
 */
package com.netease.camera.global.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读写、压缩、旋转和下载
 */
public class ImageUtil {

    public static Bitmap getBitmapFromSd(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            // decodeFile returns null for an unreadable or non-image file. An OutOfMemoryError on
            // a large image is also turned into null.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以 PNG 保存到文件，父目录不存在时先创建
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 以 quality 压成 JPEG，再按 reqWidth x reqHeight 采样解码，得到较小的图
     */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int quality, int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG drops the alpha channel, so transparent areas come back opaque.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] data = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // If the bounds pass failed, the source bitmap's size is used so the sample size still
        // fits the image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            options.outWidth = bitmap.getWidth();
            options.outHeight = bitmap.getHeight();
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // When the final decode fails, the original bitmap is returned instead of null.
        return result != null ? result : bitmap;
    }

    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A missing or undecodable file leaves the out sizes non-positive, so the sample size is 1
        // and the second decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it stay at or above the
     * request. For 4000 × 3000 with a 1000 × 750 request, the halves are 2000 and 1500: 1 and 2
     * pass (1000 ≥ 1000, 750 ≥ 750) and 4 fails, so the result is 4, which decodes to 1000 × 750.
     * Non-positive requests, or an image already within bounds, give 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 下载网络图片，回调在主线程
     */
    public static void downloadImage(String url, final CommonResponseListener<Bitmap> listener) {
        // Max width and height of 0 tell Volley not to scale the image. A null listener is
        // tolerated and the result is dropped.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (listener != null) {
                    listener.onSuccessListener(response);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailedListener(error);
                }
            }
        });
        // The request is added to the queue obtained from RequestQueueManager for the application
        // context.
        RequestQueueManager.getRequestQueue(AppContextUtil.getContext()).add(request);
    }

    /**
     * PNG 编码后的字节
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 照片 EXIF 里记录的旋转角度
     */
    public static int getPictureRotateDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Flipped, transposed and unknown orientations give 0, and so does an IOException
                // while reading the file.
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotateImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filtering on, createBitmap builds a bitmap sized to the rotated bounds; 90 degrees
        // turns 400 × 300 into 300 × 400.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, which must not be recycled then. Otherwise
        // the input is recycled, so callers must use only the returned bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skipping bitmaps that are already recycled makes repeated calls harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 释放 ImageView 上 BitmapDrawable 的位图
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view drops its drawable before the bitmap is recycled, so it never draws a recycled
        // bitmap. Any other holder of that bitmap can no longer use it.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            recycleBitmap(bitmap);
        }
    }
}
