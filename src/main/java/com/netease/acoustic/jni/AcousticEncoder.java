/*
 * Wraps a native library that encodes byte arrays and reports the sample rate and channel count it
 * uses.
 */
package com.netease.acoustic.jni;

public class AcousticEncoder {
    public static native int getSampleRate();
    public static native int getNChannels();
    public static native byte [] encode(byte[] data);

    static {
        System.loadLibrary("AcousticEncoder");
    }
}
