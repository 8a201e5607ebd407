package com.netease.media;

import android.text.TextUtils;

import com.netease.media.internal.util.AacUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <code>Util</code> class provides some utility functions.
 *
 */
public class Util {
	
	/**
	 * Returns true if the sample is ADTS format.
	 * @param path The path to sample.
	 * @return    True if the sample is ADTS format; otherwise,
	 *            false.
	 */
	static public boolean isADTSFile(String path) {
        boolean result = false;
		if (TextUtils.isEmpty(path)) return false;
		
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(path));
			byte[] buffer = new byte[2];
			// The number of bytes read is not checked. A shorter file leaves zero bytes in the
			// buffer and yields false.
			bis.read(buffer, 0, 2);
			// Tests the ADTS sync bits. The first byte must be 0xFF, and mask 0xF6 requires the
			// high nibble 0xF and layer bits 00, ignoring the version and protection bits.
			if ((0xFF & buffer[0]) == 0xFF && (buffer[1] & 0xF6) == 0xF0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
        return result;
    }
	
	static String outfile(String path) {
        String result = null;
        if (TextUtils.isEmpty(path)) {
        	return result;
        }

        // "/a/b.aac" becomes "/a/b.wav". A file name with no dot just gets ".wav" appended.
        int dot = path.lastIndexOf(".");
        result = path;
        if (dot != -1 && dot > path.lastIndexOf("/")) {
        	result = path.substring(0, dot);
        } 
        result += ".wav";
        
        return result;
    }
    
	/**
	 * Returns the sample rate of AAC sample.
	 * @param aac The AAC sample.
	 * @return    The sample rate in HZ, or the error code
	 *            returned by <code>AacUtil</code>.
	 */
	static public int getAacSampleRate(String aac) {
		return AacUtil.GetSampleRate(aac);
	}
	
	/**
	 * Converts an AAC sample to a WAV file next to it with
	 * the .wav extension.
	 * @param aac The path to an AAC sample.
	 * @return    The path to the WAV file; null on error.
	 */
	static public String aacToWav(String aac) {
        String wav = null;
        
        String outfile = outfile(aac);
        // An empty output path skips conversion. Any negative result returns null.
        int result = !TextUtils.isEmpty(outfile) ? AacUtil.ToWav(aac, outfile) : -1;
        if (result >= 0) {
        	wav = outfile;
        }
        
        return wav;
    }
}
