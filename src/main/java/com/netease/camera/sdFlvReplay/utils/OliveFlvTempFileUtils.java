/*
 * Turns camera file names into local temporary file names, and gives a local file path under
 * external storage.
 */
package com.netease.camera.sdFlvReplay.utils;

import android.os.Environment;

import com.netease.camera.global.util.Encrypt.MD5;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class OliveFlvTempFileUtils {

    public static String getFlvTempFileNameFromCameraFileName(String cameraFileName){
        String result = "";

        // The name must contain a dot. Only the part before the last dot is hashed and the suffix,
        // dot included, is kept, e.g. a/b.flv becomes MD5 of a/b followed by .flv.
        int splitPoint = cameraFileName.lastIndexOf(".");
        String pathBeforeSplitPoint = cameraFileName.substring(0, splitPoint);
        String suffix = cameraFileName.substring(splitPoint);

        try {
            String transfromPathBeforeSplitPoint = MD5.getMD5(pathBeforeSplitPoint);
            result = transfromPathBeforeSplitPoint + suffix;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 the whole name is used with each slash turned into a dash, so it stays a
            // single path segment.
            result = cameraFileName.replaceAll("/", "-");
        }
        return result;
    }


    public static String getCameraFileNameByTimestamp(long timestamp){

        File dir = Environment.getExternalStorageDirectory();
        // The same file, orange1.flv at the root of external storage, is returned for every
        // timestamp.
        return new File(dir, "orange1.flv").getAbsolutePath();
    }
}
