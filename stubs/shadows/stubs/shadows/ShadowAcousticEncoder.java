/*
 * Stand-in for the native libAcousticEncoder behind com.netease.acoustic.jni.AcousticEncoder (the
 * sound-wave pairing encoder), as a Robolectric shadow: the library is not available here, so the
 * shadow skips the class's System.loadLibrary and implements its native methods in Java.
 *
 * encode(data) turns the bytes into a tone sequence a camera's microphone could decode: 16-bit
 * little-endian mono PCM at 44100 Hz; 100 ms of silence, a 120 ms start tone, then every byte as
 * two 60 ms tones (high nibble, low nibble; one frequency per nibble value), a 120 ms end tone and
 * 100 ms of silence. Each tone fades in and out over 5 ms. The output depends only on the input.
 * Written for this project; not the real library.
 */
package stubs.shadows;

import com.netease.acoustic.jni.AcousticEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AcousticEncoder.class)
public class ShadowAcousticEncoder {

    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 1;

    /** Frequency of the tone for nibble value n is BASE_FREQUENCY + n * FREQUENCY_STEP. */
    static final double BASE_FREQUENCY = 1760.0;
    static final double FREQUENCY_STEP = 150.0;
    static final double START_FREQUENCY = 1500.0;
    static final double END_FREQUENCY = 4400.0;

    static final int SYMBOL_MS = 60;
    static final int MARKER_MS = 120;
    static final int SILENCE_MS = 100;
    static final int FADE_MS = 5;
    static final double AMPLITUDE = 0.6 * Short.MAX_VALUE;

    /** The class's static block would load the native library; there is none here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Implementation
    protected static int getNChannels() {
        return CHANNELS;
    }

    @Implementation
    protected static byte[] encode(byte[] data) {
        if (data == null) {
            data = new byte[0];
        }
        int symbolSamples = samples(SYMBOL_MS);
        int markerSamples = samples(MARKER_MS);
        int silenceSamples = samples(SILENCE_MS);
        int total = 2 * silenceSamples + 2 * markerSamples + data.length * 2 * symbolSamples;

        short[] pcm = new short[total];
        int offset = silenceSamples;
        offset = tone(pcm, offset, markerSamples, START_FREQUENCY);
        for (byte b : data) {
            offset = tone(pcm, offset, symbolSamples, nibbleFrequency((b >> 4) & 0x0f));
            offset = tone(pcm, offset, symbolSamples, nibbleFrequency(b & 0x0f));
        }
        tone(pcm, offset, markerSamples, END_FREQUENCY);

        byte[] out = new byte[total * 2];
        for (int i = 0; i < total; i++) {
            out[2 * i] = (byte) (pcm[i] & 0xff);
            out[2 * i + 1] = (byte) ((pcm[i] >> 8) & 0xff);
        }
        return out;
    }

    static double nibbleFrequency(int nibble) {
        return BASE_FREQUENCY + nibble * FREQUENCY_STEP;
    }

    private static int samples(int millis) {
        return SAMPLE_RATE * millis / 1000;
    }

    /** Writes one faded sine tone into pcm from offset; returns the offset after it. */
    private static int tone(short[] pcm, int offset, int length, double frequency) {
        int fade = samples(FADE_MS);
        for (int i = 0; i < length; i++) {
            double envelope = 1.0;
            if (i < fade) {
                envelope = 0.5 - 0.5 * Math.cos(Math.PI * i / fade);
            } else if (i >= length - fade) {
                envelope = 0.5 - 0.5 * Math.cos(Math.PI * (length - 1 - i) / fade);
            }
            double value = AMPLITUDE * envelope * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE);
            pcm[offset + i] = (short) Math.round(value);
        }
        return offset + length;
    }
}
