package com.netease.media;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A wrapper of the <code>AudioRecord</code> class with the 
 * <code>OnInfoListener</code>. Each call to <code>startRecording()</code>
 * creates a new <code>AudioRecord</code> and runs it on a
 * background thread.
 * 
 * <p>
 * To record audio, you should provide the accessible file
 * with .aac or .amr extension, meanwhile the <ul>
 * 	 <li>An aac file is encoded in AAC-LC audio codec.
 *   <li>An amr file is encoded in AMR Narrowband audio codec.
 * </ul>
 * 	 
 * @see OnInfoListener
 * @see AudioCodec
 */
public class AudioRecordWrapper implements OnInfoListener {
	
	private HandlerThread thread;
	private Handler handler;
	
	private int codec;
	private String path;
	private AudioRecord record;
	private OnInfoListener listener;
	private int maxTime;
	private int session;
	private int maxSampleRateInHz;
	
	/**
	 * Creates an <code>AudioRecordWrapper</code> with a specific 
	 * path and {@link AudioCodec#AAC} by default.
	 * 
	 * @param path  The accessible file with .aac or .amr file extension
	 */
	public AudioRecordWrapper(String path) {
		this(path, AudioCodec.AAC, Integer.MAX_VALUE);
	}
	
	/**
	 * Creates an <code>AudioRecordWrapper</code> with a specific
	 * path and maxTime, using {@link AudioCodec#AAC}.
	 * 
	 * @param path  The accessible file with .aac or .amr file extension
	 * @param maxTime The maximum recording time passed to the
	 *                <code>AudioRecord</code>.
	 * @see AudioCodec
	 */
	public AudioRecordWrapper(String path, int maxTime) {
		this(path, AudioCodec.AAC, maxTime);
	}
	
	/**
	 * Creates an <code>AudioRecordWrapper</code> with a specific  
	 * path, codec and maxTime.
	 * 
	 * @param path  The accessible file with .aac or .amr file extension
	 * @param codec The codec used internally in the <code>AudioRecord</code> 
	 *              to record audio.
	 * @param maxTime The maximum recording time passed to the
	 *                <code>AudioRecord</code>.
	 */
	
	public AudioRecordWrapper(String path, int codec, int maxTime) {
		this.path    = path;
		this.codec   = codec;
		this.maxTime = maxTime;
		
		// Each wrapper owns one "record" thread, and start and stop run on it in posting order, so
		// a stop posted after a start runs after that start has finished.
		this.thread = new HandlerThread("record");
		this.thread.start();
		this.handler = new Handler(this.thread.getLooper());
		
		// This default is applied to each new AudioRecord when startRecording() runs.
		this.maxSampleRateInHz = 44100;
	}
	
	/**
	 * Set the max sample rate for this recorder.
	 * Default rate is <code>44100</code> HZ.
	 */
    public void setMaxSampleRateInHz(int hz) {
    	this.maxSampleRateInHz = hz;
    }
    
	/**
	 * Sets the <code>AudioRecord</code> audio encoder
	 * @param codec one of the {@link AudioCodec} values
	 * @see AudioCodec
	 */
    public void setAudioCodec(int codec) {
        // Only AAC (1) and AMR (2) are accepted.
        if (codec < AudioCodec.AAC || codec > AudioCodec.AMR) {
            throw new IllegalArgumentException("Invalid audio codec.");
        }

        this.codec = codec;
    }
    
    /**
     * Register a callback to be invoked when an informational 
     * event occurs while recording.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Returns the maximum absolute amplitude reported by the
     * current recording.
     *
     * @return the maximum absolute amplitude, or 0 if no recording has been started
     */
    public int getMaxAmplitude() {
    	return record != null ? record.getMaxAmplitude() : 0;
    }
    
    /**
     * Get the audio duration in milliseconds.
     * 
     * @return The audio duration in milliseconds, or 0 if no
     *         recording has been started.
     */
    public int duration() {
    	return record != null ? record.duration() : 0;
    }

    /**
     * Starts recording audio with a new <code>AudioRecord</code>.
     * The listener is notified whether the start succeeded.
     */
    public synchronized void startRecording() {
    	// Every start replaces the previous AudioRecord, so duration() and getMaxAmplitude()
    	// report the latest one. The session is captured here for the callbacks.
    	record = new AudioRecord(path, codec, maxTime);
    	record.setMaxSampleRateInHz(maxSampleRateInHz);
    	record.setOnInfoListener(this);
    	session = record.getSessionId();
    	final AudioRecord current = record;
    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
				boolean result = true;
				try {
					current.startRecording();
				} catch (Exception e) {
					e.printStackTrace();
					// After a failed start the recorder is stopped before the error is reported.
					current.stopRecording();
					
					result = false;
				} 
				
				// The listener is read when the task runs, and callbacks arrive on the "record"
				// thread, not on the caller's thread.
				if (listener != null) {
					if (result)
						listener.onInfo(session, MEDIA_RECORDER_INFO_STARTED, 0);
					else 
						listener.onInfo(session, MEDIA_RECORDER_INFO_ERROR, 0);
				}
			}
		});
    }

    /**
     * Stops recording. Call this after startRecording(). Errors
     * while stopping are caught and printed.
     */
    public synchronized void stopRecording() {
    	final AudioRecord current = record;
    	handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The record is read when stop is called. If none exists, the resulting
					// exception is caught and printed.
					current.stopRecording();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
    }

    @Override
    protected void finalize() throws Throwable {
    	// The background thread is quit only when this object is finalized.
    	thread.quit();
    	
    	super.finalize();
    }

	@Override
	public void onInfo(int session, int what, int extra) {
		// Forwards only events from the current session, so events from an earlier AudioRecord are
		// dropped.
		if (this.session == session && listener != null) 
			listener.onInfo(session, what, extra);
	}
}
