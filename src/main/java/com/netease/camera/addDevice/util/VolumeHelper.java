/*
 * Returns the current music-stream volume of the given context's AudioManager as the raw stream
 * index, not scaled to the stream's maximum.
 */
package com.netease.camera.addDevice.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * 为设备添加中的音量管理提供工具
 */

public class VolumeHelper {
    public int getMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        return value;
    }
}
