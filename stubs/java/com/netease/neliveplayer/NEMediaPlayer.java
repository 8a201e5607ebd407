/*
 * Stand-in for the live player SDK's NEMediaPlayer (com.netease.neliveplayer). It decodes and
 * renders nothing, but behaves as a player towards the app: prepareAsync opens the source on a
 * worker thread (HTTP, file or path; rtmp:// counts as a live stream) and reads its head to learn
 * the duration and picture size (FLV onMetaData, HLS #EXTINF lines, else an estimate from the
 * length), then reports buffering start/end, 100% buffered and prepared; start/pause/seekTo run
 * a playback clock (scaled by the playback speed) and completion is reported when the clock
 * reaches the end of an on-demand source; a source that cannot be opened is reported through
 * onError. All callbacks arrive on the main thread. Written for this project; not the real SDK.
 */
package com.netease.neliveplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public class NEMediaPlayer implements NELivePlayer {

    private static final String TAG = "NEMediaPlayerStandIn";
    private static final String VERSION = "1.0.0-standin";

    /** How much of a source's head is read to learn its duration and size. */
    private static final int PROBE_BYTES = 64 * 1024;
    /** Bit rate assumed when only the length of a source is known. */
    private static final long ASSUMED_BITS_PER_SECOND = 512 * 1024;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_END = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    /** Bumped on release so a late probe result is dropped. */
    private int generation;

    private String dataSource;
    private SurfaceHolder surfaceHolder;
    private int logLevel = NELP_LOG_DEFAULT;
    /**
     * The buffer strategy and the hardware-decoder flag only show up in the preparing log line;
     * they change nothing here.
     */
    private int bufferStrategy;
    private boolean hardwareDecoder;
    private float speed = 1.0f;

    private boolean live;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    private boolean firstFrameReported;

    /** Clock: position at the last start/seek/pause and the uptime it was taken at. */
    private long positionBaseMs;
    private long clockStartUptime;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    private final Runnable completionRunnable = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_STARTED) {
                return;
            }
            positionBaseMs = durationMs;
            state = STATE_COMPLETED;
            log("completed " + dataSource);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(NEMediaPlayer.this);
            }
        }
    };

    public NEMediaPlayer() {
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public String getVersion() {
        return VERSION;
    }

    public void setBufferStrategy(int bufferStrategy) {
        this.bufferStrategy = bufferStrategy;
    }

    public void setHardwareDecoder(boolean enabled) {
        hardwareDecoder = enabled;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
        state = STATE_INITIALIZED;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The holder is only stored; no frames are ever drawn on its surface. The SDK renders the
        // decoded video there.
        surfaceHolder = holder;
    }

    @Override
    public void prepareAsync() {
        if (state != STATE_INITIALIZED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final int myGeneration = ++generation;
        final String source = dataSource;
        info(NELP_BUFFERING_START, 0);
        log("preparing " + source + " (buffer strategy " + bufferStrategy + ", hw " + hardwareDecoder + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Probe probe = probe(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProbed(myGeneration, probe);
                    }
                });
            }
        }, "NEMediaPlayer-prepare").start();
    }

    private void onProbed(int myGeneration, Probe probe) {
        if (myGeneration != generation || state != STATE_PREPARING) {
            return;
        }
        if (probe.error != null) {
            state = STATE_ERROR;
            Log.w(TAG, "cannot open " + dataSource + ": " + probe.error);
            boolean handled = onErrorListener != null
                    && onErrorListener.onError(this, NELP_EN_UNKNOWN_ERROR, NELP_EN_IO_ERROR);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        live = probe.live;
        durationMs = probe.durationMs;
        // When the source's head states no size, a fixed 1280x720 is reported in place of the
        // stream's real picture size.
        videoWidth = probe.width > 0 ? probe.width : DEFAULT_WIDTH;
        videoHeight = probe.height > 0 ? probe.height : DEFAULT_HEIGHT;
        positionBaseMs = 0;
        firstFrameReported = false;
        state = STATE_PREPARED;
        log("prepared " + dataSource + (live ? " (live)" : " duration " + durationMs + " ms"));
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        info(NELP_BUFFERING_END, 0);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void start() {
        if (state == STATE_COMPLETED) {
            positionBaseMs = 0;
        } else if (state != STATE_PREPARED && state != STATE_PAUSED) {
            if (state == STATE_STARTED) {
                return;
            }
            throw new IllegalStateException("start in state " + state);
        }
        state = STATE_STARTED;
        clockStartUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!firstFrameReported) {
            firstFrameReported = true;
            // The first-frame event is sent as soon as start is called, although nothing is
            // decoded or shown.
            info(NELP_FIRST_VIDEO_RENDERED, 0);
        }
    }

    @Override
    public void pause() {
        if (state != STATE_STARTED) {
            return;
        }
        positionBaseMs = getCurrentPosition();
        state = STATE_PAUSED;
        handler.removeCallbacks(completionRunnable);
    }

    @Override
    public void release() {
        generation++;
        handler.removeCallbacks(completionRunnable);
        state = STATE_END;
        surfaceHolder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onBufferingUpdateListener = null;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void seekTo(long msec) {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED
                && state != STATE_COMPLETED) {
            return;
        }
        if (live) {
            return;
        }
        long target = Math.max(0, msec);
        if (durationMs > 0) {
            target = Math.min(target, durationMs);
        }
        positionBaseMs = target;
        clockStartUptime = SystemClock.uptimeMillis();
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        if (state == STATE_STARTED) {
            scheduleCompletion();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_STARTED) {
            // The position comes from the uptime clock scaled by speed, not from decoded frames.
            // For example, a base of 2000 ms plus 3000 ms elapsed at speed 1.5 gives 6500 ms,
            // capped at the duration.
            long position = positionBaseMs + (long) ((SystemClock.uptimeMillis() - clockStartUptime) * speed);
            return durationMs > 0 ? Math.min(position, durationMs) : position;
        }
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            return positionBaseMs;
        }
        return 0;
    }

    @Override
    public long getDuration() {
        return live ? 0 : durationMs;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setVolume(float volume) {
        // Nothing is played, so the volume has no effect.
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (state == STATE_STARTED) {
            positionBaseMs = getCurrentPosition();
            clockStartUptime = SystemClock.uptimeMillis();
            this.speed = speed;
            scheduleCompletion();
        } else {
            this.speed = speed;
        }
    }

    /** Nothing is decoded, so the picture is black; false when there is no picture yet. */
    @Override
    public boolean getSnapshot(Bitmap bitmap) {
        if (bitmap == null || (state != STATE_PREPARED && state != STATE_STARTED
                && state != STATE_PAUSED && state != STATE_COMPLETED)) {
            return false;
        }
        bitmap.eraseColor(Color.BLACK);
        return true;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionRunnable);
        if (!live && durationMs > 0) {
            long remaining = Math.max(0, durationMs - getCurrentPosition());
            // Completion comes from this timer, not from reaching the end of the stream. With
            // 10000 ms left at speed 2 it fires after 5000 ms.
            handler.postDelayed(completionRunnable, (long) (remaining / speed));
        }
    }

    private void info(int what, int extra) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, extra);
        }
    }

    private void log(String text) {
        if (logLevel != NELP_LOG_SILENT) {
            Log.d(TAG, text);
        }
    }

    // ---------------------------------------------------------------- probing the source

    private static final class Probe {
        String error;
        boolean live;
        long durationMs;
        int width;
        int height;
    }

    private static Probe probe(String source) {
        Probe probe = new Probe();
        if (source.startsWith("rtmp://") || source.startsWith("rtsp://")) {
            probe.live = true;
            return probe;
        }
        InputStream in = null;
        long length = -1;
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                URLConnection connection = new URL(source).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code >= 400) {
                        probe.error = "HTTP " + code;
                        return probe;
                    }
                }
                length = connection.getContentLength();
                in = connection.getInputStream();
            } else {
                File file = new File(source.startsWith("file://") ? source.substring(7) : source);
                length = file.length();
                in = new FileInputStream(file);
            }
            byte[] head = readHead(in);
            readHeader(head, length, probe);
        } catch (IOException | RuntimeException e) {
            probe.error = e.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
        return probe;
    }

    private static byte[] readHead(InputStream in) throws IOException {
        byte[] buffer = new byte[PROBE_BYTES];
        int total = 0;
        int read;
        while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
            total += read;
        }
        byte[] head = new byte[total];
        System.arraycopy(buffer, 0, head, 0, total);
        return head;
    }

    private static void readHeader(byte[] head, long length, Probe probe) {
        if (head.length >= 3 && head[0] == 'F' && head[1] == 'L' && head[2] == 'V') {
            double duration = amfNumber(head, "duration");
            probe.width = (int) amfNumber(head, "width");
            probe.height = (int) amfNumber(head, "height");
            if (duration > 0) {
                probe.durationMs = (long) (duration * 1000);
                return;
            }
        } else {
            String text = new String(head, Charset.forName("UTF-8"));
            if (text.startsWith("#EXTM3U")) {
                readPlaylist(text, probe);
                return;
            }
        }
        if (length > 0) {
            // The duration is a guess from the byte length, not read from the stream. A
            // 1048576-byte file gives 1048576 * 8 * 1000 / 524288 = 16000 ms whatever its real
            // running time.
            probe.durationMs = length * 8 * 1000 / ASSUMED_BITS_PER_SECOND;
        } else {
            // Neither a length nor a stated duration: a stream without end.
            probe.live = true;
        }
    }

    /** The AMF0 number that follows the property name in an FLV onMetaData tag, or 0. */
    private static double amfNumber(byte[] data, String name) {
        byte[] key = name.getBytes(Charset.forName("US-ASCII"));
        outer:
        for (int i = 2; i + key.length + 9 <= data.length; i++) {
            for (int k = 0; k < key.length; k++) {
                if (data[i + k] != key[k]) {
                    continue outer;
                }
            }
            int lengthHigh = data[i - 2] & 0xff;
            int lengthLow = data[i - 1] & 0xff;
            int marker = i + key.length;
            if (((lengthHigh << 8) | lengthLow) != key.length || data[marker] != 0) {
                continue;
            }
            long bits = 0;
            for (int b = 1; b <= 8; b++) {
                bits = (bits << 8) | (data[marker + b] & 0xff);
            }
            return Double.longBitsToDouble(bits);
        }
        return 0;
    }

    private static void readPlaylist(String text, Probe probe) {
        double seconds = 0;
        boolean ended = false;
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                if (comma >= 0) {
                    value = value.substring(0, comma);
                }
                try {
                    seconds += Double.parseDouble(value.trim());
                } catch (NumberFormatException ignored) {
                    // a malformed entry adds nothing
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        if (ended && seconds > 0) {
            probe.durationMs = (long) (seconds * 1000);
        } else {
            probe.live = true;
        }
    }
}
