package com.netease.media;

/**
 * The <code>AudioCodec</code> class defines the enum of
 * the audio encoding types for audio recording.
 */
final public class AudioCodec {

    /** 
     * AAC Low Complexity (AAC-LC) audio codec.
     */
    public final static int  AAC     = 1;
    
	/** 
	 * AMR Narrowband audio codec.
	 */
    public final static int  AMR     = 2;

}
