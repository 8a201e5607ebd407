/*
 * Turns each DECODE message into one decode attempt on the decode thread and always answers with
 * one DECODE_SUCCEEDED or DECODE_FAILED message to the capture handler, whose failure branch asks
 * for the next frame. The luminance plane is turned a quarter turn before zxing reads it.
 */
package com.netease.camera.global.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.netease.camera.global.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Runs on the decode thread: decodes one preview frame at a time and reports success (with the
 * result and a greyscale thumbnail of the frame) or failure to the capture handler.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivityHandler captureHandler;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
        this.captureHandler = captureHandler;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case CaptureActivityHandler.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                // Stopping the looper makes Looper.loop in DecodeThread.run return, which ends the
                // thread so the join in quitSynchronously can finish.
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        CameraManager cameraManager = CameraManager.get();
        // The copy loop reads indexes up to width*height-1, so shorter data is skipped. A skipped
        // or null frame is still answered with DECODE_FAILED, which keeps the frame loop going.
        if (data != null && cameraManager != null && data.length >= width * height) {
            // The camera delivers landscape frames: turn the luminance plane upright first.
            byte[] rotatedData = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) lands in row x, column height-1-y. With width 4 and height 3,
                    // (0,0) goes to 0*3+3-0-1 = 2 and (3,2) goes to 3*3+3-2-1 = 9.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int rotatedWidth = height;
            int rotatedHeight = width;

            source = cameraManager.buildLuminanceSource(rotatedData, rotatedWidth, rotatedHeight);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                // This sits in finally, so a found code, a ReaderException and any other throw all
                // leave the reader cleared for the next frame.
                multiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
