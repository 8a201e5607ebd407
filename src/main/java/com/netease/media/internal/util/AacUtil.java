/*
 * Reads the sampling rate from an ADTS header and decodes an AAC file into a WAV file with the
 * platform MediaExtractor and MediaCodec. ToWav calls GetSampleRate first, so a file without an
 * ADTS header fails before any codec exists. It then selects the first audio track, reserves a
 * 44-byte header, and lets decode pump samples through the codec straight into the file. Last, it
 * seeks back and writes the real header from the decoder's output format. Errors come back as the
 * negative constants instead of exceptions, and the codec, extractor and file are released in
 * finally blocks.
 */
package com.netease.media.internal.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * AAC (ADTS) helpers: the sample rate of a stream, and its conversion to a 16-bit PCM WAV file.
 * Errors are returned as negative codes.
 */
public class AacUtil {

    /** The file cannot be read or written. */
    public static final int ERROR_IO = -1;
    /** The file does not start with an ADTS header. */
    public static final int ERROR_NOT_ADTS = -2;
    /** The header names no valid sample rate. */
    public static final int ERROR_BAD_SAMPLE_RATE = -3;
    /** The stream cannot be decoded. */
    public static final int ERROR_DECODE = -4;

    /**
     * Indexed by the 4-bit sampling-frequency index of the ADTS header; indexes 13 to 15 fall
     * outside the table and GetSampleRate rejects them.
     */
    private static final int[] SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };
    /**
     * Each dequeue waits at most 10 ms, so MAX_IDLE_POLLS allows roughly 2 seconds without output
     * once input has ended.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10000;
    /** Output polls after the end of input with no output before the decoder counts as done. */
    private static final int MAX_IDLE_POLLS = 200;
    /**
     * Size of the canonical RIFF header built by wavHeader; ToWav reserves this many bytes first
     * and overwrites them last.
     */
    private static final int WAV_HEADER_SIZE = 44;

    private AacUtil() {
    }

    /** The sample rate in Hz from the first ADTS header, or a negative error code. */
    public static int GetSampleRate(String aac) {
        byte[] header = new byte[7];
        InputStream in = null;
        try {
            in = new FileInputStream(aac);
            int total = 0;
            int read;
            // A read may return fewer bytes than asked for, so the loop runs until all 7 header
            // bytes are in or the stream ends.
            while (total < header.length && (read = in.read(header, total, header.length - total)) > 0) {
                total += read;
            }
            if (total < header.length) {
                return ERROR_NOT_ADTS;
            }
        } catch (IOException e) {
            return ERROR_IO;
        } finally {
            close(in);
        }
        // Byte 0 and the high nibble of byte 1 hold the 12-bit sync word; mask 0xf6 also requires
        // the two layer bits to be zero and ignores the version and protection bits.
        if ((header[0] & 0xff) != 0xff || (header[1] & 0xf6) != 0xf0) {
            return ERROR_NOT_ADTS;
        }
        // Bits 5..2 of byte 2 are the frequency index; e.g. 0x50 >> 2 is 0x14, masked to 4, which
        // selects 44100.
        int index = (header[2] >> 2) & 0x0f;
        if (index >= SAMPLE_RATES.length) {
            return ERROR_BAD_SAMPLE_RATE;
        }
        return SAMPLE_RATES[index];
    }

    /**
     * Decodes the AAC file into a WAV file (16-bit PCM, the rate and channels the decoder puts out).
     *
     * @return the number of PCM bytes written, or a negative error code
     */
    public static int ToWav(String aac, String wav) {
        // Checking the header first gives a non-ADTS file its own error code before the extractor
        // is touched.
        int sampleRate = GetSampleRate(aac);
        if (sampleRate < 0) {
            return sampleRate;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        RandomAccessFile out = null;
        try {
            extractor.setDataSource(aac);
            int track = -1;
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is decoded; the other
            // tracks stay unselected.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                return ERROR_DECODE;
            }
            extractor.selectTrack(track);
            // When the container omits them, channels default to 1 and the rate stays at the
            // header's value; both are overwritten below if the decoder's output format has them.
            int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                    ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();

            File wavFile = new File(wav);
            // Deleting first keeps bytes of a longer earlier file from trailing the new data,
            // since "rw" mode does not truncate.
            wavFile.delete();
            out = new RandomAccessFile(wavFile, "rw");
            // Placeholder, because the sizes are unknown until decoding ends; the real header goes
            // over these bytes after the seek below.
            out.write(new byte[WAV_HEADER_SIZE]);
            long pcmBytes = decode(extractor, decoder, out);
            // the PCM is what the decoder put out: HE-AAC doubles the rate, mono may come as stereo
            MediaFormat pcm = decoder.getOutputFormat();
            if (pcm.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = pcm.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            if (pcm.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = pcm.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
            out.seek(0);
            out.write(wavHeader(pcmBytes, sampleRate, channels));
            // The count is capped at Integer.MAX_VALUE so a huge output cannot wrap to a negative
            // value that would read as an error code.
            return (int) Math.min(pcmBytes, Integer.MAX_VALUE);
        } catch (IOException e) {
            return ERROR_IO;
        } catch (RuntimeException e) {
            return ERROR_DECODE;
        } finally {
            if (decoder != null) {
                try {
                    // stop throws if configure or start failed; release still runs afterwards.
                    decoder.stop();
                } catch (RuntimeException ignored) {
                    // not started
                }
                decoder.release();
            }
            extractor.release();
            close(out);
        }
    }

    /**
     * Feeds extractor samples into the decoder and appends each decoded PCM buffer to out,
     * returning the bytes appended. It ends on the decoder's end-of-stream flag, or after
     * MAX_IDLE_POLLS consecutive empty output polls once all input is queued.
     */
    private static long decode(MediaExtractor extractor, MediaCodec decoder, RandomAccessFile out)
            throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long written = 0;
        // Reused copy buffer, grown only when an output buffer is larger than any seen before.
        byte[] chunk = new byte[0];
        int idlePolls = 0;
        while (true) {
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples, so one empty buffer
                    // flagged end of stream is queued and input stops.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
            // Negative indexes, including try-again and format-changed, count as idle only after
            // input is done; any real buffer resets the count.
            if (outIndex < 0 && inputDone && ++idlePolls > MAX_IDLE_POLLS) {
                return written;
            }
            if (outIndex >= 0) {
                idlePolls = 0;
                if (info.size > 0) {
                    ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                    if (chunk.length < info.size) {
                        chunk = new byte[info.size];
                    }
                    // Decoded data starts at info.offset inside the output buffer, so the buffer
                    // is positioned there before copying.
                    buffer.position(info.offset);
                    buffer.get(chunk, 0, info.size);
                    out.write(chunk, 0, info.size);
                    written += info.size;
                }
                // Every dequeued buffer is released, empty ones too, or the decoder runs out of
                // output buffers.
                decoder.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return written;
                }
            }
        }
    }

    /**
     * Builds a 44-byte little-endian PCM WAV header; e.g. 44100 Hz stereo gives byte rate
     * 44100*2*2 = 176400 and block align 4, and the RIFF size field is pcmBytes + 36.
     */
    private static byte[] wavHeader(long pcmBytes, int sampleRate, int channels) {
        int byteRate = sampleRate * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        header.putInt((int) (pcmBytes + WAV_HEADER_SIZE - 8));
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(byteRate);
        header.putShort((short) (channels * 2));
        header.putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt((int) pcmBytes);
        return header.array();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
