package com.netease.media;

/**
 * Interface definition of a callback to be invoked to communicate 
 * some info and/or warning about the audio recording.
 */
public interface OnInfoListener {
	
    /** 
     * An unspecified error occurred.
     */
    final public int MEDIA_RECORDER_INFO_ERROR                    = 2;
    
    /** 
     * Recording has started.
     */
    public final static int MEDIA_RECORDER_INFO_STARTED  = 3;
    
    /** 
     * The maximum duration was reached, as specified using
     * {@link AudioRecord#AudioRecord(String, int, int)}.
     */
    public final static int MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 1;

    /**
     * Called to indicate an some info has occurred during the recording.
     *
     * @param session the session id
     * @param what    the type of info that has occurred:
     *                <ul><li>{@link #MEDIA_RECORDER_INFO_ERROR}
     *                <li>{@link #MEDIA_RECORDER_INFO_STARTED}
     *                <li>{@link #MEDIA_RECORDER_INFO_MAX_DURATION_REACHED}
     * </ul>
     * @param extra Extra result code depending on the info type.
     */
	void onInfo(int session, int what, int extra);

}
