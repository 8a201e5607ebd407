package com.netease.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records the microphone into a file, encoded with one of the {@link AudioCodec} codecs: AAC-LC
 * in an ADTS stream (.aac) or AMR narrowband in an AMR file (.amr). The microphone is read as
 * 16-bit mono PCM (android.media.AudioRecord) and encoded on a worker thread (MediaCodec).
 * A recording may be limited to a maximum time (milliseconds); reaching it stops the recording
 * and is reported with {@link OnInfoListener#MEDIA_RECORDER_INFO_MAX_DURATION_REACHED}, a failure
 * while recording with {@link OnInfoListener#MEDIA_RECORDER_INFO_ERROR} (a failed start throws
 * instead). Every instance has its own session id, which the callbacks carry.
 */
public class AudioRecord {

    private static final String TAG = "AudioRecord";
    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(1);

    private static final String MIME_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final String MIME_AMR_NB = MediaFormat.MIMETYPE_AUDIO_AMR_NB;
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    /** AMR narrowband is sampled at 8 kHz. */
    private static final int AMR_NB_SAMPLE_RATE = 8000;
    private static final int AAC_BIT_RATE = 64000;
    private static final int AMR_NB_BIT_RATE = 12200;
    private static final int[] AAC_SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };
    private static final long CODEC_TIMEOUT_US = 10000;
    /** Captured audio may run this far ahead of the wall clock before reading waits. */
    private static final long MAX_AHEAD_MS = 200;

    private final String path;
    private final int maxTime;
    private final int sessionId;
    private int codec;
    private int maxSampleRateInHz = 44100;
    private volatile OnInfoListener listener;

    private android.media.AudioRecord mic;
    private MediaCodec encoder;
    private OutputStream out;
    private Thread worker;
    private int sampleRate;
    private int recordingCodec;
    private volatile boolean recording;
    private long startTime;
    private long stopTime;
    private int maxAmplitude;

    /**
     * Records AAC into path, with no time limit.
     */
    public AudioRecord(String path) {
        this(path, AudioCodec.AAC, Integer.MAX_VALUE);
    }

    /**
     * @param path    the file to write
     * @param codec   one of the {@link AudioCodec} values
     * @param maxTime the longest recording in milliseconds; Integer.MAX_VALUE or less than 1 for
     *                no limit
     */
    public AudioRecord(String path, int codec, int maxTime) {
        this.path = path;
        this.maxTime = maxTime;
        this.sessionId = NEXT_SESSION.getAndIncrement();
        setAudioCodec(codec);
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * @param codec one of the {@link AudioCodec} values; applies to the next start
     */
    public void setAudioCodec(int codec) {
        if (codec != AudioCodec.AAC && codec != AudioCodec.AMR) {
            throw new IllegalArgumentException("Invalid audio codec.");
        }
        this.codec = codec;
    }

    /** The highest sample rate to record at (AAC; AMR always uses 8000 Hz). */
    public void setMaxSampleRateInHz(int hz) {
        if (hz > 0) {
            maxSampleRateInHz = hz;
        }
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording into the file.
     *
     * @throws IOException if the microphone, the encoder or the file cannot be used
     * @throws IllegalStateException if this recording is running already
     */
    public synchronized void startRecording() throws IOException {
        if (recording || worker != null) {
            throw new IllegalStateException("Recording has started already.");
        }
        recordingCodec = codec;
        boolean amr = recordingCodec == AudioCodec.AMR;
        sampleRate = amr ? AMR_NB_SAMPLE_RATE : aacSampleRate(maxSampleRateInHz);
        try {
            int minBuffer = android.media.AudioRecord.getMinBufferSize(sampleRate,
                    android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minBuffer, sampleRate * 2 / 5);
            mic = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            if (mic.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
                throw new IOException("The microphone cannot be opened.");
            }

            String mime = amr ? MIME_AMR_NB : MIME_AAC;
            MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, amr ? AMR_NB_BIT_RATE : AAC_BIT_RATE);
            if (!amr) {
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            if (amr) {
                out.write(AMR_HEADER);
            }

            mic.startRecording();
            if (mic.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
                throw new IOException("The microphone does not record.");
            }
        } catch (IOException | RuntimeException e) {
            releaseResources();
            throw e;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        stopTime = 0;
        maxAmplitude = 0;
        final int bufferBytes = sampleRate / 10 * 2;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                record(bufferBytes);
            }
        }, "AudioRecord-" + sessionId);
        worker.start();
    }

    /**
     * Stops recording and closes the file; waits until the encoded audio is written. Does nothing
     * when not recording.
     */
    public void stopRecording() {
        Thread t;
        synchronized (this) {
            t = worker;
            if (t == null) {
                return;
            }
            if (recording) {
                recording = false;
                stopTime = SystemClock.elapsedRealtime();
            }
        }
        if (t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The highest absolute amplitude (0..32767) read since the last call, 0 when not recording.
     */
    public synchronized int getMaxAmplitude() {
        if (!recording) {
            return 0;
        }
        int amplitude = maxAmplitude;
        maxAmplitude = 0;
        return amplitude;
    }

    /** Length of the recording in milliseconds, so far while recording; 0 before the start. */
    public synchronized int duration() {
        if (startTime == 0) {
            return 0;
        }
        long end = recording ? SystemClock.elapsedRealtime() : stopTime;
        return (int) Math.max(0, end - startTime);
    }

    /** The worker: reads the microphone, encodes and writes until stopped or failed. */
    private void record(int bufferBytes) {
        byte[] pcm = new byte[bufferBytes];
        long capturedBytes = 0;
        long startNanos = System.nanoTime();
        int failure = 0;
        boolean maxReached = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (recording) {
                if (maxTime > 0 && maxTime != Integer.MAX_VALUE && duration() >= maxTime) {
                    maxReached = true;
                    break;
                }
                // Never run ahead of real time (a microphone read blocks until audio is there).
                long capturedMs = capturedBytes * 1000 / (sampleRate * 2);
                long elapsedMs = (System.nanoTime() - startNanos) / 1000000;
                if (capturedMs > elapsedMs + MAX_AHEAD_MS) {
                    Thread.sleep(capturedMs - elapsedMs - MAX_AHEAD_MS);
                    continue;
                }
                int read = mic.read(pcm, 0, pcm.length);
                if (read < 0) {
                    failure = read;
                    break;
                }
                if (read == 0) {
                    Thread.sleep(10);
                    continue;
                }
                capturedBytes += read;
                trackAmplitude(pcm, read);
                feed(pcm, read, false);
                drain(info, false);
            }
            feed(pcm, 0, true);
            drain(info, true);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "recording failed: " + e);
            failure = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                if (recording) {
                    recording = false;
                    stopTime = SystemClock.elapsedRealtime();
                }
                releaseResources();
                worker = null;
            }
        }
        if (failure != 0) {
            notifyInfo(OnInfoListener.MEDIA_RECORDER_INFO_ERROR, failure);
        } else if (maxReached) {
            notifyInfo(OnInfoListener.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, duration());
        }
    }

    private void trackAmplitude(byte[] pcm, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            max = Math.max(max, Math.abs(sample));
        }
        synchronized (this) {
            maxAmplitude = Math.max(maxAmplitude, Math.min(max, Short.MAX_VALUE));
        }
    }

    /** Queues PCM into the encoder, or the end of the stream. */
    private void feed(byte[] pcm, int length, boolean end) {
        int offset = 0;
        do {
            int index = encoder.dequeueInputBuffer(CODEC_TIMEOUT_US);
            if (index < 0) {
                return;
            }
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            int chunk = Math.min(length - offset, input.remaining());
            input.put(pcm, offset, chunk);
            offset += chunk;
            encoder.queueInputBuffer(index, 0, chunk, 0, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        } while (offset < length);
    }

    /** Writes what the encoder has produced; at the end, until its end of stream. */
    private void drain(MediaCodec.BufferInfo info, boolean untilEnd) throws IOException {
        int idle = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
            if (index < 0) {
                if (!untilEnd || ++idle > 100) {
                    return;
                }
                continue;
            }
            idle = 0;
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (info.size > 0 && !config) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                byte[] frame = new byte[info.size];
                output.position(info.offset);
                output.get(frame, 0, info.size);
                if (recordingCodec == AudioCodec.AAC) {
                    out.write(adtsHeader(info.size));
                }
                out.write(frame);
            }
            encoder.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    /** The 7-byte ADTS header of an AAC-LC mono frame of the given payload size. */
    private byte[] adtsHeader(int payloadSize) {
        int length = payloadSize + 7;
        int profile = 1; // AAC LC (object type 2) minus 1
        int frequencyIndex = 4;
        for (int i = 0; i < AAC_SAMPLE_RATES.length; i++) {
            if (AAC_SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
                break;
            }
        }
        int channels = 1;
        return new byte[]{
                (byte) 0xFF,
                (byte) 0xF1,
                (byte) ((profile << 6) | (frequencyIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)),
                (byte) ((length & 0x7FF) >> 3),
                (byte) (((length & 7) << 5) | 0x1F),
                (byte) 0xFC
        };
    }

    /** The highest AAC sample rate that is not above the limit (at least 8000 Hz). */
    private static int aacSampleRate(int max) {
        int[] usable = {44100, 32000, 22050, 16000, 11025, 8000};
        for (int rate : usable) {
            if (rate <= max) {
                return rate;
            }
        }
        return 8000;
    }

    private synchronized void releaseResources() {
        if (mic != null) {
            try {
                if (mic.getRecordingState() == android.media.AudioRecord.RECORDSTATE_RECORDING) {
                    mic.stop();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "microphone stop: " + e);
            }
            mic.release();
            mic = null;
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (RuntimeException e) {
                // not started
            }
            encoder.release();
            encoder = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
            out = null;
        }
    }

    private void notifyInfo(int what, int extra) {
        OnInfoListener l = listener;
        if (l != null) {
            l.onInfo(sessionId, what, extra);
        }
    }
}
